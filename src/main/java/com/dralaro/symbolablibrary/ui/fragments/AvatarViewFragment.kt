/*
 * Shows a user avatar inside a round outlined frame whose style depends on an AvatarViewMode read
 * from the fragment arguments. The hosting context must implement IAvatarViewHost. onAttach
 * captures it, and onCreateView later reports taps and readiness to it, so attachment must come
 * before view creation. onCreateView also registers an ActivityRefresher with the application's
 * event listener for user-info and subscription notifications. It keeps that refresher in
 * userInfoListener so it can be unregistered on the next view creation or in onDestroy. Instances
 * should be built through newInstance so the mode argument is present.
 */
package com.dralaro.symbolablibrary.ui.fragments

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.ApplicationBase
import app.install.ActivityUtils
import app.AppContextProvider
import app.accountsettings.ActivityRefresher

class AvatarViewFragment : Fragment() {

  lateinit var host : IAvatarViewHost

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // A context that does not implement IAvatarViewHost fails here at once, rather than later at
    // the first tap.
    host = context as? IAvatarViewHost ?: throw IllegalArgumentException("Context $context should be of type IAvatarViewHost")
  }

  lateinit var stockContainer : View
  lateinit var stockAvatar : ImageView
  lateinit var bitmapAvatar : ImageView
  lateinit var editButton : ImageView
  lateinit var backgroundFrame : View

  val avatarResources = arrayOf(
    R.drawable.avatar_1,
    R.drawable.avatar_2,
    R.drawable.avatar_3,
    R.drawable.avatar_4,
    R.drawable.avatar_5)

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val view = inflater.inflate(R.layout.fragment_avatar_view, container, false)

    stockContainer = view.findViewById<View>(R.id.stock_container)!!
    stockAvatar = view.findViewById<ImageView>(R.id.stock_avatar)!!
    bitmapAvatar = view.findViewById<ImageView>(R.id.bitmap_avatar)!!
    editButton = view.findViewById<ImageView>(R.id.edit_avatar_button)!!
    backgroundFrame = view.findViewById<View>(R.id.round_background)!!

    // On API 33 and up the typed getSerializable is used; older releases fall back to the untyped
    // call with a safe cast, so a value of the wrong type becomes null. Missing arguments and a
    // missing mode both end in the exception.
    val mode = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
      arguments?.getSerializable("MODE", AvatarViewMode::class.java)
    else
      @Suppress("DEPRECATION")
      arguments?.getSerializable("MODE") as? AvatarViewMode
        ) ?: throw IllegalArgumentException("You must provide an AvatarViewMode.")

    editButton.setOnClickListener { _ ->
      host.avatarSelected(isEdit = true)
    }

    // Avatar mode draws a thin outline, while Profile and Edit draw a thick one; the bitmap's
    // margins are set to the matching border width so the image sits inside the ring.
    when (mode) {
      AvatarViewMode.Avatar -> {
        editButton.visibility = View.GONE
        backgroundFrame.setBackgroundResource(R.drawable.avatar_red_outline_circle_thin)
        (bitmapAvatar.layoutParams as? MarginLayoutParams)?.let {
          val margins = resources.getDimensionPixelSize(R.dimen.avatar_thin_border_width)
          it.setMargins(margins, margins, margins, margins)
          // Assigning layoutParams again makes the view lay itself out with the changed margins.
          bitmapAvatar.layoutParams = it
        }
      }
      AvatarViewMode.Profile, AvatarViewMode.Edit -> {
        // Of the two thick-border modes, only Edit shows the edit button.
        editButton.visibility = if (mode == AvatarViewMode.Edit) View.VISIBLE else View.GONE
        backgroundFrame.setBackgroundResource(R.drawable.avatar_red_outline_circle)
        (bitmapAvatar.layoutParams as? MarginLayoutParams)?.let {
          val margins = resources.getDimensionPixelSize(R.dimen.avatar_thick_border_width)
          it.setMargins(margins, margins, margins, margins)
          bitmapAvatar.layoutParams = it
        }
      }
    }

    val refresher = ActivityRefresher(this)
    (ActivityUtils.findActivity(this)?.application as? AppContextProvider)?.apply {
      (this as ApplicationBase).eventListener?.apply {
        // Any refresher left from an earlier onCreateView is removed first, so a recreated view
        // does not leave duplicate observers behind.
        userInfoListener?.let { removeObserver(it) }
        addObserver("UserInfoChangedNotification", refresher)
        addObserver("SubscriptionChangeNotification", refresher)
      }
    }
    // Kept so that the next onCreateView and onDestroy can unregister this refresher.
    userInfoListener = refresher

    view.setOnClickListener {
      host.avatarSelected(isEdit = false)
    }

    // onCreateView runs on the main thread, so runOnUiThread calls the host at once, before this
    // view is returned.
    ActivityUtils.findActivity(this)?.runOnUiThread { host.avatarViewFragmentReady(this, mode) }

    return view
  }

  override fun onDestroy() {
    (activity?.application as AppContextProvider).apply app@{
      userInfoListener?.apply {
        (this@app as ApplicationBase).eventListener.removeObserver(this)
        // Clearing the field means the observer is removed only once.
        userInfoListener = null
      }
    }

    super.onDestroy()
  }

  var userInfoListener : ActivityRefresher? = null

  companion object {
    fun newInstance(mode: AvatarViewMode) : AvatarViewFragment {
      return AvatarViewFragment().apply {
        arguments = Bundle().apply {
          // Stored under the same "MODE" key that onCreateView reads.
          putSerializable("MODE", mode)
        }
      }
    }
  }

}
