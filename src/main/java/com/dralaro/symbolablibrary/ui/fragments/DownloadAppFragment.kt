/*
 * Shows a prompt to install a companion app from the Play Store. It is styled for the practice app
 * or for the graphing calculator depending on the IS_PRACTICE argument. The download button opens
 * the store page for the matching application id, and the back button removes this fragment
 * through its parent's child fragment manager.
 */
package com.dralaro.symbolablibrary.ui.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.symbolablibrary.BuildConfig
import com.dralaro.symbolablibrary.R
import databinding.FragmentDownloadAppBinding

class DownloadAppFragment : Fragment() {

  lateinit var binding: FragmentDownloadAppBinding


  var isPractice: Boolean = true

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    binding = FragmentDownloadAppBinding.inflate(inflater, container, false)
    // Without arguments the flag becomes false, so the graphing branding applies even though the
    // field starts as true.
    isPractice = arguments?.getBoolean("IS_PRACTICE") ?: false
    binding.apply {
      // The practice case keeps the layout defaults; only the graphing case overrides the name,
      // images, message and button tint.
      if (!isPractice) {
        tvAppName.text = getText(R.string.Graphing)
        ivBackground.setImageResource(R.drawable.ic_decoration_gc)
        ivAppSymbol.setImageResource(R.drawable.ic_dralaro_gc_app)
        tVappNotInstall.setText(R.string.Graphing_Calculator_not_install)
        bDownload.backgroundTintList =
          ContextCompat.getColorStateList(requireContext(), R.color.green_gc)
      }
    }
    binding.ivBack.setOnClickListener {
      removeFromParent()
    }
    binding.bDownload.setOnClickListener {
      if (isPractice)
        openPlayStore(it.context, BuildConfig.DRALARO_APP_ID)
      else
        openPlayStore(it.context, BuildConfig.DRALARO_GC_APP_ID)
    }

    return binding.root
  }

  /**
   * The removal is committed and then the parent's back stack is popped; both steps do nothing
   * when there is no parent fragment.
   */
  fun removeFromParent() {
    parentFragment?.childFragmentManager?.commit {
      remove(this@DownloadAppFragment)
    }
    parentFragment?.childFragmentManager?.popBackStack()
  }

  companion object {
    /**
     * Returns true when the activity starts. Any exception, such as when no app handles market
     * URIs, is recorded in Crashlytics, shown as a long toast and reported as false.
     */
    fun openPlayStore(context: Context, appName: String): Boolean {
      return try {
        context.startActivity(
          Intent(
            Intent.ACTION_VIEW, Uri.parse(
              "market://details?id=$appName"
            )
          )
        )
        true
      } catch (anfe: Exception) {
        FirebaseCrashlytics.getInstance().recordException(anfe)
        Toast.makeText(context, R.string.play_store_not_installed, Toast.LENGTH_LONG).show()
        false
      }
    }

    const val DEFAULT_VALUE = 0
  }
}
