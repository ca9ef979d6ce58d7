/*
 * Shows each simple list adapter in a RecyclerView through the shared show helper and checks the
 * texts, colours, icons and taps of its rows. Two tests also bind one view holder to two positions
 * by hand, to check that a recycled row drops what its previous item set.
 */
package com.garrotra.mobilepos.adapter

import android.view.View
import android.widget.TextView
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.data.model.Message
import com.garrotra.mobilepos.data.model.OrderItem
import com.garrotra.mobilepos.data.model.OrderItemAddon
import com.garrotra.mobilepos.data.model.OrderItemIngredient
import com.garrotra.mobilepos.data.model.OrderPayment
import com.garrotra.mobilepos.model.OrderCharges
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ListAdaptersTest {

    @Test
    fun messageAdapterListsSenderAndText() {
        val adapter = MessageAdapter(listOf(Message("Kitchen", "Table 4 ready"), Message("Bar", "Out of lime")))
        val list = show(adapter)
        assertEquals("Kitchen", list.row(0).text(R.id.tvSenderName))
        assertEquals("Out of lime", list.row(1).text(R.id.tvMessage))

        // notifyList is expected to replace the whole list, so after a relayout only one row is
        // left.
        adapter.notifyList(listOf(Message("Till", "Float counted")))
        list.relayout()
        assertEquals(1, list.childCount)
        assertEquals("Float counted", list.row(0).text(R.id.tvMessage))
    }

    @Test
    fun orderChargesAreRemovableOnlyOnTheCartPageWhenFlagged() {
        val removed = mutableListOf<String>()
        val charges = arrayListOf(OrderCharges("Service", 2.5f, true), OrderCharges("Bag", 0.1f))
        // The second argument true marks the cart page; the lambda collects the name of each
        // charge whose remove is tapped.
        val list = show(OrderChargesAdapter(charges, true) { removed += it })
        // 2.5 is shown as £2.5, without the fixed two decimals of the payment rows.
        assertEquals("£2.5", list.row(0).text(R.id.tvChargeAmount))
        // A left compound drawable is the remove button; it appears only on the charge flagged
        // isDisplayRemoveButton.
        assertNotNull(list.row(0).findViewById<TextView>(R.id.tvChargeName).compoundDrawables[0])
        assertNull(list.row(1).findViewById<TextView>(R.id.tvChargeName).compoundDrawables[0])
        list.tap(0, R.id.tvChargeName)
        list.tap(1, R.id.tvChargeName)
        assertEquals(listOf("Service"), removed)
        // a row recycled from a removable charge no longer removes on tap
        val adapter = list.adapter as OrderChargesAdapter
        // Binding position 0 and then 1 to one holder imitates recycling: the Bag row must not
        // keep Service's click listener.
        val holder = adapter.createViewHolder(list, 0)
        adapter.bindViewHolder(holder, 0)
        adapter.bindViewHolder(holder, 1)
        holder.tvChargeName.performClick()
        assertEquals(listOf("Service"), removed)

        // With false, the same removable charge neither shows the icon nor reports a tap, so
        // removed keeps its single entry.
        val outsideCart = show(OrderChargesAdapter(charges, false) { removed += it })
        outsideCart.tap(0, R.id.tvChargeName)
        assertNull(outsideCart.row(0).findViewById<TextView>(R.id.tvChargeName).compoundDrawables[0])
        assertEquals(1, removed.size)
    }

    @Test
    fun orderPaymentsShowMethodAmountInfoAndDiscountColour() {
        // Payments are expected to read "Paid via" plus the method when the second argument is
        // true, and the bare name when it is false.
        val list = show(
            OrderPaymentsAdapter(
                arrayListOf(
                    OrderPayment("Cash", amount = 10f),
                    OrderPayment("Staff Discount", amount = 1.5f),
                    OrderPayment("Card", cheque_number = "CHQ-7", cc_number = "4242", amount = 3f)
                ),
                true
            )
        )
        assertEquals("Paid via Cash", list.row(0).text(R.id.tvName))
        assertEquals("£10.00", list.row(0).text(R.id.tvAmount))
        assertEquals(View.GONE, list.row(0).shown(R.id.tvInfo))
        assertEquals(color(R.color.chip_green_color), list.row(0).textColor(R.id.tvAmount))
        // The method named as a discount is expected in the reject colour, unlike the green amount
        // of the cash row.
        assertEquals(color(R.color.dialog_title_reject), list.row(1).textColor(R.id.tvName))
        assertEquals("CHQ-7", list.row(2).text(R.id.tvInfo))
        assertEquals("Card", show(OrderPaymentsAdapter(arrayListOf(OrderPayment("Card")), false)).row(0).text(R.id.tvName))
    }

    @Test
    fun splitOrderItemsShowNameQuantityAndReportTaps() {
        val items = listOf(OrderItem("Burger", quantity = 2), OrderItem("Fries"))
        val taps = mutableListOf<Pair<Int, Any>>()
        val list = show(SplitOrderItemsAdapter(items, false) { position, data -> taps += position to data })
        assertEquals("Burger", list.row(0).text(R.id.tvSplitItemName))
        // This field shows the quantity, 2, not a price.
        assertEquals("2", list.row(0).text(R.id.tvSplitItemPrice))
        assertEquals(R.drawable.rounded_corner_4_filled_white, list.row(0).backgroundRes(R.id.clSplitItem))
        assertEquals(color(R.color.black), list.row(1).textColor(R.id.tvSplitItemName))
        list.tap(1)
        assertEquals(listOf(1 to items[1]), taps)

        // With true, rows use the grey background and white text instead of white with black.
        val remaining = show(SplitOrderItemsAdapter(items, true) { _, _ -> })
        assertEquals(R.drawable.rounded_corner_4_filled_grey, remaining.row(0).backgroundRes(R.id.clSplitItem))
        assertEquals(color(R.color.white), remaining.row(0).textColor(R.id.tvSplitItemPrice))
    }

    @Test
    fun orderHistoryItemsListAddonsIngredientsAndInstruction() {
        // Expected detail text: each addon with its price, then the ingredient as "Extra" with its
        // quantity and total, then the instruction with its price, one per line; £9.00 is the unit
        // price, not multiplied by quantity 2.
        val item = OrderItem(
            "Pizza", price = 9f, quantity = 2,
            order_item_addons = mutableListOf(OrderItemAddon(addon_name = "Olives", price = 1f), OrderItemAddon(addon_name = "Ham", price = 2f)),
            order_item_ingredients = mutableListOf(OrderItemIngredient("Cheese", with = true, quantity = 2, total = 1.2f)),
            special_instruction = "Well done", instruction_price = 0.5f
        )
        val list = show(OrderHistoryItemsAdapter(listOf(item, OrderItem("Water", price = 1f))))
        assertEquals("£9.00", list.row(0).text(R.id.tvCartProductPrice))
        assertEquals(
            "Olives: £1.00\nHam: £2.00\nExtra 2 Cheese: £1.20\nWell done: £0.50",
            list.row(0).text(R.id.tvCartProductAddon)
        )
        assertEquals(View.VISIBLE, list.row(0).shown(R.id.tvCartViewMore))
        assertEquals(View.GONE, list.row(0).shown(R.id.ivCartPlus))
        // Water has no addons, ingredients or instruction, so its detail text and View more are
        // hidden.
        assertEquals(View.GONE, list.row(1).shown(R.id.tvCartProductAddon))
        assertEquals(View.GONE, list.row(1).shown(R.id.tvCartViewMore))
    }
}
