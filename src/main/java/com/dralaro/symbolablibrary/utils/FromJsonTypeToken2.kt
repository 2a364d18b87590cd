/*
 * Subclasses Gson's TypeToken with Any, capturing Object as its type argument.
 */
package com.dralaro.symbolablibrary.utils

import com.google.gson.reflect.TypeToken

class FromJsonTypeToken2 : TypeToken<Any>() {}
