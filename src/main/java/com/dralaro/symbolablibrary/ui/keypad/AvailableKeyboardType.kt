/*
 * Lists three keyboard types as plain constants with no properties.
 */
package com.dralaro.symbolablibrary.ui.keypad

enum class AvailableKeyboardType { Math, ABC, Chemistry }
