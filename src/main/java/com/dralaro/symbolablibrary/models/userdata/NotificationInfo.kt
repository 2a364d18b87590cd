/*
 * Holds current and earlier notifications; earlier defaults to the same list as current.
 */
package com.dralaro.symbolablibrary.models.userdata

data class NotificationInfo(private val notifications: List<UserNotification> = emptyList(),
                            private val earlierNotifications: List<UserNotification> = notifications)
