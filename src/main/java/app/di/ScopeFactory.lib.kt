// Library branches of the merged dispatcher ScopeFactory.kt, moved here unchanged: nothing in the app
// passes their flags and they can't compile against the served libraries. Kept out of the build.
import android.content.Context
import org.koin.core.error.InstanceCreationException
import app.koin.logger.KoinLogger
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.store.DataStoreDelegate
import kotlin.text.s_2
import org.koin.core.logger.Level
import java.io.File
        /**
         * Kind 0 builds the single instance lazily: the factory runs only while the holder's
         * instance is null, and its result is stored so later calls skip creation.
         */
        0 -> {
            // Creates the single instance on first use and stores it in the holder
            val instanceHolder = holder as SingleInstanceHolder
            if (instanceHolder.instance == null) {
                val context = argument as DependencyScope
                var value = instanceHolder.instance
                if (value == null) {
                    val logger = context.logger as KoinLogger
                    val definition = instanceHolder.definition
                    logger.debug("| (+) '$definition'")
                    try {
                        val parameters = context.parameters as ParametersHolder?
                        val resolvedParameters = parameters ?: ParametersHolder()
                        value = definition.factory.invoke(context.scope as Scope, resolvedParameters)
                    } catch (e: Exception) {
                        val builder = StringBuilder().append(e).append("\n\t")
                        val trace = ArrayList<StackTraceElement>()
                        for (element in e.stackTrace) {
                            if (s_2.o(element.className, "sun.reflect")) {
                                break
                            }
                            trace.add(element)
                        }
                        // The logged text is the exception followed by its collected frames joined
                        // with newline and tab; after logging at ERROR the failure is rethrown as
                        // InstanceCreationException wrapping the original.
                        val details = builder.append(trace.joinToString("\n\t")).toString()
                        val message = "* Instance creation error : could not create instance for '" + definition +
                            "': " + details
                        (context.logger as KoinLogger).log(Level.ERROR, message)
                        throw InstanceCreationException("Could not create instance for '$definition'", e)
                    }
                } else if (value == null) {
                    throw IllegalStateException("Single instance created couldn't return value")
                }
                instanceHolder.instance = value
            }
            Unit
        }

        else -> {
            // This branch reads holder as a Context and argument as the DataStoreDelegate, so it
            // needs exactly those two types.
            val context = holder as Context
            val dataStoreDelegate = argument as DataStoreDelegate
            // The store's name is placed between the prefix and the datastore/ suffix under the
            // app's files directory, e.g. name settings gives .preferences_pbsettingsdatastore/
            // there.
            val fileName = ".preferences_pb${dataStoreDelegate.name}"
            File(context.applicationContext.filesDir, "${fileName}datastore/")
        }
