/*
 * Stores a private step mode, default showSteps, and a decimal-display count, default 5.
 */
package com.dralaro.symbolablibrary.models.userdata

data class UserSettings(
    private var steps: StepOptions = StepOptions.showSteps,
    var numDecimalDisplay: Int = 5) {
    enum class StepOptions {
        showSteps,
        hideSteps,
        stepByStep,
        challenge
    }
}
