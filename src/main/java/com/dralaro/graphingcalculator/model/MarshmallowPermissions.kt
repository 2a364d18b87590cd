/*
 * Wraps the camera runtime-permission flow for an Activity in a single stateless object. When the
 * system says a rationale should be shown, it shows a toast. Otherwise it starts a permission
 * request with request code 103, and the Activity's permission-result handler receives the
 * outcome.
 */
package com.dralaro.graphingcalculator.model

import android.Manifest
import android.app.Activity
import android.widget.Toast
import com.dralaro.graphingcalculator.R
import androidx.core.app.ActivityCompat

object MarshmallowPermissions
{

    private val CAMERA_PERMS = arrayOf(Manifest.permission.CAMERA)
    private val STORAGE_PERMS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private val CAMERA_PERMISSION_REQUEST_CODE = 103
    private val STORAGE_PERMISSION_REQUEST_CODE = 104

    // The result reports which branch ran, not whether access is granted. True means the rationale
    // toast was shown. False means a request was just started.
    fun checkCameraPermission(activity: Activity): Boolean
    {
        return if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA))
        {
            Toast.makeText(activity, R.string.permissions_camera, Toast.LENGTH_LONG).show()
            true
        }
        else
        {
            ActivityCompat.requestPermissions(activity, CAMERA_PERMS, CAMERA_PERMISSION_REQUEST_CODE)
            false
        }
    }
}
