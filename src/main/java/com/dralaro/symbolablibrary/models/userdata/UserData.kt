/*
 * Mutable user profile: names, email, registration date, subscription, sign-in details, avatar,
 * dismissed notifications and settings. avatarStockChoice defaults to -1, and
 * dismissedNotifications starts as an empty set.
 */
package com.dralaro.symbolablibrary.models.userdata

import java.util.Date

data class UserData (var firstName: String? = null,
                     var lastName: String? = null,
                     var email: String? = null,
                     var registrationDate: Date? = null,
                     var subscription: SubscriptionData? = null,
                     var hasPassword: Boolean = false,
                     var googleId: String? = null,
                     var avatarBase64: String? = null,
                     var dismissedNotifications: Set<String> = emptySet<String>(),
                     var avatarStockChoice: Int = -1,
                     var settings: UserSettings? = null)
