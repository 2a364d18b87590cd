package com.dralaro.graphingcalculator

/**
 * The graphing calculator's own settings; the app keeps none beyond the shared preferences yet.
 */
class GraphingCalculatorSettingsPreferences
