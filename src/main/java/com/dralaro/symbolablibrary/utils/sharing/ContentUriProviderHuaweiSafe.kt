/*
 * Declares an empty singleton object with no state or behavior of its own.
 */
package com.dralaro.symbolablibrary.utils.sharing

object ContentUriProviderHuaweiSafe
