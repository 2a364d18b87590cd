package com.dralaro.symbolablibrary.models

/**
 * Provides a mechanism to log events in the application.
 */
interface ILogger
