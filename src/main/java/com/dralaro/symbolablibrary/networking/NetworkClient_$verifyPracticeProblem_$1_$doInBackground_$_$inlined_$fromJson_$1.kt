/*
 * It captures VerificationResult in the TypeToken supertype so Gson can deserialize JSON into it.
 */
package com.dralaro.symbolablibrary.networking

import com.google.gson.reflect.TypeToken
import com.dralaro.symbolablibrary.models.userdata.VerificationResult

class `NetworkClient$verifyPracticeProblem$1$doInBackground$$inlined$fromJson$1` : TypeToken<VerificationResult>()
