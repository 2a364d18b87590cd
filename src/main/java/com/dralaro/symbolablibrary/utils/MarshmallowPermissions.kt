/*
 * Holds the runtime permission list, which contains only CAMERA.
 */
package com.dralaro.symbolablibrary.utils

import android.Manifest

object MarshmallowPermissions {

    val permissions =
        arrayOf(
            Manifest.permission.CAMERA)

}
