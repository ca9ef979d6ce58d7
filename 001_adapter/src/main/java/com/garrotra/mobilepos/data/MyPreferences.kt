/*
 * Keeps the caller-ID switch and the logged-in user in one private SharedPreferences file, one key
 * per value. saveLoggedInUser writes four keys in a single edit, and getLoggedInUser reads the
 * same four back, giving null texts and false for any key never written.
 */
package com.garrotra.mobilepos.data

import android.content.Context
import com.garrotra.mobilepos.model.User

/** The app's settings on this device, in SharedPreferences. */
class MyPreferences(context: Context) {
    private val preferences = context.getSharedPreferences("mobilepos", Context.MODE_PRIVATE)

    val callerIdEnableStatus: Boolean
        get() = preferences.getBoolean(CALLER_ID_ENABLED, false)

    fun saveCallerIdEnableStatus(enabled: Boolean) {
        // apply() updates the in-memory copy at once and writes to disk later, so a read right
        // after a save already sees the new value.
        preferences.edit().putBoolean(CALLER_ID_ENABLED, enabled).apply()
    }

    fun saveLoggedInUser(user: User) {
        preferences.edit()
            .putString(USER_ID, user.id)
            .putString(USER_USERNAME, user.username)
            .putString(USER_NAME, user.name)
            .putBoolean(USER_LOGGED_IN, user.i_loggin)
            .apply()
    }

    /** The user saved at login; a user with no id before anyone logged in. */
    fun getLoggedInUser(): User = User(
        preferences.getString(USER_ID, null),
        preferences.getString(USER_USERNAME, null),
        preferences.getString(USER_NAME, null),
        preferences.getBoolean(USER_LOGGED_IN, false)
    )

    private companion object {
        const val CALLER_ID_ENABLED = "caller_id_enabled"
        const val USER_ID = "user_id"
        const val USER_USERNAME = "user_username"
        const val USER_NAME = "user_name"
        const val USER_LOGGED_IN = "user_logged_in"
    }
}
