// Library branches of the merged dispatcher GestureHolder.kt, moved here unchanged but for one mend in
// onApplyWindowInsets: nothing in the app passes their flags and they can't compile against the served
// libraries. Kept out of the build.
import G2.k_2
import R3.D_2
import U.F_2
import U.K0_2
import U.c0_2
import U.y_2
import V1.w_2
import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.media.browse.MediaBrowser
import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.service.media.MediaBrowserService
import android.view.ContentInfo
import android.view.GestureDetector
import android.view.View
import android.view.WindowInsetsController
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter.Callback
import androidx.appcompat.widget.ActionMenuPresenter
import androidx.appcompat.widget.U_2
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.recyclerview.widget.RecyclerView
import b1.p_2
import java.util.ArrayList
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import org.chromium.support_lib_boundary.DropDataContentProviderBoundaryInterface
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface
    /**
     * Builds a holder of the given kind with a null target.
     */
    constructor(kind: Int) : this(kind, null)

    /**
     * Kind 13 target depends on the SDK level. On API 30 and up it is an F_2 holding the view in
     * z; below that it is T0.z_2 of the view.
     */
    constructor(view : View?) : this(13, if (Build.VERSION.SDK_INT >= 30) {
        val changeBars = F_2(view)
        changeBars.z = view
        changeBars
    } else T0.z_2(view))

    /**
     * Also kind 13, but the target is an F_2 built from null with the WindowInsetsController
     * stored in A.
     */
    constructor(decorView : WindowInsetsController?) : this(13, F_2(null).apply {
        A = decorView
    })

    /**
     * Kind 12 holds a GestureDetector created with a null Handler, so the detector uses the looper
     * of the calling thread.
     */
    constructor(context: Context?, listener: GestureDetector.SimpleOnGestureListener) : this(12,GestureDetector(context, listener, null))

    /**
     * Kind 15 picks Z.g on API 25 and up and D3.a_2 below, passing both the same three arguments.
     */
    constructor(sourceUri: Uri?, clipDescription: ClipDescription?, builderUri: Uri) : this(15,if (Build.VERSION.SDK_INT >= 25) Z.g(sourceUri, clipDescription, builderUri) else D3.a_2(sourceUri, clipDescription, builderUri))

    /**
     * Kind 11 wraps a ContentInfo. e, getFlags, o, k and toString read from it directly.
     */
    constructor(info: ContentInfo) : this(11, info)

    /**
     * Kind 10 target is whatever U.d_2.h returns for the clip and source. build, n, setExtras and
     * setFlags cast that target to ContentInfo.Builder.
     */
    constructor(clip: ClipData?, source: Int): this(10, U.d_2.h(clip, source))

    /**
     * The built ContentInfo goes into a new kind-11 holder, which is then wrapped in U.h_2.
     */
    override fun build(): U.h_2? {
        return U.h_2(GestureHolder((target as ContentInfo.Builder).build()))
    }
    /**
     * d passes R3.y_2 to N3.c_2. A NullPointerException passes through unchanged. Any other
     * throwable goes to W3.a_2.b and is rethrown as a NullPointerException with the original as
     * its cause, so callers only ever see that one type.
     */
    override fun d(exchange: Any?): Any? {
        var x = R3.y_2(this, exchange as D_2)
        try {
            return N3.c_2(x)
        } catch (e : NullPointerException) {
            throw e
        } catch (e : Throwable) {
            W3.a_2.b(e)
            var ex = NullPointerException("Actually not, but can't pass out an exception otherwise...")
            ex.initCause(e)
            throw ex;
        }
    }

    override fun e(): ClipData? {
        return (target as ContentInfo).clip
    }

    /**
     * f and the three get methods cast target to WebViewProviderFactoryBoundaryInterface. Each
     * getter converts the raw object it reads through s3.a_2.d and casts the result to the
     * requested boundary interface.
     */
    override fun f(): Array<String> {
        return (target as WebViewProviderFactoryBoundaryInterface).supportedFeatures
    }

    /**
     * g adds n to the subscription's counter C and then calls j; an n of zero or less does
     * nothing. The sum saturates: with 2 already requested and n = Long.MAX_VALUE, the addition
     * wraps negative and is clamped to Long.MAX_VALUE.
     */
    override fun g(n: Long) {
        if (n > 0) {
            var subscription = target as Q3.w_2
            var requested = subscription.C

            while (true) {
                var current = requested.get()
                var updatedRequest = current + n
                // check for overflow
                if (updatedRequest < 0) {
                    updatedRequest = Long.MAX_VALUE
                }
                // A failed compareAndSet means another thread changed the count. The loop reads it
                // again and retries, so no concurrent addition is lost.
                if (requested.compareAndSet(current, updatedRequest)) {
                    break
                }
            }
            subscription.j()
        }
    }

    override fun getDropDataProvider(): DropDataContentProviderBoundaryInterface {
        return s3.a_2.d(DropDataContentProviderBoundaryInterface::class.java, (target as WebViewProviderFactoryBoundaryInterface).dropDataProvider) as DropDataContentProviderBoundaryInterface
    }

    override fun getFlags(): Int {
        return (target as ContentInfo).flags
    }

    override fun getStatics(): StaticsBoundaryInterface {
        return s3.a_2.d(StaticsBoundaryInterface::class.java, (target as WebViewProviderFactoryBoundaryInterface).statics) as StaticsBoundaryInterface
    }

    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface {
        return s3.a_2.d(WebkitToCompatConverterBoundaryInterface::class.java, (target as WebViewProviderFactoryBoundaryInterface).webkitToCompatConverter) as WebkitToCompatConverterBoundaryInterface
    }

    /**
     * h and m have empty bodies, so any key code or id passed to them is ignored.
     */
    override fun h(keycode: Int) {
    }

    override fun k(): ContentInfo {
        return target as ContentInfo
    }

    /**
     * The result name is used only as the log message. Codes 6, 7 and 8 are logged as errors with
     * e as the cause, and code 9 or an unknown code gets an empty message. The code is then set on
     * the receiver.
     */
    override fun l(resultCode: Int, e: Any?) {

        var mResultMessage: String = when (resultCode) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }

        if (resultCode == 6
            || resultCode == 7
            || resultCode == 8) {
            Log.e("ProfileInstaller", mResultMessage, e as Throwable?)
        }
        var receiver = target as ProfileInstallReceiver
        receiver.setResultCode(resultCode);
    }

    override fun m(id: Int) {
    }

    override fun n(sourceUri: Uri?) {
        U.d_2.n(target as ContentInfo.Builder, sourceUri)
    }

    override fun o(): Int {
        return (target as ContentInfo).source
    }

    /**
     * The work runs only when the insets differ from the stored ones: they are stored, G is set
     * from d() > 0, and the layout skips drawing unless G is set or it has a background.
     * Unconsumed insets are then offered to fitting children and layout is requested. Insets equal
     * to the stored ones return at once with no relayout.
     */
    override fun onApplyWindowInsets(v : View, insets: K0_2?): K0_2? {
        var insets = insets
        val coordinatorLayout = target as CoordinatorLayout
        var storedInsets = coordinatorLayout.F_3
        // != calls equals, so a distinct but equal insets object also skips the work.
        if (storedInsets != insets) {
            coordinatorLayout.F_3 = insets
            // Changed insets must be non-null here; a null arriving after non-null stored insets
            // throws at insets!!.
            var z : Boolean = insets!!.d() > 0
            coordinatorLayout.G = z
            coordinatorLayout.setWillNotDraw(!z && coordinatorLayout.background == null);

            if (!insets!!.a.m()) {
                var childCount = coordinatorLayout.childCount
                for (i in 0 until childCount) {
                    val child: View = coordinatorLayout.getChildAt(i)
                    val viewMap = c0_2.a
                    // Each fitting child's behavior gets the insets; stops once one consumes them
                    if (child.fitsSystemWindows){
                        val params = (child.layoutParams as androidx.coordinatorlayout.widget.c_2)
                        val behavior = params.a
                        if (behavior != null) {
                            // Each behavior's returned insets replace the current ones, so a later
                            // child sees what the earlier behaviors left.
                            insets = behavior.onApplyWindowInsets(coordinatorLayout, child, insets)
                            if (insets.a.m()) {
                                break
                            }
                        }
                    }
                }
            }
            coordinatorLayout.requestLayout()
        }
        return insets
    }
    /**
     * When the closed menu is a b_2, k().c(false) is called on its root menu z first. The close is
     * then forwarded to the presenter's callback v, if v is set.
     */
    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
        if (menu is androidx.appcompat.view.menu.b_2) {
            val rootMenu = menu.z
            rootMenu.k().c(false)
        }
        var presenter = target as ActionMenuPresenter
        presenter.v?.onCloseMenu(menu, allMenusAreClosing)
    }

    /**
     * Opening the presenter's own menu i returns false at once. Otherwise Q is set from the
     * submenu's A.a before v decides the result, and the result is false when v is null. A submenu
     * that is not a b_2 throws at the cast.
     */
    override fun onOpenSubMenu(subMenu: MenuBuilder): Boolean {
        var presenter = target as ActionMenuPresenter
        if (subMenu === presenter.i) {
            return false
        }

        presenter.Q = (subMenu as androidx.appcompat.view.menu.b_2).A.a
        val appCb: Callback? = presenter.v
        return appCb?.onOpenSubMenu(subMenu) ?: false
    }

    /**
     * p is a suspendable state machine keyed on continuation.y. Label 0 wraps the collector in
     * f3.h_2, saves it in n, moves to label 1 and invokes the target function, returning
     * COROUTINE_SUSPENDED if that suspends. Label 1 picks up the saved value. k() runs when the
     * call finishes, normally or by a throw, but not while it is suspended.
     */
    override fun p(collector: e3.f_2, completion: J2.a_2<in Unit>): Any? {
        val continuation: e3.a_2
        // The Int.MIN_VALUE bit marks a continuation that is being resumed. It is cleared and the
        // same object reused; for example, y = Int.MIN_VALUE + 1 becomes 1 and resumes at label 1.
        if (completion is e3.a_2 && (completion.y and Int.MIN_VALUE) != 0) {
            completion.y -= Int.MIN_VALUE
            continuation = completion
        } else {
            continuation = e3.a_2(this, completion)
        }

        val suspendCoroutineUninterceptedOrReturn = continuation.v
        val coroutine_suspended = COROUTINE_SUSPENDED
        var coroutineSingletons: f3.h_2
        when (continuation.y) {
            0 -> {
                k_2.b(suspendCoroutineUninterceptedOrReturn)
                val interceptContinuation = continuation.e
                coroutineSingletons = f3.h_2(collector, interceptContinuation)
                try {
                    val function2 = target as Function2<Any?, Any?, Any?>
                    continuation.n = coroutineSingletons
                    continuation.y = 1
                    if (function2.invoke(coroutineSingletons, continuation) === coroutine_suspended) {
                        return coroutine_suspended
                    }
                } catch (th: Throwable) {
                    coroutineSingletons.k()
                    throw th
                }
            }
            1 -> {
                coroutineSingletons = continuation.n
                try {
                    k_2.b(suspendCoroutineUninterceptedOrReturn)
                } catch (th: Throwable) {
                    coroutineSingletons.k()
                    throw th
                }
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        coroutineSingletons.k()
        return Unit
    }

    /**
     * The child is passed to RecyclerView.o and its animation cleared before removal. An index
     * with no child still reaches removeViewAt.
     */
    fun removeViewAt(i: Int) {
        val viewHolder = (target as RecyclerView).getChildAt(i)
        if (viewHolder != null) {
            (target as RecyclerView).o(viewHolder)
            viewHolder.clearAnimation()
        }
        (target as RecyclerView).removeViewAt(i)
    }

    override fun setExtras(extras: Bundle) {
        U.d_2.o(target as ContentInfo.Builder, extras)
    }

    override fun setFlags(flags: Int) {
        U.d_2.m(target as ContentInfo.Builder, flags);
    }

    /**
     * Each parcel is rewound to position 0 before an item is read from it and recycled afterwards,
     * so callers must not reuse the parcels. A list gives a list result, a single Parcel gives one
     * item, and anything else sends null.
     */
    fun sendMediaResult(result: Any?) {
        val serviceResult = target as MediaBrowserService.Result<Any?>
        if (result is List<*>) {
            var parcelList: ArrayList<MediaBrowser.MediaItem>? = null
            if (result != null) {
                parcelList = ArrayList()
                for (parcel in result as List<Parcel>) {
                    parcel.setDataPosition(0)
                    parcelList.add(MediaBrowser.MediaItem.CREATOR.createFromParcel(parcel))
                    parcel.recycle()
                }
            }
            serviceResult.sendResult(parcelList)
        } else if (result is Parcel) {
            val parcel = result
            parcel.setDataPosition(0)
            serviceResult.sendResult(MediaBrowser.MediaItem.CREATOR.createFromParcel(parcel))
            parcel.recycle()
        } else {
            serviceResult.sendResult(null)
        }
    }

    override fun toString(): String {
        return when (kind) {
            // Only kind 11 prints its ContentInfo inside ContentInfoCompat{...}; every other kind
            // uses the default toString.
            11 -> return "ContentInfoCompat" + "{" + target as ContentInfo + "}"
            else -> {
                super.toString()
            }
        }
    }


    /**
     * The listener is wrapped in T3.a_2 and then in V3.a_2 unless it already is one, and the
     * result is handed to the target source. W3.a_2.g, if set, may replace the returned value.
     * After a failure the returned value becomes Z3.b_2.a.
     */
    fun subscribe(listener: P3.b_2): N3.l_2 {
        val wrapped = T3.a_2(listener)
        var observer: N3.k_2 = wrapped
        var result: N3.l_2 = observer

        // A null target throws IllegalStateException before the try, so it reaches the caller
        // instead of onError.
        if (target as N3.e_2? == null) {
            throw IllegalStateException("onSubscribe function can not be null.")
        }

        if (result !is V3.a_2) {
            observer = V3.a_2(wrapped)
            result = observer
        }
        try {
            val source: P3.b_2 = target as N3.e_2
            if (W3.a_2.d != null) {
                W3.e_2.e.c()
            }
            source.d_3(result)

            val augment = W3.a_2.g
            if (augment != null) {
                result = augment.d(result) as N3.l_2
            }
        } catch (e: Throwable) {
            s3.a_2.Y(e)
            // If observer.d.e is set, the error goes to W3.a_2.b instead of onError.
            if (observer.d.e) {
                W3.a_2.b(W3.a_2.c(e))
            } else {
                try {
                    observer.onError(W3.a_2.c(e))
                } catch (e2: Throwable) {
                    s3.a_2.Y(e2)

                    // When onError itself throws, both messages are combined in an O3.f_2. That
                    // error is passed to W3.a_2.c and thrown to the caller.
                    val a = O3.f_2("Error occurred attempting to subscribe [" + e.message + "] and then again while trying to pass to onError.", e2)
                    W3.a_2.c(a);
                    throw a
                }
            }
            result = Z3.b_2.a
        }
        return result
    }

    /**
     * f() is called on the observer before the source sees it. Unlike subscribe, every failure
     * goes to onError, with no check of observer.d.e, and nothing is returned.
     */
    fun subscribeObserver(observer: N3.k_2) {
        try {
            observer.f()

            val source: P3.b_2 = target as N3.e_2
            if (W3.a_2.d != null) {
                W3.e_2.e.c()
            }
            source.d_3(observer)
            W3.a_2.g?.d(observer)

        } catch (e: Throwable) {
            s3.a_2.Y(e)
            try {
                observer!!.onError(W3.a_2.c(e))
            } catch (e2: Throwable) {
                s3.a_2.Y(e2)
                val a = O3.f_2("Error occurred attempting to subscribe [" + e.message + "] and then again while trying to pass to onError.", e2)
                W3.a_2.c(a);
                throw a
            }
        }
    }

    companion object {
        /**
         * If the hook W3.a_2.b is set, it may replace the resolver before it is wrapped as a
         * kind-6 holder; with no hook the resolver is used as is.
         */
        @JvmStatic
        fun create(resolver: N3.e_2): GestureHolder {
            val hook = W3.a_2.b
            return GestureHolder(6, if (hook != null) hook.d(resolver) as N3.e_2? else resolver)
        }
    }
