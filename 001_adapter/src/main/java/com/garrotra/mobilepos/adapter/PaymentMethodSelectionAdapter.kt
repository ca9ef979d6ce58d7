/*
 * Shows selectable payment methods and tracks one chosen method id, highlighting its row and
 * restyling the others. The first bind of position 0 while nothing is chosen makes that method the
 * default. A tap changes the choice, redraws all rows and then reports the method to the optional
 * listener. The card method, id "cc", has its own icon and tint rules whenever it is either the
 * row or the choice, and ids "1" and "3" get fixed icons after styling.
 */
package com.garrotra.mobilepos.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.data.model.PaymentMethod
import com.garrotra.mobilepos.interface_package.RecyclerViewItemClickListener

import java.util.ArrayList

class PaymentMethodSelectionAdapter(
    private var customMenuItems: ArrayList<Any>,
    private val itemClickListener: RecyclerViewItemClickListener?
) :
    RecyclerView.Adapter<PaymentMethodSelectionAdapter.ViewHolder>() {

    /**
     * Survives notifyPaymentMethodList, so a choice made earlier stays in effect for a new list.
     */
    private var selectedMethod: String? = null

    fun notifyPaymentMethodList(customMenuItems: ArrayList<Any>) {
        this.customMenuItems = customMenuItems
        Log.e("customMenuItems", "customMenuItems "+customMenuItems.size)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_order_payment_method_selection, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val paymentMethod = customMenuItems[position]
        // Entries of any other type are left unbound.
        if (paymentMethod is PaymentMethod) {
            val context = holder.itemView.context

            // Default selection: with nothing chosen, binding the first row stores its id.
            if (position == 0 && selectedMethod == null){
                selectedMethod=paymentMethod.id
            }

            if (selectedMethod != null){

                //Card - White
                if (paymentMethod.id == "cc" || selectedMethod.equals("cc", ignoreCase = true)){

                    if (paymentMethod.id == "cc" && selectedMethod.equals("cc", ignoreCase = true)){
                        holder.cvMain.background = ContextCompat.getDrawable(context, R.drawable.rounded_corner_6_filled_white)
                        holder.ivMenu.colorFilter = null
                        holder.ivMenu.setImageResource(R.drawable.ic_credit_card_selected)
                    } else {
                        holder.cvMain.background = ContextCompat.getDrawable(context, R.drawable.rounded_corner_6_outlined_white)

                        if (paymentMethod.id == "cc"){
                            holder.ivMenu.colorFilter =null
                        } else
                            holder.ivMenu.setColorFilter(ContextCompat.getColor(context, R.color.white))

                        holder.ivMenu.setImageResource(R.drawable.ic_credit_card)
                    }
                } else if (selectedMethod.equals(paymentMethod.id, ignoreCase = true)){
                    //Other Selected - White
                    holder.cvMain.background = ContextCompat.getDrawable(context, R.drawable.rounded_corner_6_filled_white)
                    holder.ivMenu.setColorFilter(ContextCompat.getColor(context, R.color.black))
                } else {
                    //Other - White default
                    holder.cvMain.background = ContextCompat.getDrawable(context, R.drawable.rounded_corner_6_outlined_white)
                    holder.ivMenu.setColorFilter(ContextCompat.getColor(context, R.color.white))
                }
            } else {
                // Reached only while no method id has been stored yet.
                if (paymentMethod.id == "cc"){
                    holder.ivMenu.colorFilter = null
                    holder.ivMenu.setImageResource(R.drawable.ic_credit_card)
                } else {
                    //Nothing selected - outlined white
                    holder.cvMain.background = ContextCompat.getDrawable(context, R.drawable.rounded_corner_6_outlined_white)
                    holder.ivMenu.setColorFilter(ContextCompat.getColor(context, R.color.white))
                }
            }


            holder.tvMenu.text = paymentMethod.name

            // Applied after the styling above, so these icons replace any icon set there,
            // including the card icon given to other rows while the card is chosen.
            if (paymentMethod.id.equals("1", ignoreCase = true)){
                holder.ivMenu.setImageResource(R.drawable.icon_currency)
            } else if (paymentMethod.id == "3") {
                holder.ivMenu.setImageResource(R.drawable.icon_smslink)

            }

            // The selection is stored and all rows are redrawn before the listener is told, so the
            // redraw for the new highlight is already requested when the listener runs.
            holder.cvMain.setOnClickListener(View.OnClickListener {
                selectedMethod =paymentMethod.id
                notifyDataSetChanged()
                itemClickListener?.onItemClick(position, paymentMethod)
            })
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var cvMain: ConstraintLayout = itemView.findViewById(R.id.clPaymentItem)
        var ivMenu: ImageView =itemView.findViewById(R.id.ivPaymentImg)
        var tvMenu: TextView = itemView.findViewById(R.id.tvPaymentName)
    }

    override fun getItemCount(): Int {
        return customMenuItems.size
    }
}
