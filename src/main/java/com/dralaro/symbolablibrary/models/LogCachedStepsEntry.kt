/*
 * One queued cached-steps request; a null offline flag is sent as false.
 */
package com.dralaro.symbolablibrary.models

public class LogCachedStepsEntry (val query: String, val topic: String, val offline: Boolean?)
