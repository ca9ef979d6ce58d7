/*
 * Lists the extra charges on an order, each as a name and an amount prefixed with currencySymbol,
 * and lets a charge be removed by tapping its name. Removal is offered only when the charge's
 * isDisplayRemoveButton is set and the adapter has isFromCartPage true. The tap passes the charge
 * name to onRemoveClicked; the adapter itself never changes charges.
 */
package com.garrotra.mobilepos.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.model.OrderCharges
import com.garrotra.mobilepos.utils.currencySymbol
import com.garrotra.mobilepos.utils.toNonNullString

/**
 * isFromCartPage is read only while binding, so a change affects rows only after they are rebound.
 */
class OrderChargesAdapter(
    private val charges: ArrayList<OrderCharges>,
    var isFromCartPage: Boolean = false,
    var onRemoveClicked: (String) -> Unit
) :
    RecyclerView.Adapter<OrderChargesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_charges, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val charges = charges[position]
        holder.tvChargeName.text = charges.chargeName
        // The amount is inserted in its own string form, with no formatting applied here.
        holder.tvChargeAmount.text =
            "${currencySymbol}${charges.amount}"

        if (charges.isDisplayRemoveButton && isFromCartPage) {
            holder.tvChargeName.setOnClickListener {
                // Sends the name, not the position, so the receiver has to find the charge by
                // name, and two charges sharing a name cannot be told apart.
                onRemoveClicked.invoke(charges.chargeName.toNonNullString())
            }
            holder.tvChargeName.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.baseline_close_24,
                0,
                0,
                0
            )
        } else {
            // Clears the close icon and the remove tap, because a recycled row may have been bound
            // earlier to a removable charge.
            holder.tvChargeName.setOnClickListener(null)
            holder.tvChargeName.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                0,
                0
            )
        }
    }

    override fun getItemCount(): Int {
        return charges.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvChargeName: TextView = itemView.findViewById(R.id.tvChargeName)
        val tvChargeAmount: TextView = itemView.findViewById(R.id.tvChargeAmount)
    }
}
