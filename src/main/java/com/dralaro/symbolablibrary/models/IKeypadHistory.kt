package com.dralaro.symbolablibrary.models

/**
 * Stores a history of the last inputted keys used by the keypad.
 */
interface IKeypadHistory
