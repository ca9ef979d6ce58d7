/*
 * Lists the payments recorded against an order, one row each with method name, amount and an
 * optional reference line. updateListAndNotify replaces the list reference as a whole. Each bind
 * reads the payment at its position and sets the name text, reference, colours and amount.
 * fromEposOrder changes only how the method name is worded.
 */
package com.garrotra.mobilepos.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.data.model.OrderPayment
import com.garrotra.mobilepos.ui.base.MyApp
import com.garrotra.mobilepos.utils.toNonNullString
import com.garrotra.mobilepos.utils.Validators

import java.util.ArrayList

class OrderPaymentsAdapter(private var orderPayments: ArrayList<OrderPayment>, private val fromEposOrder: Boolean) :
    RecyclerView.Adapter<OrderPaymentsAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: TextView = itemView.findViewById(R.id.tvName)
        var tvAmount: TextView = itemView.findViewById(R.id.tvAmount)
        var tvInfo: TextView = itemView.findViewById(R.id.tvInfo)
    }

    /**
     * Keeps the given list reference instead of copying it, then redraws every row.
     */
    fun updateListAndNotify(orderPayments: ArrayList<OrderPayment>) {
        this.orderPayments = orderPayments
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_order_payment, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val context = holder.itemView.context
            val orderPayment = orderPayments[position]

            // When fromEposOrder is true the name reads as a phrase, e.g. a method named "Cash"
            // shows "Paid via Cash"; otherwise the bare method name is shown.
            if (fromEposOrder){
                holder.tvName.text = "Paid via ${orderPayment.payment_method_name}"
            } else {
                holder.tvName.text = orderPayment.payment_method_name
            }


            // A cheque number takes precedence over a card number; with neither, the reference
            // line is hidden so a recycled row does not show an old value.
            if (!Validators.isNullOrEmpty(orderPayment.cheque_number)){
                holder.tvInfo.text = orderPayment.cheque_number
                holder.tvInfo.visibility = View.VISIBLE
            } else if (!Validators.isNullOrEmpty(orderPayment.cc_number)){
                holder.tvInfo.text = orderPayment.cc_number
                holder.tvInfo.visibility = View.VISIBLE
            } else {
                holder.tvInfo.visibility = View.GONE
            }

            // Names containing discount or voucher in any case are drawn in the reject colour,
            // e.g. "Gift Voucher" lowercases to "gift voucher" and matches; every other method is
            // green.
            if (toNonNullString(orderPayment.payment_method_name).lowercase().contains("discount")) {
                holder.tvName.setTextColor(ContextCompat.getColor(context,R.color.dialog_title_reject))
                holder.tvAmount.setTextColor(ContextCompat.getColor(context,R.color.dialog_title_reject))
            }else if (toNonNullString(orderPayment.payment_method_name).lowercase().contains("voucher")) {
                holder.tvName.setTextColor(ContextCompat.getColor(context,R.color.dialog_title_reject))
                holder.tvAmount.setTextColor(ContextCompat.getColor(context,R.color.dialog_title_reject))

            } else {
                holder.tvName.setTextColor(ContextCompat.getColor(context,R.color.chip_green_color))
                holder.tvAmount.setTextColor(ContextCompat.getColor(context,R.color.chip_green_color))
            }
            // The amount text is the app-wide currency symbol followed by the amount formatted
            // with MyApp.df.
            holder.tvAmount.text =
                MyApp.currencySymbol + MyApp.df.format(orderPayment.amount)
        } catch (e: Exception) {
            // Any failure while binding is only printed, so a row can be left with just the fields
            // set before the failure.
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return orderPayments.size
    }
}
