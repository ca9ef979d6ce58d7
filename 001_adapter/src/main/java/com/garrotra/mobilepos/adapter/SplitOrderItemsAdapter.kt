/*
 * Lists OrderItem rows for splitting an order, each showing the product name and its quantity.
 * Rows get a white card with black text normally, or a grey card with white text when
 * remainItemOnly is set. The list is held in products and can be swapped through updateItems,
 * which rebinds every row. Tapping a row hands its position and OrderItem to the required click
 * listener, and the adapter itself never changes the list.
 */
package com.garrotra.mobilepos.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.data.model.OrderItem
import com.garrotra.mobilepos.interface_package.RecyclerViewItemClickListener
import com.garrotra.mobilepos.utils.Validators

/**
 * remainItemOnly cannot be changed after construction, so every row of one adapter shares one
 * colour style.
 */
class SplitOrderItemsAdapter (
        orderItems: List<OrderItem>,
        private var remainItemOnly: Boolean,
        private val itemClickListener: RecyclerViewItemClickListener) : RecyclerView.Adapter<SplitOrderItemsAdapter.ViewHolder>() {

    /**
     * Starts as the constructor list and is replaced as a whole, not edited, by updateItems.
     */
    private var products: List<OrderItem> = orderItems

    /**
     * Looks up the name, quantity and container views once per inflated row, so binding only sets
     * their content.
     */
    class ViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvItemName: TextView = itemView.findViewById(R.id.tvSplitItemName)
        var tvPrice: TextView = itemView.findViewById(R.id.tvSplitItemPrice)
        var clSplitItem: ConstraintLayout = itemView.findViewById(R.id.clSplitItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_split_order_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val product = products[position]
        holder.tvItemName.text = product.product_name
        // Colours depend only on remainItemOnly and not on the item, and both branches set
        // background and both text colours so a recycled row keeps nothing from an earlier bind.
        if(!remainItemOnly){
            holder.clSplitItem.background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.rounded_corner_4_filled_white)
            holder.tvItemName.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.black))
            holder.tvPrice.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.black))
        }else{
            holder.clSplitItem.background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.rounded_corner_4_filled_grey)
            holder.tvItemName.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
            holder.tvPrice.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
        }
        // The view named for a price is given the item's quantity as text; for example, a quantity
        // of 3 shows "3".
        holder.tvPrice.text = product.quantity.toString()
        val builder = StringBuilder()
        val orderItemAddons = product.order_item_addons
        if (orderItemAddons != null) {
            if (orderItemAddons.size > 0) {
                for (addon in orderItemAddons) {
                    if (builder.isNotEmpty()) {
                        builder.append("\n")
                    }
                    builder.append(addon.addon_name)
                }
            }
        }
        val orderItemIngredients = product.order_item_ingredients
        if (orderItemIngredients != null) {
            if (orderItemIngredients.size > 0) {
                for (ingredient in orderItemIngredients) {
                    if (builder.isNotEmpty()) {
                        builder.append("\n")
                    }
                    if (ingredient.with) {
                        builder.append("Add ")
                    }
                    if (ingredient.without) {
                        builder.append("Remove ")
                    }
                    builder.append(ingredient.quantity).append(" ")
                    builder.append(ingredient.ingredient_name)
                }
            }
        }
        if (!Validators.isNullOrEmpty(product.special_instruction)) {
            if (builder.isNotEmpty()) {
                builder.append("\n")
            }
            builder.append(product.special_instruction)
        }
        // position is captured at bind time and passed to the listener together with the
        // OrderItem.
        holder.itemView.setOnClickListener {
            itemClickListener.onItemClick(position, product)
        }
    }

    override fun getItemCount(): Int {
        return products.size
    }

    /**
     * Replaces the list reference and redraws all rows, after which getItemCount reports the new
     * list's size.
     */
    fun updateItems(products: List<OrderItem>) {
        this.products = products
        notifyDataSetChanged()
    }

}
