/*
 * It supplies MobileSubscriptionInfo to Gson as the deserialization target through the TypeToken
 * superclass.
 */
package com.dralaro.symbolablibrary.networking

import com.google.gson.reflect.TypeToken

class `NetworkClient$validateServerSideSubscription$1$doInBackground$$inlined$fromJson$1` : TypeToken<MobileSubscriptionInfo>()
