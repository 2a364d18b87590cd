package com.dralaro.symbolablibrary.interfaces

import app.install.LanguageManager
import com.dralaro.symbolablibrary.models.Persistence
import com.dralaro.symbolablibrary.models.UserAccountModel
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.ui.views.Server
import com.dralaro.symbolablibrary.utils.EventListener

/**
 * App-wide services and state that the shared library reads from the host application.
 */
interface IApplication
{
    val persistence: Persistence

    var networkClient: NetworkClient

    val userAccountModel: UserAccountModel

    // The observer hub: notifications are posted to the observers registered under their key.
    val eventListener: EventListener

    val server: Server

    val language: LanguageManager
}
