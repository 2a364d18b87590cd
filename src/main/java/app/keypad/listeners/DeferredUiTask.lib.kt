// Library branches of the merged dispatcher DeferredUiTask.kt, moved here unchanged: nothing in the app
// passes their flags and they can't compile against the served libraries. Kept out of the build.
import androidx.constraintlayout.helper.widget.Carousel
import com.facebook.appevents.suggestedevents.ViewObserver
                /**
                 * Any target that is not a ViewObserver fails this cast at runtime.
                 */
                4 -> ViewObserver.a(target as ViewObserver)
                else -> with(target as Carousel)
                    {
                        // Reuses the stored duration for both the reset and the transition.
                        val prevTransitionDuration = V
                        I.setTransitionDuration(prevTransitionDuration)
                        // Picks N when U is below H, otherwise O. Both paths pass the same
                        // duration.
                        if (U < H)
                        {
                            I.F(N, prevTransitionDuration)
                        }
                        else
                        {
                            I.F(O, prevTransitionDuration)
                        }
                    }
