/*
 * Shows a mixed list of menu entries, choosing one of two row layouts from each item's class.
 * getItemViewType returns a layout resource id. onCreateViewHolder inflates that id directly, and
 * onBindViewHolder compares against it to pick the holder cast and binding branch. The checkout
 * rows share one selection key, selectedMethod, which decides each row's highlight:
 * changeSelectedMethod sets it and redraws the list, while a tap stores it without redrawing. Taps
 * on either kind of row go to the optional click listener with the bound position and item.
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
import com.garrotra.mobilepos.interface_package.RecyclerViewItemClickListener
import com.garrotra.mobilepos.model.CheckoutMenuItem
import com.garrotra.mobilepos.model.CustomMenuItem
import com.garrotra.mobilepos.utils.disableForOneSecond
import com.garrotra.mobilepos.utils.setSafeOnClickListener

import java.util.ArrayList

/**
 * Entries must be CustomMenuItem or CheckoutMenuItem; anything else is typed as the checkout
 * layout and then fails the CheckoutMenuItem cast when bound.
 */
class OrderOptionMenuAdapter(private val customMenuItems: ArrayList<Any>, private val itemClickListener: RecyclerViewItemClickListener?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Key of the chosen checkout action, matched against CheckoutMenuItem.key ignoring case; null
     * means nothing has been chosen through this adapter.
     */
    var selectedMethod: String? = null

    /**
     * Redraws every row because the previously highlighted row and the new one can be anywhere in
     * the list.
     */
    fun changeSelectedMethod(selectedMethod: String) {
        this.selectedMethod = selectedMethod
        notifyDataSetChanged()
    }

    /**
     * viewType is already a layout id, so both branches inflate it unchanged and differ only in
     * the holder that wraps the view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == R.layout.item_options) {
            val cardView: View = LayoutInflater.from(parent.context).inflate(
                viewType, parent,
                false
            )
            OptionViewHolder(cardView)
        } else {
            val cardView: View = LayoutInflater.from(parent.context).inflate(
                viewType, parent,
                false
            )
            CheckoutOptionHolder(cardView)
        }
    }

    override fun onBindViewHolder(mainHolder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == R.layout.item_options){
            val holder: OptionViewHolder = mainHolder as OptionViewHolder
            val item: CustomMenuItem = customMenuItems[position] as CustomMenuItem
            holder.tvOptionMenu.text = item.title
            // Rows are recycled, so the icon view's visibility is set in both directions; an icon
            // of 0 means no image.
            if (item.icon != 0) {
                holder.ivOptionMenu.setVisibility(View.VISIBLE)
                holder.ivOptionMenu.setImageResource(item.icon)
            } else {
                holder.ivOptionMenu.setVisibility(View.GONE)
            }
            if (item.icon != 0) holder.ivOptionMenu.setVisibility(View.VISIBLE)
            holder.clMain.setSafeOnClickListener {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, item)
                }
            }
        }else if (getItemViewType(position) == R.layout.item_checkout_action_menu){
            val holder: CheckoutOptionHolder = mainHolder as CheckoutOptionHolder
            val item: CheckoutMenuItem = customMenuItems[position] as CheckoutMenuItem
            holder.tvOptionMenu.text = item.title

            val context = holder.itemView.context

            if (item.icon != 0) {
                holder.ivOptionMenu.setVisibility(View.VISIBLE)
                holder.ivOptionMenu.setImageResource(item.icon)
            } else {
                holder.ivOptionMenu.setVisibility(View.GONE)
            }
            //First Load
            if (selectedMethod == null && !item.isSelected) {
                holder.clMain.background = ContextCompat.getDrawable(context, R.drawable.rounded_corner_6_filled_grey)
                holder.ivOptionMenu.setColorFilter(ContextCompat.getColor(context, R.color.white))
                holder.tvOptionMenu.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.white
                    )
                )
            }
            else if (selectedMethod != null && selectedMethod!!.equals(item.key, ignoreCase = true) || item.isSelected) {
                holder.clMain.background = ContextCompat.getDrawable(context, R.drawable.rounded_corner_6_filled_white)

                holder.ivOptionMenu.setColorFilter(ContextCompat.getColor(context, R.color.black))
                holder.tvOptionMenu.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.black
                    )
                )
            } else {
                holder.clMain.background = ContextCompat.getDrawable(context, R.drawable.rounded_corner_6_filled_grey)

                holder.ivOptionMenu.setColorFilter(ContextCompat.getColor(context, R.color.white))
                holder.tvOptionMenu.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.white
                    )
                )
            }
            if (item.icon != 0) holder.ivOptionMenu.setVisibility(View.VISIBLE)

            // The key is stored before the listener runs, but no rows are redrawn here; the new
            // highlight appears at the next bind, such as after changeSelectedMethod.
            holder.clMain.setSafeOnClickListener {
                if (it != null) {
                    disableForOneSecond(it)
                }
                selectedMethod = item.key
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, item)
                }
            }
        }
    }

    /**
     * Returning layout ids as view types keeps the two kinds of row in separate recycling pools.
     */
    override fun getItemViewType(position: Int): Int {
        val item: Any = customMenuItems[position]
        return if (item is CustomMenuItem) {
            R.layout.item_options
        } else {
            R.layout.item_checkout_action_menu
        }
    }

    class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val clMain: ConstraintLayout = itemView.findViewById(R.id.clMain)
        val tvOptionMenu: TextView = itemView.findViewById(R.id.tvOptionMenu)
        val ivOptionMenu: ImageView =itemView.findViewById<ImageView>(R.id.ivOptionMenu)
    }

    /**
     * Same fields as OptionViewHolder, but the clickable container is looked up as clAction in the
     * checkout layout.
     */
    class CheckoutOptionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val clMain: ConstraintLayout = itemView.findViewById(R.id.clAction)
        val tvOptionMenu: TextView = itemView.findViewById(R.id.tvOptionMenu)
        val ivOptionMenu: ImageView =itemView.findViewById<ImageView>(R.id.ivOptionMenu)
    }

    class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        Log.e("Type_option", "" + customMenuItems.size)
        return customMenuItems.size
    }
}
