/*
 * Shows each order as a card in a RecyclerView list, tinting the card by its order_type text and
 * filling its icon, name, status and amount by its order_type_id. The adapter reads straight from
 * the list it was given or last passed to updateList, so onBindViewHolder and getItemCount always
 * work on the same list. Binding runs in two passes: first the card colour from order_type, then,
 * only if order_type has text, a when on order_type_id that sets each view's text and visibility.
 * A tap on a card hands the bound Order to onItemClicked.
 */
package com.garrotra.mobilepos.adapter

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.data.model.Order
import com.garrotra.mobilepos.utils.COLLECTION
import com.garrotra.mobilepos.utils.DELIVERY
import com.garrotra.mobilepos.utils.DINE_IN
import com.garrotra.mobilepos.utils.WAITING
import com.garrotra.mobilepos.utils.format2Digit
import com.garrotra.mobilepos.utils.setSafeOnClickListener
import com.garrotra.mobilepos.utils.toNonNullString
import com.garrotra.mobilepos.utils.Validators

/**
 * onItemClicked is a var and the click listener reads the property at tap time, so swapping it
 * after construction changes what every later tap calls.
 */
class OrderAdapter(
    private val activity: Activity,
    referredLists: ArrayList<Order>,
    var onItemClicked: (Order) -> Unit
) :
    RecyclerView.Adapter<OrderAdapter.ViewHolder>() {
    /**
     * Holds the caller's list itself, not a copy, so changes the caller makes to it show up on the
     * next bind; RecyclerView still has to be notified when its size or contents change.
     */
    private var orderList = referredLists

    /**
     * Swaps in the new list and redraws every row; notifyDataSetChanged gives no per-item
     * animation but keeps getItemCount and binding in step with the new list.
     */
    fun updateList(orderList: ArrayList<Order>) {
        this.orderList = orderList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_orders, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val order = orderList[position]
        Log.e("onBindViewHolder ", "orderList " + order.order_type)
        // Set on every bind, replacing the listener left by the row's previous order, so a tap
        // always reports the order currently shown.
        holder.itemView.setSafeOnClickListener {
            onItemClicked(order)
        }
        // The colour is chosen by the order_type text, matched without regard to case; for example
        // "Delivery" gives mustered_yellow and "TAKEAWAY" gives peach, while "dine in" only
        // matches with its space.
        if (order.order_type.equals("delivery", ignoreCase = true)) {
            holder.cardView.setCardBackgroundColor(
                ContextCompat.getColor(
                    activity,
                    R.color.mustered_yellow
                )
            )
        } else if (order.order_type.equals(
                "takeaway",
                ignoreCase = true
            ) || order.order_type.equals("collection", ignoreCase = true)) {
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.peach))
        } else if (order.order_type.equals("dine in", ignoreCase = true)) {
            holder.cardView.setCardBackgroundColor(
                ContextCompat.getColor(
                    activity,
                    R.color.lavender
                )
            )
        } else {
            // Any other type gets the card's own white, not the colour of a recycled card.
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.white))
        }

        // The layout step runs only when order_type has text, and it then branches on
        // order_type_id, not on the text matched above, so colour and layout come from two
        // different fields.
        if (order.order_type.toNonNullString() != "") {
            val context = holder.cardView.context
            when (order.order_type_id) {
                DINE_IN -> {
                    holder.image.setImageResource(R.drawable.table_icon_)
                    holder.tvName.visibility = View.VISIBLE
                    holder.tvTakeawayType.visibility = View.GONE
                    holder.tvType.visibility = View.VISIBLE
                    holder.tvName.text = order.table_number
                    holder.tvType.text = order.order_status
                    // The amount line reads as the dine_in string, then ":- ", then total passed
                    // through format2Digit.
                    holder.tvNumber.text = context.getString(R.string.dine_in) + ":- " + format2Digit(
                        order.total
                    )
                }
                WAITING, COLLECTION -> {
                    holder.tvName.visibility = View.VISIBLE
                    // Uses customer_name when it has a value, otherwise falls back to the
                    // order_type text as the shown name.
                    if (Validators.isNullOrEmpty(order.customer_name)) {
                        holder.tvName.text = order.order_type
                    } else {
                        holder.tvName.text = order.customer_name
                    }
                    holder.tvTakeawayType.text = context.getString(R.string.takeaway) + ":-"
                    holder.tvType.visibility = View.GONE
                    holder.tvTakeawayType.visibility = View.GONE
                    if (order.display_order_id.toNonNullString() != "") {
                        holder.tvType.text = "Order " + order.display_order_id
                    } else if (order.id.toNonNullString() == "") {
                        holder.tvType.text = "Order " + order._id
                    } else {
                        holder.tvType.text = "Order " + order.id
                    }
                    holder.tvNumber.text =
                        order.order_type + ":- " + format2Digit(order.total)
                    holder.image.setImageResource(R.drawable.takeaway_icon)
                    holder.tvType.visibility = View.VISIBLE
                    holder.tvType.text = order.order_status.toString()
                }
                DELIVERY -> {
                    holder.tvTakeawayType.text = context.getString(R.string.delivery) + ":-"
                    holder.tvType.text = order.order_status.toString()
                    // Picks the order label: display_order_id when it has text; otherwise _id when
                    // id is empty, else id. For example, an empty display_order_id and id "57"
                    // give "Order 57". This replaces the status set just above.
                    if (order.display_order_id.toNonNullString() != "") {
                        holder.tvType.text = "Order " + order.display_order_id
                    } else if (order.id.toNonNullString() == "") {
                        holder.tvType.text = "Order " + order._id
                    } else {
                        holder.tvType.text = "Order " + order.id
                    }
                    holder.tvTakeawayType.visibility = View.GONE
                    holder.tvType.visibility = View.VISIBLE
                    holder.tvNumber.text =
                        order.order_type + ":- " + format2Digit(order.total)
                    // INVISIBLE, not GONE, keeps the name's space in the card when there is no
                    // customer name.
                    if (order.customer_name.toNonNullString() == "") {
                        holder.tvName.visibility = View.INVISIBLE
                    } else {
                        holder.tvName.visibility = View.VISIBLE
                        holder.tvName.text = order.customer_name
                    }
                    holder.image.setImageResource(R.drawable.scooter)
                }
                else -> {
                    // Any other order_type_id shows the waiting string as the type and puts the
                    // order id, chosen in the same order as for delivery, in tvNumber in place of
                    // the amount.
                    holder.tvType.text = context.getString(R.string.waiting)
                    if (order.display_order_id.toNonNullString() != "") {
                        holder.tvNumber.text = order.display_order_id.toString()
                    } else if (order.id.toNonNullString() == "") {
                        holder.tvNumber.text = order._id.toString()
                    } else {
                        holder.tvNumber.text = "" + order.id
                    }
                    holder.tvTakeawayType.visibility = View.GONE
                    holder.tvType.visibility = View.VISIBLE
                    // Here a missing name uses GONE, which collapses the name's space, unlike the
                    // delivery case.
                    if (order.customer_name.toNonNullString() == "") {
                        holder.tvName.visibility = View.GONE
                    } else {
                        holder.tvName.visibility = View.VISIBLE
                        holder.tvName.text = order.customer_name
                    }
                    holder.image.setImageResource(R.drawable.takeaway_icon)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return orderList.size
    }

    /**
     * Looks up each child view once when the row is inflated, so later binds reuse them instead of
     * searching the view tree.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView
        val tvType: TextView
        val tvTakeawayType: TextView
        val tvNumber: TextView
        val image: ImageView
        val cardView: CardView

        init {
            tvName = itemView.findViewById(R.id.tvName)
            tvType = itemView.findViewById(R.id.tvOrdeType)
            tvTakeawayType = itemView.findViewById(R.id.tvTakeawayType)
            tvNumber = itemView.findViewById(R.id.tvNumber)
            image = itemView.findViewById(R.id.image)
            cardView = itemView.findViewById(R.id.cardView)
        }
    }
}
