package app.network.tasks

/**
 * Told by UpdateNoteFavoriteTask when the server did not take a favourite change.
 */
interface FavoriteCallback {
    /**
     * Only a refused change is reported; success gives no callback.
     */
    fun onFavoriteFailed()
}
