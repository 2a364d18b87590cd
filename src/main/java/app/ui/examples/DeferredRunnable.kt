package app.ui.examples

import android.graphics.Bitmap

/**
 * Runnable whose kind is picked by the constructor: kind 0 binds an example row. (The upload
 * kind is library code, kept in DeferredRunnable.lib.kt.)
 */
class DeferredRunnable : Runnable {
  private val primary: Any
  private val secondary: Any
  private val position: Int
  private val payload: Any
  private val kind: Int

  constructor(adapter: ExampleAdapter, holder: ExampleViewHolder, position: Int, image: Bitmap) : super() {
    primary = adapter
    secondary = holder
    this.position = position
    payload = image
    kind = 0
  }

  override fun run() {
    when (kind) {
      0 -> {
        val adapter = primary as ExampleAdapter
        val holder = secondary as ExampleViewHolder
        // Uses the title for the adapter's language and falls back to the English title when there
        // is none.
        holder.titleView.text = adapter.data[position].getTitles()[adapter.lang]
                ?: adapter.data[position].getTitles()["en"]
        holder.imageView.setImageBitmap(payload as Bitmap)
      }
    }
  }
}
