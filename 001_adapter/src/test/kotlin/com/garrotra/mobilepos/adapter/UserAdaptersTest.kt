/*
 * Robolectric tests for the navigation drawer, the user list and the customer auto-complete
 * adapter. The drawer and list tests tap rows and pin the callback arguments, the highlight
 * drawables and tints, and how the switches write preferences or report to a second callback. The
 * customer test runs the adapter's filter across the loopers. It checks that matching by name or
 * mobile happens only once the customer_search_setting row reads "Yes" in the app database.
 * Preferences and the database come from MyApp.ourInstance, so values written in one step are what
 * later steps read back.
 */
package com.garrotra.mobilepos.adapter

import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import androidx.appcompat.widget.SwitchCompat
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.data.model.Customer
import com.garrotra.mobilepos.model.SiteSetting
import com.garrotra.mobilepos.model.User
import com.garrotra.mobilepos.ui.base.MyApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UserAdaptersTest {
    private val taps = mutableListOf<Pair<Int, Any>>()
    /**
     * Only the second user has i_loggin set, and only its switchUser row starts checked.
     */
    private val users = arrayListOf(User("1", "Reports", "reports"), User("2", "Caller ID", "USB", i_loggin = true))

    private fun View.switch(id: Int) = findViewById<SwitchCompat>(id)

    @Test
    fun navigationDrawerSavesTheCallerIdSwitchAndHighlightsTheTappedRow() {
        val preferences = MyApp.ourInstance.myPreferences
        val list = show(NavigationDrawerAdapter(users, false) { position, data -> taps += position to data })
        assertEquals("Caller ID", list.row(1).text(R.id.tvSideDashboard))
        assertEquals(View.GONE, list.row(0).shown(R.id.switchCallerId))
        assertEquals(View.VISIBLE, list.row(1).shown(R.id.switchCallerId))
        // With false passed to the adapter, the caller-id switch starts unchecked.
        assertFalse(list.row(1).switch(R.id.switchCallerId).isChecked)

        // Checking the switch saves true at once. Tapping the row then flips the saved value back
        // to false and reports (1, user).
        list.row(1).switch(R.id.switchCallerId).isChecked = true
        assertTrue(preferences.callerIdEnableStatus)
        list.tap(1)
        assertFalse(preferences.callerIdEnableStatus)
        assertEquals(listOf(1 to users[1]), taps)
        // Only the tapped row gets the grey rounded background, and the other rows have no
        // background at all.
        assertEquals(R.drawable.rounded_corner_4_filled_grey, list.row(1).backgroundRes(R.id.constMain))
        assertEquals(null, list.row(0).findViewById<View>(R.id.constMain).background)

        preferences.saveCallerIdEnableStatus(true)
        // With true passed and true saved, a new adapter shows the switch checked, and it accepts
        // a null callback.
        assertTrue(show(NavigationDrawerAdapter(users, true, null)).row(1).switch(R.id.switchCallerId).isChecked)
    }

    @Test
    fun userListSelectsTappedUsersIgnoresQuickRepeatsAndReportsLoginSwitches() {
        val switched = mutableListOf<Pair<Int, Any>>()
        val adapter = UserListAdapter(users, "auto", { position, data -> taps += position to data }, { position, data -> switched += position to data })
        val list = show(adapter)
        // The user cell shows only the first letter of the name, so "Reports" gives "R".
        assertEquals("R", list.row(0).text(R.id.tvUser))
        assertEquals("Caller ID", list.row(1).text(R.id.tvRestaurant))
        assertTrue(list.row(1).switch(R.id.switchUser).isChecked)
        assertEquals(color(R.color.dark_gray), list.row(0).tint(R.id.clUserList))

        // Two seconds pass first, then two taps come back to back. Only the first is reported, so
        // a tap that follows another too quickly is dropped.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        list.tap(0)
        list.tap(1)
        assertEquals(listOf(0 to users[0]), taps)
        assertEquals(color(R.color.lavender), list.row(0).tint(R.id.clUserList))
        // After two more seconds a tap counts again. It hits the logged-in user, which in auto
        // mode clears selectedUsername and row 0's lavender tint.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        list.tap(1)
        // a logged-in user in auto mode clears the selection
        assertEquals("", adapter.selectedUsername)
        assertEquals(color(R.color.dark_gray), list.row(0).tint(R.id.clUserList))

        val switch = list.row(0).switch(R.id.switchUser)
        // The click is made with the switch pressed, as a touch would leave it. It reports (0,
        // user) to the second callback and leaves the switch unchecked.
        switch.isPressed = true
        switch.performClick()
        assertEquals(listOf(0 to users[0]), switched)
        assertFalse(switch.isChecked)
        // In manual mode the switch is hidden, and an empty name gives an empty initial.
        val manual = show(UserListAdapter(listOf(User("9", "")), "manual", { _, _ -> }, { _, _ -> })).row(0)
        assertEquals(View.GONE, manual.shown(R.id.switchUser))
        assertEquals("", manual.text(R.id.tvUser))
    }

    @Test
    fun customerSuggestionsMatchNameOrMobileOnlyWithTheSearchSetting() {
        val customers = mutableListOf(Customer("Ana Lopez", "07123"), Customer("Ben", null), Customer("Cara", "0799"))
        val activity = activity()
        val off = CustomerAutoSuggestAdapter(activity, ArrayList(customers))
        // Without the setting the filter narrows nothing, and all three customers remain.
        filter(off, "ben")
        assertEquals(3, off.count)

        MyApp.ourInstance.getAppDatabase().siteSettingsDao().insert(SiteSetting("customer_search_setting", "Yes"))
        val adapter = CustomerAutoSuggestAdapter(activity, ArrayList(customers))
        val field = AutoCompleteTextView(activity)
        field.setAdapter(adapter)
        val parent = android.widget.FrameLayout(activity)
        // Matching ignores case, and a row shows the name with the mobile in brackets. The text
        // put into the field is the name alone.
        filter(adapter, "ANA")
        assertEquals(listOf("Ana Lopez (07123)"), (0 until adapter.count).map { adapter.getView(it, null, parent).text(R.id.tvCustomer) })
        assertEquals("Ana Lopez", adapter.filter.convertResultToString(customers[0]))
        filter(adapter, "079")
        assertEquals(listOf(customers[2]), adapter.items)
        // Ben has no mobile, so his row shows just the name, with no brackets.
        filter(adapter, "ben")
        assertEquals("Ben", adapter.getView(0, null, parent).text(R.id.tvCustomer))

        // a new list is what the field counts and picks from
        adapter.updateData(ArrayList(customers))
        assertEquals(3, adapter.count)
        filter(adapter, "079")
        assertEquals(listOf(customers[2]), (0 until adapter.count).map { adapter.getItem(it) })
    }

    /**
     * Filter.filter works on a background thread and posts its results to the main looper. Every
     * looper is idled, then the main one once more, before counts are read.
     */
    private fun filter(adapter: CustomerAutoSuggestAdapter, text: String) {
        adapter.filter.filter(text)
        ShadowLooper.getAllLoopers().forEach { shadowOf(it).idle() }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
