// Library branches of the merged dispatcher UiActionRunnable.kt, moved here unchanged: nothing in the app
// passes their flags and they can't compile against the served libraries. Kept out of the build.
import app.transport.Sending
import com.facebook.appevents.suggestedevents.ViewOnClickListener
import com.google.android.datatransport.TransportScheduleCallback
import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler
            /**
             * Kind 3 passes its four fields, any of which may be null, to ViewOnClickListener.a in
             * the order target, text, owner, extra.
             */
            3 -> {
                val success = target as JSONObject?
                val queryLatexForDralaro = text as String?
                val listener = owner as ViewOnClickListener?
                val errorMessage = extra as String?
                ViewOnClickListener.a(success, queryLatexForDralaro, listener, errorMessage)
                return
            }
            else -> {
                // The four-argument constructor sets kind 4, which lands here. The backend is
                // looked up by the context's name. A missing backend is logged and reported to the
                // callback as an IllegalArgumentException, not thrown.
                val transportContext = owner as TransportContext
                val transportEvent = text as TransportScheduleCallback
                val event = extra as EventInternal
                val scheduler = target as DefaultScheduler
                val logger = DefaultScheduler.LOGGER
                try {
                    val transportRuntime = scheduler.backendRegistry.get(transportContext.backendName)
                    if (transportRuntime == null) {
                        val str = "Transport backend '${transportContext.backendName}' is not registered"
                        logger.warning(str)
                        transportEvent.onSchedule(IllegalArgumentException(str))
                    } else {
                        // The decorated event is sent inside the guard's critical section. The
                        // callback gets null only after that section returns; any exception from
                        // lookup, decoration or sending is passed to it instead.
                        val decorated = transportRuntime.decorate(event)
                        scheduler.guard.runCriticalSection(Sending(scheduler, transportContext, decorated, 5))
                        transportEvent.onSchedule(null)
                    }
                } catch (e: Exception) {
                    logger.warning("Error scheduling event ${e.message}")
                    transportEvent.onSchedule(e)
                }
                return
            }

    /**
     * The generic slots hold the scheduler in target, the context in owner, the callback in text
     * and the event in extra, matching the casts in the kind-4 branch.
     */
    constructor(scheduler: DefaultScheduler, context: TransportContext, callback: TransportScheduleCallback, event: EventInternal) {
        kind = 4
        target = scheduler
        owner = context
        text = callback
        extra = event
    }

