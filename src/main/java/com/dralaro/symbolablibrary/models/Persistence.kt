package com.dralaro.symbolablibrary.models

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatDelegate
import com.dralaro.symbolablibrary.models.IPersistence.Companion.USER_WEB_SUBSCRIBED
import java.util.Date

/**
 * The app's settings and account state, kept in one SharedPreferences file. Every instance reads
 * and writes the same file, so instances built from different contexts agree.
 */
class Persistence(context: Context) : IPersistence {
    /**
     * Every instance opens this same file, so values written through one are seen by all.
     */
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Returns default when the key is unset, and null when no default is passed.
     */
    fun getStringPreference(key: String, default: String? = null): String? =
        preferences.getString(key, default)

    /** A null value removes the key. */
    fun setStringPreference(key: String, value: String?) =
        preferences.edit().putString(key, value).apply()

    /**
     * Returns default when the key is unset.
     */
    fun getBooleanPreference(key: String, default: Boolean): Boolean =
        preferences.getBoolean(key, default)

    /**
     * apply() updates memory at once and writes the file in the background, so a crash right after
     * may lose the write.
     */
    fun setBooleanPreference(key: String, value: Boolean) =
        preferences.edit().putBoolean(key, value).apply()

    fun getLongPreference(key: String, default: Long): Long = preferences.getLong(key, default)

    /**
     * Takes value before key, the reverse of the other setters.
     */
    fun setLongPreference(value: Long, key: String) = preferences.edit().putLong(key, value).apply()

    /** Dates are stored as epoch milliseconds; null when the key is unset. */
    fun getDatePreference(key: String): Date? =
        if (preferences.contains(key)) Date(preferences.getLong(key, 0L)) else null

    /** A null date removes the key. */
    fun setDatePreference(key: String, value: Date?) {
        // Removing and putting through one editor leaves the key either unset or at the new time.
        val editor = preferences.edit()
        if (value == null) editor.remove(key) else editor.putLong(key, value.time)
        editor.apply()
    }

    /** An AppCompatDelegate night mode; the system's choice until the user picks one. */
    fun getUserThemePreference(): Int =
        preferences.getInt("userTheme", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    /**
     * theme should be an AppCompatDelegate MODE_NIGHT_ value, because it is stored without any
     * check.
     */
    fun setUserThemePreference(theme: Int) = preferences.edit().putInt("userTheme", theme).apply()

    /** The supported language last resolved from the device language. */
    fun getLanguage(): String? = getStringPreference("latestSupportedLanguage")

    fun setLanguage(language: String) = setStringPreference("latestSupportedLanguage", language)

    /**
     * Stored as loginType.toString(), so reading it back depends on that string staying the same.
     */
    fun setLoginType(loginType: IUserAccountModel.LoginType) =
        setStringPreference("loginType", loginType.toString())

    /** True when a one-time store purchase of the app is stored. */
    override val isConnected: Boolean
        get() = !getStringPreference("app_purchased_token").isNullOrEmpty()

    /**
     * False until the key has been written.
     */
    override val isWebSubscribed: Boolean
        get() = getBooleanPreference(USER_WEB_SUBSCRIBED, false)

    /** True when a Google Play subscription's purchase token is stored. */
    fun hasMobileSubscription(): Boolean =
        !getStringPreference("googlePlayPurchaseToken").isNullOrEmpty()

    /**
     * Setting null removes the stored email.
     */
    var userEmail: String?
        get() = getStringPreference("userEmail")
        set(value) = setStringPreference("userEmail", value)

    /** First and last name joined by a space, or null when neither is stored. */
    val userName: String?
        get() = listOfNotNull(getStringPreference("firstName"), getStringPreference("lastName"))
            .filter { it.isNotBlank() }
            .joinToString(" ")
            .ifEmpty { null }

    /** Whether the account has a password, set once an email and password are added. */
    var isEmailChanged: Boolean
        get() = getBooleanPreference("userHasPassword", false)
        set(value) = setBooleanPreference("userHasPassword", value)

    /** Only an account with a password can change its email. */
    fun isEmailChangeable(): Boolean = isEmailChanged

    val logoutToken: String?
        get() = getStringPreference("logoutToken")

    /**
     * 0 until a rate prompt has been requested, so any real version code is greater.
     */
    val lastRatePromptRequestVersionCode: Long
        get() = getLongPreference("lastRatePromptRequestVersionCode", 0L)

    companion object {
        // Renaming this loses every stored setting, because existing installs keep the old file.
        private const val PREFERENCES_NAME = "DralaroPreferences"

        // Volatile so a thread sees an instance set by another thread.
        @Volatile
        private var instance: Persistence? = null

        // Keeps the application context, so the singleton holds no Activity.
        fun getInstance(context: Context): Persistence =
            instance ?: Persistence(context.applicationContext).also { instance = it }
    }
}
