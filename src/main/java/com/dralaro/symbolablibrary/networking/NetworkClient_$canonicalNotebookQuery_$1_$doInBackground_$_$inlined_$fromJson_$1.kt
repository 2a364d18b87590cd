/*
 * Subclassing TypeToken records CanonicalQueryResult as a runtime type that Gson can deserialize
 * into.
 */
package com.dralaro.symbolablibrary.networking

import app.networking.client.support.CanonicalQueryResult
import com.google.gson.reflect.TypeToken

class `NetworkClient$canonicalNotebookQuery$1$doInBackground$$inlined$fromJson$1` : TypeToken<CanonicalQueryResult>()
