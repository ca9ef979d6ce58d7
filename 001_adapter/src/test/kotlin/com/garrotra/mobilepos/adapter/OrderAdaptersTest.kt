/*
 * Checks the order-screen adapters: split groups, tables, kitchen items and copies, option menus,
 * order cards and cart rows. Each test shows an adapter, reads texts, colours, drawables and
 * visibility off its rows, then taps and reads them again. Several tests bind one holder to two
 * positions by hand, to check that a recycled row resets what the previous item set. The @After
 * hook clears MyApp.userPermission so that a permission set in one test can't reach another.
 */
package com.garrotra.mobilepos.adapter

import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.data.model.Order
import com.garrotra.mobilepos.data.model.OrderItem
import com.garrotra.mobilepos.data.model.OrderItemAddon
import com.garrotra.mobilepos.data.model.OrderSplit
import com.garrotra.mobilepos.data.model.OrderStatuses
import com.garrotra.mobilepos.data.model.Table
import com.garrotra.mobilepos.data.model.TableStatus
import com.garrotra.mobilepos.model.CheckoutMenuItem
import com.garrotra.mobilepos.model.CustomMenuItem
import com.garrotra.mobilepos.model.Header
import com.garrotra.mobilepos.model.Permission
import com.garrotra.mobilepos.model.PermissionActions
import com.garrotra.mobilepos.model.UserPermission
import com.garrotra.mobilepos.ui.base.MyApp
import com.garrotra.mobilepos.utils.COLLECTION
import com.garrotra.mobilepos.utils.DELIVERY
import com.garrotra.mobilepos.utils.DINE_IN
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrderAdaptersTest {
    /**
     * Collects every (position, item) pair the plain click callbacks report; JUnit builds a new
     * test instance for each test method, so the list starts empty in each.
     */
    private val taps = mutableListOf<Pair<Int, Any>>()

    private fun View.image(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    @After
    fun noPermission() {
        MyApp.userPermission = null
    }

    @Test
    fun splitGroupsColourPaidAndSelectedGroupsAndRemoveFromThirdOn() {
        // Group 1 is paid in full (10 of 10), Group 2 is part paid and selected, and Group 3 is
        // unpaid: they are expected green, white and grey, so selection shows as white and full
        // payment as green.
        val splits = arrayListOf(OrderSplit(1, "Group 1", 10f, 10f), OrderSplit(2, "Group 2", 10f, 4f, selected = true), OrderSplit(3, "Group 3", 8f))
        val list = show(SplitGroupAdapter(splits, true) { position, data -> taps += position to data })
        assertEquals(
            listOf(R.drawable.rounded_corner_6_filled_green, R.drawable.rounded_corner_6_filled_white, R.drawable.rounded_corner_6_filled_grey),
            (0..2).map { list.row(it).backgroundRes(R.id.rbTitle) }
        )
        // Only the third group onwards can be removed, so the first two hide the remove icon.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), (0..2).map { list.row(it).shown(R.id.ivRemoveGroup) })

        // Two taps on the same title are expected to be reported only once.
        list.tap(2, R.id.rbTitle)
        list.tap(2, R.id.rbTitle)
        assertEquals(listOf(2 to splits[2]), taps)
        // Selecting Group 3 moves the white background to it and turns Group 2 grey, since Group 2
        // is only part paid.
        assertEquals(R.drawable.rounded_corner_6_filled_white, list.row(2).backgroundRes(R.id.rbTitle))
        assertEquals(R.drawable.rounded_corner_6_filled_grey, list.row(1).backgroundRes(R.id.rbTitle))

        val removed = splits[2]
        // Removing reports the group with its old position and leaves two items in the adapter.
        list.tap(2, R.id.ivRemoveGroup)
        assertEquals(2 to removed, taps.last())
        assertEquals(2, list.adapter!!.itemCount)
    }

    @Test
    fun tableListShowsStatusesAndSelectsByClickMode() {
        // Status names come from the app database; rows are stored only for ids 2 and 3, and
        // tables with status ids 1 and 9 are expected to show Vacant.
        val statuses = MyApp.ourInstance.getAppDatabase().tableStatusesDao()
        statuses.insert(TableStatus("2", "Taking Order"))
        statuses.insert(TableStatus("3", "Order Taken"))
        val tables = listOf(Table("t1", "1", "1"), Table("t2", "2", "2"), Table("t3", "3", "3", locked = true), Table("t4", "4", "9"))
        val picked = mutableListOf<Table>()
        val adapter = TableListAdapter(tables, isFromNewOrder = true) { picked += it }
        val list = show(adapter)
        assertEquals(listOf("Vacant", "Taking Order", "Order Taken", "Vacant"), (0..3).map { list.row(it).text(R.id.tvStatus) })
        assertEquals(color(R.color.grey), list.row(0).tint(R.id.constMain))
        assertEquals(color(R.color.cyan), list.row(1).tint(R.id.constMain))

        // In new-order mode, a tap on the table that is taking an order is expected to be ignored,
        // while the vacant table is picked and turns white with black text.
        list.tap(1)
        list.tap(0)
        assertEquals(listOf(tables[0]), picked)
        assertEquals(color(R.color.white), list.row(0).tint(R.id.constMain))
        assertEquals(color(R.color.black), list.row(0).textColor(R.id.tvTableName))

        // With isClickAllOrders, the locked table 3 is reported too, but selectedTableId is
        // expected to stay t1 for it and to become t4 for the vacant table with the unknown
        // status.
        adapter.isFromNewOrder = false
        adapter.isClickAllOrders = true
        list.tap(2)
        assertEquals(listOf(tables[0], tables[2]), picked)
        assertEquals("t1", adapter.selectedTableId)
        list.tap(3)
        assertEquals("t4", adapter.selectedTableId)
    }

    @Test
    fun kitchenItemsShowBlockHeadersWhenTheBlockChanges() {
        // Block ids A and a differ only in case; Salad's header is expected hidden, so the block
        // comparison ignores case.
        val items = mutableListOf(
            OrderItem("Soup of the day", "Soup", quantity = 2, block_id = "A", block_name = "Starters", addonNameTemp = "Bread", ingredientNameTemp = "No salt"),
            OrderItem("Salad", "null", block_id = "a", block_name = "Starters", i_kitchen_ready = true, special_instruction = "Dressing aside"),
            OrderItem("Steak", block_id = "B", block_name = "Mains")
        )
        val list = show(KitchenDisplayItemListAdapter(items) {})
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), (0..2).map { list.row(it).shown(R.id.constPrintBlockName) })
        assertEquals("Mains", list.row(2).text(R.id.txtBlockBName))
        assertEquals("2x", list.row(0).text(R.id.txtItemQuantity))
        // Salad's short name is the text "null", so the full product name is expected instead.
        assertEquals(listOf("Soup", "Salad"), (0..1).map { list.row(it).text(R.id.txtItemName) })
        assertEquals("BreadNo salt", list.row(0).text(R.id.txtAddonQuantity))
        assertEquals(View.GONE, list.row(1).shown(R.id.constAddon))
        assertEquals("Instruction:- Dressing aside", list.row(1).text(R.id.txtInst))
        assertEquals(listOf(View.GONE, View.VISIBLE), (0..1).map { list.row(it).shown(R.id.imgDone) })

        // rows bound out of order and recycled still compare with the position before them
        val adapter = list.adapter as KitchenDisplayItemListAdapter
        // Binding position 2 and then 1 to one new holder: Steak shows its header against Salad,
        // and Salad still hides its header against Soup.
        val holder = adapter.createViewHolder(list, 0)
        adapter.bindViewHolder(holder, 2)
        assertEquals(View.VISIBLE, holder.itemView.shown(R.id.constPrintBlockName))
        adapter.bindViewHolder(holder, 1)
        assertEquals(View.GONE, holder.itemView.shown(R.id.constPrintBlockName))
    }

    @Test
    fun optionMenuShowsOptionsAndCheckoutActionsWithTheSelectedOneWhite() {
        // Mixing CustomMenuItem and CheckoutMenuItem makes the adapter choose a layout per row;
        // getItemViewType is expected to return the layout id itself.
        val items = arrayListOf<Any>(
            CustomMenuItem("Print", R.drawable.icon_smslink),
            CheckoutMenuItem("Cash", R.drawable.icon_currency, "cash"),
            CheckoutMenuItem("Card", 0, "card", isSelected = true)
        )
        val adapter = OrderOptionMenuAdapter(items) { position, data -> taps += position to data }
        val list = show(adapter)
        assertEquals(R.layout.item_options, adapter.getItemViewType(0))
        assertEquals("Print", list.row(0).text(R.id.tvOptionMenu))
        assertEquals(R.drawable.icon_smslink, list.row(0).image(R.id.ivOptionMenu))
        assertEquals(R.drawable.rounded_corner_6_filled_grey, list.row(1).backgroundRes(R.id.clAction))
        assertEquals(R.drawable.rounded_corner_6_filled_white, list.row(2).backgroundRes(R.id.clAction))

        // Both taps are reported; tapping Cash makes "cash" the selectedMethod, and its action is
        // then disabled.
        list.tap(1, R.id.clAction)
        list.tap(0, R.id.clMain)
        assertEquals(listOf(1 to items[1], 0 to items[0]), taps)
        assertEquals("cash", adapter.selectedMethod)
        assertFalse(list.row(1).findViewById<View>(R.id.clAction).isEnabled)
        // changeSelectedMethod("CASH") is expected to match the key cash regardless of case and
        // mark the Cash row white with black text.
        adapter.changeSelectedMethod("CASH")
        list.relayout()
        assertEquals(R.drawable.rounded_corner_6_filled_white, list.row(1).backgroundRes(R.id.clAction))
        assertEquals(color(R.color.black), list.row(1).textColor(R.id.tvOptionMenu))
    }

    @Test
    fun kitchenCopiesShowOrdersWithStatusColoursFromTheAppDatabase() {
        val dao = MyApp.ourInstance.getAppDatabase().orderStatuesDao()
        // Status colours come from order_statuses; Pending is stored with a valid hex colour and
        // Ready with text that can't be parsed.
        dao.insert(OrderStatuses("Pending", "#FF0000"))
        dao.insert(OrderStatuses("Ready", "not a colour"))
        // The status is lowercase "pending", yet it is expected to take Pending's red tint, so the
        // lookup ignores case.
        val dineIn = Order(7, order_type = "Dine In", order_type_id = DINE_IN, order_status = "pending", table_number = "T1", customer_name = "Al",
            comment = "No salt", order_items = mutableListOf(OrderItem("Soup"), OrderItem("Bread")))
        val takeaway = Order(8, order_type = "Collection", order_type_id = COLLECTION, order_status = "Ready", order_items = mutableListOf())
        // The Header between the orders is a total row; its text 12 is expected back as that row's
        // item id.
        val adapter = EposOrdersKitchenCopyAdapter(arrayListOf(dineIn, Header("12"), takeaway), false, { position, data -> taps += position to data }, { _, _ -> })
        val list = show(adapter)
        val card = list.row(0)
        assertEquals(0xFFFF0000.toInt(), card.tint(R.id.cartStatus))
        // For dine in, the customer field shows the table number, and the comment is shown after
        // an "Instruction:-" prefix.
        assertEquals(listOf("Dine In", "pending", "T1", "Instruction:- No salt"), listOf(R.id.txtOrderType, R.id.txtOrderStatus, R.id.txtCustomerName, R.id.txtInst).map { card.text(it) })
        assertEquals(2, card.findViewById<RecyclerView>(R.id.rvProductList).adapter!!.itemCount)
        // an unparseable status colour leaves the card's own tint
        assertEquals(list.row(1).tint(R.id.cartStatus), list.row(2).tint(R.id.cartStatus))
        // The collection order has no customer name, so that field is hidden but keeps its space;
        // it has no comment either, so the instruction is gone.
        assertEquals(View.INVISIBLE, list.row(2).shown(R.id.txtCustomerName))
        assertEquals(View.GONE, list.row(2).shown(R.id.txtInst))
        assertEquals(12L, adapter.getItemId(1))
        list.tap(2)
        assertEquals(listOf(2 to takeaway), taps)

        // an order without a status, bound to a recycled card, replaces all of the old order
        val noStatus = Order(9, order_type = "Delivery", order_type_id = DELIVERY, order_items = mutableListOf())
        // Binding the order with no status after the dine-in order must reset the tint, type and
        // status text, and the card's click must report the new order.
        adapter.notifyDataChange(arrayListOf(dineIn, noStatus))
        val holder = adapter.createViewHolder(list, 0)
        val ownTint = holder.itemView.tint(R.id.cartStatus)
        adapter.bindViewHolder(holder, 0)
        adapter.bindViewHolder(holder, 1)
        assertEquals(ownTint, holder.itemView.tint(R.id.cartStatus))
        assertEquals(listOf("Delivery", ""), listOf(R.id.txtOrderType, R.id.txtOrderStatus).map { holder.itemView.text(it) })
        holder.itemView.performClick()
        assertEquals(1 to noStatus, taps.last())

        // pay-bill is read at construction: a permission without it can't build the adapter
        MyApp.userPermission = UserPermission(Permission(PermissionActions(true)))
        EposOrdersKitchenCopyAdapter(arrayListOf(), true, { _, _ -> }, { _, _ -> })
        MyApp.userPermission = UserPermission(null)
        assertTrue(runCatching { EposOrdersKitchenCopyAdapter(arrayListOf(), true, { _, _ -> }, { _, _ -> }) }.exceptionOrNull() is NullPointerException)
    }

    @Test
    fun orderCardsShowEachOrderTypeWithItsColourIconAndLabels() {
        // The order type decides colour and icon: dine in is lavender with a table icon,
        // collection peach, delivery yellow with a scooter, and the unknown type id 9 gets the
        // takeaway icon and the label Waiting.
        val orders = arrayListOf(
            Order(order_type = "Dine In", order_type_id = DINE_IN, table_number = "T2", order_status = "Order Taken", total = 20f),
            Order(11, order_type = "Collection", order_type_id = COLLECTION, order_status = "Preparing", total = 12.5f),
            Order(12, id = "A-12", order_type = "Delivery", order_type_id = DELIVERY, total = 30f),
            Order(13, order_type = "Phone", order_type_id = "9", display_order_id = "W-3", customer_name = "Di")
        )
        val tapped = mutableListOf<Order>()
        val activity = activity()
        val list = show(OrderAdapter(activity, orders) { tapped += it }, activity)
        val cardColour = { position: Int -> list.row(position).findViewById<CardView>(R.id.cardView).cardBackgroundColor.defaultColor }
        assertEquals(listOf(color(R.color.lavender), color(R.color.peach), color(R.color.mustered_yellow)), (0..2).map(cardColour))
        assertEquals(listOf(R.drawable.table_icon_, R.drawable.takeaway_icon, R.drawable.scooter, R.drawable.takeaway_icon), (0..3).map { list.row(it).image(R.id.image) })
        // Dine in shows the table number as its name, then its status, and the number line joins
        // type and total with two decimals.
        assertEquals(listOf("T2", "Order Taken", "Dine In:- 20.00"), listOf(R.id.tvName, R.id.tvOrdeType, R.id.tvNumber).map { list.row(0).text(it) })
        assertEquals(listOf("Collection", "Preparing", "Collection:- 12.50"), listOf(R.id.tvName, R.id.tvOrdeType, R.id.tvNumber).map { list.row(1).text(it) })
        // A delivery shows "Order" plus its id and hides the name field while keeping its space.
        assertEquals("Order A-12", list.row(2).text(R.id.tvOrdeType))
        assertEquals(View.INVISIBLE, list.row(2).shown(R.id.tvName))
        assertEquals(listOf("Waiting", "W-3", "Di"), listOf(R.id.tvOrdeType, R.id.tvNumber, R.id.tvName).map { list.row(3).text(it) })
        list.tap(2)
        assertEquals(listOf(orders[2]), tapped)

        // a card recycled from a delivery without a name shows the collection's name
        val adapter = list.adapter as OrderAdapter
        val holder = adapter.createViewHolder(list, 0)
        adapter.bindViewHolder(holder, 2)
        adapter.bindViewHolder(holder, 1)
        assertEquals(View.VISIBLE, holder.itemView.shown(R.id.tvName))
    }

    @Test
    fun cartRowsChangeQuantityDeleteAtOneAndHideDeletedItems() {
        val events = mutableListOf<Triple<Int, String, Any>>()
        val deleted = mutableListOf<Pair<Int, Any>>()
        val addons = (1..4).map { OrderItemAddon(addon_name = "Extra $it", price = 0.5f) }.toMutableList()
        val items = arrayListOf(OrderItem("Burger", price = 8f, quantity = 2, order_item_addons = addons), OrderItem("Cola", price = 2f), OrderItem("Old", i_delete = true))
        val activity = activity()
        // The third argument reports tagged events, the fourth deletions and the fifth plain row
        // taps, each caught in its own list.
        val adapter = OrderItemsAdapter(activity, items, { position, tag, data -> events += Triple(position, tag, data) }, { position, data -> deleted += position to data }, { position, data -> taps += position to data })
        val list = show(adapter, activity)
        assertEquals(listOf("Burger", "£8.00", "2"), listOf(R.id.tvCartProductName, R.id.tvCartProductPrice, R.id.tvCartQty).map { list.row(0).text(it) })
        assertEquals(R.layout.item_cart_product_empty, adapter.getItemViewType(2))
        // The item with quantity 2 shows a minus icon and the one with quantity 1 a delete icon,
        // on the same button.
        assertEquals(listOf(R.drawable.icon_minus, R.drawable.icon_delete_cart), (0..1).map { list.row(it).image(R.id.ivCartMinus) })

        // Plus raises Burger from 2 to 3 in place and reports quantity_modified_add; View more
        // reports view; a tap on the product row goes to the plain tap callback.
        list.tap(0, R.id.ivCartPlus)
        list.tap(0, R.id.tvCartViewMore)
        list.tap(0, R.id.clProduct)
        assertEquals(3, items[0].quantity)
        assertEquals(listOf(Triple(0, "quantity_modified_add", items[0]), Triple(0, "view", items[0])), events)
        assertEquals(listOf(0 to items[0]), taps)

        val cola = items[1]
        // Minus at quantity 1 deletes: Cola is reported and taken out of items, the list the
        // adapter shares with the test.
        list.tap(1, R.id.ivCartMinus)
        assertEquals(listOf(1 to cola), deleted)
        assertEquals(listOf("Burger", "Old"), items.map { it.product_name })

        // items[1] is now Old, marked i_delete, so its name is expected struck through.
        val rightDisplay = show(OrderItemsAdapter(arrayListOf<Any>(items[1], OrderItem("Split", _order_split_id = 1)), true, null, null, null))
        assertTrue(rightDisplay.row(0).findViewById<TextView>(R.id.tvCartProductName).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        // deleted items and items of a split can't change quantity
        assertEquals(listOf(View.GONE, View.GONE), (0..1).map { rightDisplay.row(it).shown(R.id.ivCartPlus) })
    }
}
