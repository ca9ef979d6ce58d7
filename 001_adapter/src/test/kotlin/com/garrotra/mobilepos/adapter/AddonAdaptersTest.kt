/*
 * Checks ProductsAddonAdapter on two addon groups: how each group is labelled and opened, and how
 * plus and minus on a child addon change its quantity, the group's selected count and the
 * OrderItemAddon line kept on the group. The logged-in user is saved first because the test
 * expects that user's id on each new line.
 */
package com.garrotra.mobilepos.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.data.model.Addon
import com.garrotra.mobilepos.data.model.ProductAddon
import com.garrotra.mobilepos.model.User
import com.garrotra.mobilepos.ui.base.MyApp
import com.garrotra.mobilepos.utils.DINE_IN
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddonAdaptersTest {

    @Test
    fun addonGroupsAddAndRemoveAddonsUpToTheirMaximum() {
        MyApp.ourInstance.myPreferences.saveLoggedInUser(User("u7", "sam", "Sam"))
        val ketchup = Addon("k", "Ketchup", 0.5f)
        val mayo = Addon("m", "Mayo", 0.7f, top_color = "#FFEB3B", bottom_color = "#000000")
        // Sauces needs at least one addon and allows two, so it is labelled Required with Max. 2;
        // Extras, with min 0, is labelled Optional and starts closed.
        val sauces = ProductAddon(Addon("s", "Sauces", children = mutableListOf(ketchup, mayo)), min_quantity = 1, max_quantity = 2)
        val extras = ProductAddon(Addon("e", "Extras", children = mutableListOf(Addon("c", "Cheese", 1f))), max_quantity = 3)
        val activity = activity()
        val list = show(ProductsAddonAdapter(activity, arrayListOf(sauces, extras), DINE_IN, null, null), activity)
        val grid = { position: Int -> list.row(position).findViewById<RecyclerView>(R.id.rvSubAddons) }
        assertEquals(listOf("Sauces (Required)", "Extras (Optional)"), (0..1).map { list.row(it).text(R.id.tvAddonName) })
        assertEquals("Max. 2", list.row(0).text(R.id.tvMax))
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), (0..1).map { list.row(it).shown(R.id.tvMax) })
        assertEquals(listOf(View.VISIBLE, View.GONE), (0..1).map { list.row(it).shown(R.id.rvSubAddons) })
        assertEquals(listOf("Ketchup", "£0.50", "0"), listOf(R.id.tvProductName, R.id.tvProductPrice, R.id.tvProductTotal).map { grid(0).row(0).text(it) })
        assertEquals(View.GONE, grid(0).row(0).shown(R.id.ivMinus))
        // Mayo's bottom_color #000000 is expected as its name's text colour, as fully opaque
        // black.
        assertEquals(0xFF000000.toInt(), grid(0).row(1).textColor(R.id.tvProductName))

        val tap = { position: Int, id: Int ->
            grid(0).row(position).findViewById<View>(id).performClick()
            list.relayout()
        }
        tap(0, R.id.ivPlus)
        assertEquals(color(R.color.lavender), grid(0).row(0).findViewById<androidx.cardview.widget.CardView>(R.id.clCategory).cardBackgroundColor.defaultColor)
        assertEquals(View.VISIBLE, grid(0).row(0).shown(R.id.ivMinus))
        tap(0, R.id.ivPlus)
        assertEquals(2, ketchup.quantity)
        val line = sauces.selectedOrderItemAddon.single()
        assertEquals(listOf("k", "Ketchup", "u7"), listOf(line.addon_id, line.addon_name, line.updater_id))
        // Two taps at 0.5 each: the line holds quantity 2 and total 1.0, so the total is quantity
        // times price.
        assertEquals(listOf(2f, 1f), listOf(line.quantity.toFloat(), line.total))
        // the group is full: it closes and the next group opens
        assertEquals(listOf(View.GONE, View.VISIBLE), (0..1).map { list.row(it).shown(R.id.rvSubAddons) })

        assertTrue(ketchup.selected)
        // Tapping the group name opens Sauces again so that its children can be tapped.
        list.row(0).findViewById<View>(R.id.tvAddonName).performClick()
        list.relayout()
        tap(1, R.id.ivPlus)
        // The toast is expected to name the group's max_quantity of 2.
        assertEquals("You can select maximum 2 addons", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(0, 2), listOf(mayo.quantity, sauces.selectedQuantity))
        // a full group refuses more but keeps what is chosen selected
        tap(0, R.id.ivPlus)
        assertEquals(listOf(true, false), listOf(ketchup.selected, mayo.selected))

        // Each minus takes one off, 2 to 1 to 0; at 0 the addon is unselected and its line is
        // removed from the group.
        tap(0, R.id.ivMinus)
        tap(0, R.id.ivMinus)
        assertEquals(listOf(0, 0), listOf(ketchup.quantity, sauces.selectedQuantity))
        assertFalse(ketchup.selected)
        assertEquals(0, sauces.selectedOrderItemAddon.size)
    }
}
