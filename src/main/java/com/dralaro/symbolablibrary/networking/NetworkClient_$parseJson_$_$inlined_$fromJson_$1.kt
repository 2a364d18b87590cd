/*
 * It gives Gson the nested INetworkClient.StepsMetadata type through the argument that TypeToken
 * captures.
 */
package com.dralaro.symbolablibrary.networking

import com.google.gson.reflect.TypeToken

class `NetworkClient$parseJson$$inlined$fromJson$1` : TypeToken<INetworkClient.StepsMetadata>()
