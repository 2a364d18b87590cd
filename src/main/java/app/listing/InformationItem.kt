/*
 * Holds the data for one information list row: its texts, accessibility label, optional click and
 * info actions, and chevron and highlight flags, all read by InformationListAdapter.
 */
package app.listing

class InformationItem(
    val title: String,
    val subtitle: String?,
    val accessibilityLabel: String,
    val onItemClick: (() -> Unit)?,
    val showChevron: Boolean = true,
    /// Provide an infoAction for additional information
    val infoAction: (() -> Unit)? = null,
    val highlighted: Boolean = false
)
