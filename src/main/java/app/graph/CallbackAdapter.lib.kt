// Library branches of the merged dispatcher CallbackAdapter.kt, moved here unchanged: nothing in the app
// passes their flags and they can't compile against the served libraries. Kept out of the build.
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.facebook.login.LoginFragment
import q2.ResultListener
    ResultListener,
    ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        LoginFragment.x(function, result)
    }


    override fun onResult(value: Any?) {
        when (kind) {
            1 -> function.invoke(value)
            else -> function.invoke(value)
        }
    }
