/*
 * It keeps the full List<SubjectSearchResponse> type despite erasure, so Gson builds typed
 * elements rather than maps.
 */
package com.dralaro.symbolablibrary.networking

import com.google.gson.reflect.TypeToken

class `NetworkClient$searchSubjects$1$doInBackground$$inlined$fromJson$1` : TypeToken<List<SubjectSearchResponse>>()
