/*
 * Lists the two input screens, keypad and camera.
 */
package com.dralaro.symbolablibrary.models

enum class InputScreen {
    Keypad, Camera
}
