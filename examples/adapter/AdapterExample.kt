/*
 * Builds a bare Activity under Robolectric, gives OrderAdapter two orders and a click callback,
 * prints the item count and three text views per position, then taps the second position.
 */
package com.garrotra.mobilepos.adapter

import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.data.model.Order
import com.garrotra.mobilepos.utils.DELIVERY
import com.garrotra.mobilepos.utils.DINE_IN
import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** MyApp started from the manifest, OrderAdapter in a RecyclerView: prints what each card shows. */
@RunWith(RobolectricTestRunner::class)
class AdapterExample {
    @Test
    fun showOrders() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The two orders carry different type ids, DINE_IN with a table number and DELIVERY with a
        // customer name, so both order types go through the adapter.
        val orders = arrayListOf(
            Order(order_type = "Dine In", order_type_id = DINE_IN, table_number = "T4", order_status = "Order Taken", total = 23.5f),
            Order(id = "1042", order_type = "Delivery", order_type_id = DELIVERY, customer_name = "Ana", total = 12f)
        )
        val list = show(OrderAdapter(activity, orders) { println("tapped ${it.id}") })
        println("${activity.application.javaClass.simpleName} started; ${list.adapter!!.itemCount} order cards:")
        for (position in orders.indices) {
            val card = list.row(position)
            // Views are read by id in a fixed order and joined with a bar, giving one printed line
            // per position.
            println(listOf(R.id.tvName, R.id.tvOrdeType, R.id.tvNumber).joinToString(" | ") { card.text(it) })
        }
        // The callback prints the id of the order it receives, which is 1042 for position 1.
        list.tap(1)
    }
}
