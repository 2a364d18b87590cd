/*
 * Gson gets the UserQuizData target type from this class's TypeToken superclass.
 */
package com.dralaro.symbolablibrary.networking

import com.google.gson.reflect.TypeToken
import com.dralaro.symbolablibrary.models.userdata.UserQuizData

class `NetworkClient$finishQuiz$1$doInBackground$$inlined$fromJson$1` : TypeToken<UserQuizData>()
