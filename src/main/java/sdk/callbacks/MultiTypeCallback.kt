/*
 * Gives one class many callback roles, chosen by the integer code. It relays transition events to
 * observers, filters graph values, builds Firebase components and creates Facebook Graph POST
 * requests. It also forwards activity results and completion flags. Each interface method switches
 * on code by itself, and a code a method does not name falls to that method's else branch, so
 * every code gives each method some behavior.
 */
package sdk.callbacks

import androidx.activity.result.ActivityResultCallback
import androidx.transition.Transition
import app.graph.GraphPointLambda
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.appevents.`AppEventsManager$start$1`
import com.facebook.appevents.internal.ActivityLifecycleTracker
import com.facebook.internal.FeatureManager
import com.facebook.login.widget.LoginButton
import com.google.android.datatransport.TransportScheduleCallback
import com.google.firebase.abt.component.AbtRegistrar
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.datatransport.TransportRegistrar
import functional.ValueFunction
import org.json.JSONObject
import transitions.ListenerNotifier
import transitions.TransitionObserver

class MultiTypeCallback(val code: Int) :
        ComponentFactory<Any>,
        ListenerNotifier,
        ValueFunction,
        FacebookSdk.GraphRequestCreator,
        FeatureManager.Callback,
        ActivityResultCallback<Any?>, TransportScheduleCallback {
    override fun notifyListener(observer: TransitionObserver, transition: Transition) {
        // Codes 2 to 5 map to start, end, cancel and pause; any other code, including 0 or 1,
        // resumes.
        when (code) {
            2 -> observer.onTransitionStart(transition)
            3 -> observer.onTransitionEnd(transition)
            4 -> observer.onTransitionCancel(transition)
            5 -> observer.onTransitionPause()
            else -> {
                observer.onTransitionResume()
            }
        }
    }

    override fun onActivityResult(activityResultParameters: Any?) {
        // The value must be a CallbackManager.ActivityResultParameters; anything else, null
        // included, throws at the cast.
        LoginButton.c(activityResultParameters as CallbackManager.ActivityResultParameters)
    }

    override fun onSchedule(error: Exception?) {
    }

    override fun createPostRequest(
        accessToken: AccessToken?,
        path: String?,
        postParams: JSONObject?,
        callback: GraphRequest.Callback?
    ): GraphRequest = FacebookSdk.e(accessToken, path, postParams, callback)

    override fun apply(value: Any?): Any? = when (code) {
        // Code 8 uses pointFilter and every other code uses graphFilter; the result is cast to
        // Boolean, so a non-Boolean result throws.
        8 -> GraphPointLambda.pointFilter.invoke(value) as Boolean
        else -> GraphPointLambda.graphFilter.invoke(value) as Boolean
    }

    override fun create(container: ComponentContainer): Any = when (code) {
        // Only code 0 builds the Firebase A/B Testing component; any other code builds the data
        // transport one.
        0 -> AbtRegistrar.a(container)
        else -> TransportRegistrar.a(container)
    }

    override fun onCompleted(success: Boolean) {
        // Codes 11 to 15 go to FacebookSdk, 16 to 26 go to AppEventsManager$start$1, and any other
        // code goes to ActivityLifecycleTracker, each receiving the success flag unchanged.
        when (code) {
            11 -> FacebookSdk.b(success)
            12 -> FacebookSdk.f(success)
            13 -> FacebookSdk.g(success)
            14 -> FacebookSdk.c(success)
            15 -> FacebookSdk.h(success)
            16 -> `AppEventsManager$start$1`.i(success)
            17 -> `AppEventsManager$start$1`.c(success)
            18 -> `AppEventsManager$start$1`.k(success)
            19 -> `AppEventsManager$start$1`.h(success)
            20 -> `AppEventsManager$start$1`.d(success)
            21 -> `AppEventsManager$start$1`.j(success)
            22 -> `AppEventsManager$start$1`.g(success)
            23 -> `AppEventsManager$start$1`.f(success)
            24 -> `AppEventsManager$start$1`.b(success)
            25 -> `AppEventsManager$start$1`.e(success)
            26 -> `AppEventsManager$start$1`.a(success)
            else -> ActivityLifecycleTracker.d(success)
        }
    }
}
