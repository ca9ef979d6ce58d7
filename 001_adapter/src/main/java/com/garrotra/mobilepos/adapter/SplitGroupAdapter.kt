/*
 * Shows each OrderSplit as a radio-styled group button in a RecyclerView and tracks one selected
 * split by its _id in selectedSplitId. Binding colours each button by payment status first, then
 * by selection. Selection is the matching _id when selectedSplitId is nonzero, and otherwise the
 * split's own selected flag. Tapping a button stores its _id, redraws the whole list and reports
 * the position and split to the listener. Tapping the remove icon reports to the same listener and
 * then deletes that entry from the list.
 */
package com.garrotra.mobilepos.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.data.model.OrderSplit
import com.garrotra.mobilepos.interface_package.RecyclerViewItemClickListener
import com.garrotra.mobilepos.utils.CommonFunctions

/**
 * orderSplits holds the caller's ArrayList reference, not a copy, so removeAt here also shrinks
 * the caller's list.
 */
class SplitGroupAdapter (
        private var orderSplits: ArrayList<OrderSplit>,
        private var canRemoveItem: Boolean,
        private val recyclerviewItemClickListener: RecyclerViewItemClickListener?
) : RecyclerView.Adapter<SplitGroupAdapter.ViewHolder>() {

    /**
     * A value of 0 means no split has been chosen by tap, so onBindViewHolder falls back to each
     * split's selected flag.
     */
    var selectedSplitId = 0
    private var checkedRadio: RadioButton? = null

    inner class ViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rbTitle: RadioButton = itemView.findViewById(R.id.rbTitle)
        val ivRemoveGroup: ImageView = itemView.findViewById(R.id.ivRemoveGroup)
    }

    /**
     * Clears both selection sources, the id and every selected flag, then rebinds so every unpaid
     * group draws grey.
     */
    fun changeSelectedSplit() {
        selectedSplitId = 0
        for (i in orderSplits.indices) {
            orderSplits[i].selected = false
        }
        notifyDataSetChanged()
    }

    /**
     * Clears only the id and does not notify, so each split's selected flag decides highlighting
     * from the next bind onward.
     */
    fun changeSelectedSpliTo0() {
        selectedSplitId = 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_split_group, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val orderSplit = orderSplits[position]
        holder.rbTitle.isChecked = selectedSplitId == orderSplit._id
        holder.rbTitle.text = orderSplit.group_name
        Log.e("orderPaymentStatus", "orderPaymentStatus " + orderSplit.total + " paid_amount " +orderSplit.paid_amount + " " + orderSplit.group_name)
        // Payment status outranks selection: a split for which orderPaymentStatus returns 1 stays
        // green with white text even when it is selected.
        if (CommonFunctions.orderPaymentStatus(orderSplit.total, orderSplit.paid_amount) == 1) {
            holder.rbTitle.background = ContextCompat.getDrawable(holder.ivRemoveGroup.context,
                    R.drawable.rounded_corner_6_filled_green)
            holder.rbTitle.setTextColor(ContextCompat.getColor(holder.ivRemoveGroup.context,
                    R.color.white))
        } else {
            // For example, with selectedSplitId 0, a split whose selected flag is true draws
            // white; with selectedSplitId 5, only the split with _id 5 draws white, whatever the
            // flags say.
            if ((selectedSplitId != 0 && selectedSplitId == orderSplit._id) ||
                    (selectedSplitId == 0 && orderSplit.selected)) {
                holder.rbTitle.background = ContextCompat.getDrawable(holder.ivRemoveGroup.context,
                        R.drawable.rounded_corner_6_filled_white)
                holder.rbTitle.setTextColor(ContextCompat.getColor(holder.ivRemoveGroup.context, R.color.black))
            } else {
                holder.rbTitle.background = ContextCompat.getDrawable(holder.ivRemoveGroup.context,
                        R.drawable.rounded_corner_6_filled_grey)
                holder.rbTitle.setTextColor(ContextCompat.getColor(holder.ivRemoveGroup.context, R.color.white))
            }
        }
        // A repeat tap on the current split does nothing; any other tap rebinds the whole list so
        // the previously white button returns to grey.
        holder.rbTitle.setOnClickListener {
            if (selectedSplitId != orderSplit._id) {
                selectedSplitId = orderSplit._id
                if (checkedRadio != null) {
                    checkedRadio!!.isChecked = false
                }
                checkedRadio = holder.rbTitle
                notifyDataSetChanged()
                recyclerviewItemClickListener?.onItemClick(position, orderSplit)
            }
        }
        // Positions 0 and 1 never show the remove icon, even when removal is allowed.
        if (canRemoveItem && position > 1) {
            holder.ivRemoveGroup.visibility = View.VISIBLE
        } else {
            holder.ivRemoveGroup.visibility = View.GONE
        }
        // The listener runs before removal, so it still sees the split at its current list
        // position.
        holder.ivRemoveGroup.setOnClickListener {
            recyclerviewItemClickListener?.onItemClick(position, orderSplit)

            orderSplits.removeAt(position)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return orderSplits.size
    }

}
