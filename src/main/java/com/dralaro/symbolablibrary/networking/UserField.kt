/*
 * Maps each editable user field to a path string; settings fields use dotted paths under settings.
 */
package com.dralaro.symbolablibrary.networking

enum class UserField(val path: String)
{
    FirstName("firstName"), LastName("lastName"), Email("email"), NumDecimalDisplaySettings("settings.numDecimalDisplay"), Steps("settings.steps"),
}
