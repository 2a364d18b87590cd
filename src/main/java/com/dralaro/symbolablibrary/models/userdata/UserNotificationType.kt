/*
 * Lists the six categories a notification's type field can take.
 */
package com.dralaro.symbolablibrary.models.userdata

enum class UserNotificationType {
    Groups,
    Dashboard,
    Assignment,
    Quiz,
    Tip,
    Notebook
}
