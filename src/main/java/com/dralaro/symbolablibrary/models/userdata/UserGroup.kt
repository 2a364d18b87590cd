/*
 * Describes one user group with ids, names, admin, creation date, description and code; size
 * defaults to zero, while notifications is a nullable Int.
 */
package com.dralaro.symbolablibrary.models.userdata

import java.util.Date

data class UserGroup(private val groupId: String? = null,
                     private val organizer: String? = null,
                     private val adminName: String? = null,
                     private val name: String? = null,
                     private val admin: String? = null,
                     private val created: Date? = null,
                     private val description: String? = null,
                     private val code: String? = null,
                     private val size: Int = 0,
                     private val notifications: Int? = null)
