/*
 * Pairs each subscription kind with a package name and an endpoint name; only packageName is kept
 * as a property.
 */
package com.dralaro.symbolablibrary.networking

enum class AndroidSubscriptionType(val packageName: String, validateEndpoint: String)
{
    Dralaro("com.devsense.dralaro", "androidSubscriptionValidate"),
    Practice("com.dralaro.practice", "androidPracticeSubscriptionValidate")
}
