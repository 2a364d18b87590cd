/*
 * Feeds a RecyclerView of examples. Each row inflates item_example into an ExampleViewHolder.
 * Binding stores the example in the holder, decodes the asset image gcimages/<id>.png and posts a
 * DeferredRunnable that sets the title and bitmap.
 */
package app.ui.examples

import android.app.Activity
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.model.GcExample

class ExampleAdapter(activity: FragmentActivity,
                     val data: Array<GcExample>,
                     val lang: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  private val inflater: LayoutInflater = LayoutInflater.from(activity)
  val activity: Activity

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = inflater.inflate(R.layout.item_example, parent, false)
    return ExampleViewHolder(this, view)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val castedHolder = holder as ExampleViewHolder
    castedHolder.data = data[position]
    // A null id still leaves the example stored in the holder for clicks, but no title or image is
    // set here.
    val id: String = data[position].getId() ?: return
    // The image is decoded on the calling thread before the runnable is posted. If that thread is
    // already the UI thread, runOnUiThread runs the runnable at once.
    activity.runOnUiThread(DeferredRunnable(this, castedHolder, position,
                                            BitmapFactory.decodeStream(
                                                activity.assets.open("gcimages/$id.png"))))
  }

  override fun getItemCount(): Int {
    return data.size
  }

  init {
    this.activity = activity
  }
}
