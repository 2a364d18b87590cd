package app

import com.dralaro.symbolablibrary.interfaces.IApplication

/**
 * The application as the app's classes reach it; ApplicationBase implements it.
 */
interface AppContextProvider : IApplication
