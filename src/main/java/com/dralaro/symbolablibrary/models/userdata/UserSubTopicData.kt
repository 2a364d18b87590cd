/*
 * Holds one user's progress on a sub-topic: its id, URL, level, required and current correct
 * counts, flags and batch indexes, plus the totals it inherits from UserSummaryData. Gson fills
 * these private fields by reflection, and the "_id" key in the JSON maps onto id.
 */
package com.dralaro.symbolablibrary.models.userdata

import com.google.gson.annotations.SerializedName

import java.util.Date

class UserSubTopicData : UserSummaryData() {
    /**
     * Only id is annotated; every other field's JSON key is chosen by the Gson instance's field
     * naming policy.
     */
    @SerializedName("_id")
    private var id: String? = null
    private var url: String? = null
    private var requiredCorrect = 0
    private var subTopic: String? = null
    private var level: String? = null
    private var lastAccess: Date? = null
    private var isAdaptive = false
    private var cancelled = false
    private var currentCorrect = 0
    private var udid: String? = null
    private var groupId: String? = null
    private var isFinished = false
    private var topic = ""
    private var subject: String? = null
    private var isAttempted = false
    private var problemsTotal = 0
    private var adaptiveBatchIndex = 0
    private var adaptiveBatchIntraIndex = 0

}
