/*
 * Holds one example row's title and image views. A tap anywhere in the row sends that row's
 * example functions to the adapter's activity as a new topic.
 */
package app.ui.examples

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.model.GcExample
import com.dralaro.graphingcalculator.model.UpdateGraphForExample

class ExampleViewHolder(private val adapter: ExampleAdapter, view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
  lateinit var data: GcExample
  val titleView: TextView
  val imageView: ImageView

  init {
    titleView = view.findViewById(R.id.exampleContentContainer_textView)
    imageView = view.findViewById(R.id.exampleContentContainer_imageView)
    view.setOnClickListener(this@ExampleViewHolder)
  }
  /**
   * The adapter's activity must implement UpdateGraphForExample, and data must be set by binding
   * first. A null functions value is sent as an empty string.
   */
  override fun onClick(view: View) {
    (adapter.activity as UpdateGraphForExample).updateTopic(data.getFunctions() ?: "")
  }
}
