// Library branches of the merged dispatcher BackHandler.kt, moved here unchanged: nothing in the app
// passes their flags and they can't compile against the served libraries. Kept out of the build.
    /**
     * Kind 1 forwards the back press to the target function and passes this handler to it.
     */
    constructor(enabled: Boolean, target: androidx.fragment.app.k_2) : this(1, target, enabled)

    /**
     * Fragment-manager handlers start disabled until they are enabled elsewhere.
     */
    constructor(manager: FragmentManager) : this(2, manager, false)

            /**
             * This is an unchecked cast, so a target that takes no BackHandler fails when invoked.
             */
            1 -> (target as (BackHandler) -> Unit).invoke(this)
            2 -> {
                // Kind 2 requires a FragmentManager target; any other type fails the cast.
                val manager = target as FragmentManager
                // x(true) runs before the enabled flag is read, so that flag decides between L()
                // and the fallback g.b().
                manager.x(true)
                if (manager.h.enabled) {
                    manager.L()
                } else {
                    manager.g.b()
                }
            }
