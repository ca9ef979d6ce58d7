package com.garrotra.mobilepos.ui.base

import android.app.Application
import com.garrotra.mobilepos.data.MyPreferences
import com.garrotra.mobilepos.data.dao.AppDatabase
import com.garrotra.mobilepos.data.model.Addon
import com.garrotra.mobilepos.data.model.TableStatus
import com.garrotra.mobilepos.model.SiteSetting
import com.garrotra.mobilepos.model.UserPermission
import java.text.DecimalFormat

class MyApp : Application() {

    lateinit var myPreferences: MyPreferences

    private val database by lazy { AppDatabase(this) }

    override fun onCreate() {
        super.onCreate()
        ourInstance = this
        myPreferences = MyPreferences(this)
    }

    fun getAppDatabase(): AppDatabase = database

    fun findSetting(key: String): SiteSetting? = database.siteSettingsDao().find(key)

    /** The table status with this name, ignoring case. */
    fun findStatus(name: String): TableStatus? = database.tableStatusesDao().findByStatus(name)

    /** The unit price of an addon on an order of this type; addons carry one price for every type. */
    fun calculatedAddonPrice(orderTypeId: String, addon: Addon): Float = addon.price

    companion object {
        lateinit var ourInstance: MyApp
        var currencySymbol = "£"
        val df = DecimalFormat("0.00")
        /** The logged-in user's permissions; null until they are known. */
        var userPermission: UserPermission? = null
    }
}
