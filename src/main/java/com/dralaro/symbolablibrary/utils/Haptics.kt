/*
 * Plays short haptic feedback for key taps and long presses, but only when the system
 * haptic-feedback setting is on, the VIBRATE permission is granted and a vibrator is present. On
 * Android Q and later it plays predefined click or heavy-click effects. On O through P it plays a
 * one-shot at default amplitude. Below O it uses the deprecated duration call, with 15 ms for taps
 * and 40 ms for long presses.
 */
package com.dralaro.symbolablibrary.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings

import androidx.core.content.ContextCompat

class Haptics(val context: Context) {
    enum class VibrationType {
        KeyTap,
        KeyLongPress,
    }

    /**
     * Null when the service is not a Vibrator, which makes vibrate do nothing.
     */
    val vibrator: Vibrator? = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator

    fun vibrate(type: VibrationType) {
        // A missing setting reads as 0, so feedback stays off.
        val enabled = Settings.System.getInt(
            context.contentResolver,
            Settings.System.HAPTIC_FEEDBACK_ENABLED,
            0
        ) != 0
                && ContextCompat.checkSelfPermission(context, Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED
                && vibrator?.hasVibrator() == true

        if (!enabled) return

        // Used only below Q; from Q on, the predefined effect sets the length.
        val duration = when (type) {
            VibrationType.KeyTap -> 15L
            VibrationType.KeyLongPress -> 40L
        }

        vibrator?.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val effectId = when (type) {
                    VibrationType.KeyTap -> VibrationEffect.EFFECT_CLICK
                    VibrationType.KeyLongPress -> VibrationEffect.EFFECT_HEAVY_CLICK
                }
                vibrate(VibrationEffect.createPredefined(effectId))
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrate(duration, AudioAttributes.Builder().build())
            }
        }
    }

    companion object
}
