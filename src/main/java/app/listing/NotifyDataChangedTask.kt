/*
 * A Runnable that refreshes a NotebookListAdapter; both mode branches make the same
 * notifyDataSetChanged call.
 */
package app.listing

class NotifyDataChangedTask(val adapter: NotebookListAdapter, val mode: Int) : Runnable {
    override fun run() {
        if (mode == 0) {
            adapter.notifyDataSetChanged()
        } else {
            adapter.notifyDataSetChanged()
        }
    }
}
