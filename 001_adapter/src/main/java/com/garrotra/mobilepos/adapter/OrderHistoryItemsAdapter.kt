/*
 * Shows the items of a past order in a RecyclerView. Each row gets the product name, price,
 * quantity and a multi-line summary of its add-ons, ingredient changes and special instruction.
 * getItemViewType returns a layout resource id, which onCreateViewHolder inflates directly and
 * wraps in ViewHolder or EmptyViewHolder. onBindViewHolder fills in only product rows. All of them
 * read the shared orderItem list, which updateListAndNotify replaces whole.
 */
package com.garrotra.mobilepos.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.data.model.OrderItem
import com.garrotra.mobilepos.utils.currencySymbol
import com.garrotra.mobilepos.utils.Validators
import com.garrotra.mobilepos.utils.df

/**
 * orderItem is read on every bind and count, so it should only be swapped through
 * updateListAndNotify so that the RecyclerView is told.
 */
class OrderHistoryItemsAdapter(var orderItem: List<OrderItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var activity: Activity? = null
    var shouldEdit = false
    private var products: ArrayList<OrderItem>? = null

    /**
     * Looks up each child view once per inflated row, so later binds of the recycled row reuse
     * these references instead of searching the view tree again.
     */
    class ViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var tvViewMore: TextView
        var tvItemName: TextView
        var tvPrice: TextView
        var tvSubAddons: TextView
        var tvModifyQty: TextView
        var ivPlus: ImageView
        var ivMinus: ImageView
        var llProduct: ConstraintLayout
        init {
            tvViewMore = itemView.findViewById<TextView>(R.id.tvCartViewMore)
            tvItemName = itemView.findViewById<TextView>(R.id.tvCartProductName)
            tvPrice = itemView.findViewById<TextView>(R.id.tvCartProductPrice)
            tvSubAddons = itemView.findViewById<TextView>(R.id.tvCartProductAddon)
            tvModifyQty = itemView.findViewById<TextView>(R.id.tvCartQty)
            ivPlus = itemView.findViewById<ImageView>(R.id.ivCartPlus)
            ivMinus = itemView.findViewById<ImageView>(R.id.ivCartMinus)
            llProduct = itemView.findViewById<ConstraintLayout>(R.id.clProduct)
        }
    }

    class EmptyViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Stores the given list reference itself, then rebinds every visible row; no per-item change
     * animations run.
     */
    fun updateListAndNotify(objects: List<OrderItem>) {
        orderItem = objects
        notifyDataSetChanged()
    }

    /**
     * The layout id doubles as the view type. Since the list is typed List<OrderItem>, every
     * non-null element matches the first branch.
     */
    override fun getItemViewType(position: Int): Int {
        return when (orderItem[position]) {
            is OrderItem -> R.layout.item_cart_product
            else -> R.layout.item_cart_product_empty
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Inflating with attachToRoot false leaves attaching the row to the RecyclerView itself.
        if (viewType == R.layout.item_cart_product) {
            val view =
                LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            return ViewHolder(view)
        }
        val view =
            LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return EmptyViewHolder(view)
    }

    override fun onBindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (getItemViewType(position) == R.layout.item_cart_product) {
            val holder = viewHolder as ViewHolder
            val item = orderItem[position]
            holder.tvItemName.text = item.product_name
            holder.tvPrice.text = currencySymbol + df.format(item.price)
            // Counts the summary lines built below; the "view more" label depends on this count,
            // not on text length.
            var addonLineCount = 0
            val addonBuilder = StringBuilder()
            if (item.order_item_addons != null && item.order_item_addons!!.size > 0) {
                for (addon in item.order_item_addons!!) {
                    // A newline is added only before the second and later entries, so the text has
                    // no leading or trailing blank line.
                    if (addonBuilder.isNotEmpty()) {
                        addonBuilder.append("\n")
                    }
                    addonBuilder.append(addon.addon_name).append(": ").append(currencySymbol)
                        .append(df.format(addon.price))
                    addonLineCount++
                }
            }
            if (item.order_item_ingredients != null && item.order_item_ingredients!!.size > 0) {
                for (ingredient in item.order_item_ingredients!!) {
                    if (addonBuilder.isNotEmpty()) {
                        addonBuilder.append("\n")
                    }
                    // For example, with set, quantity 2, name Cheese and total 1.5 gives "Extra 2
                    // Cheese: " plus the symbol and the formatted 1.5. If with and without are
                    // both set, both prefixes appear.
                    if (ingredient.with) {
                        addonBuilder.append("Extra ").append(ingredient.quantity).append(" ")
                    }
                    if (ingredient.without) {
                        addonBuilder.append("No ")
                    }
                    addonBuilder.append(ingredient.ingredient_name).append(": ")
                        .append(currencySymbol).append(df.format(ingredient.total))
                    addonLineCount++
                }
            }
            if (!Validators.isNullOrEmpty(item.special_instruction)) {
                if (addonBuilder.isNotEmpty()) {
                    addonBuilder.append("\n")
                }
                // A price suffix appears only when instruction_price is above zero; otherwise only
                // the instruction text is shown.
                if(item.instruction_price > 0f){
                    addonBuilder.append(item.special_instruction).append(": ")
                        .append(currencySymbol).append(df.format(item.instruction_price))
                }else{
                    addonBuilder.append(item.special_instruction)
                }
                addonLineCount++
            }
            holder.tvSubAddons.text = addonBuilder.toString()
            // Rows are recycled, so both branches set visibility explicitly to clear state left by
            // an earlier item.
            if (addonBuilder.isNotEmpty()) {
                holder.tvSubAddons.visibility = View.VISIBLE
            } else {
                holder.tvSubAddons.visibility = View.GONE
            }
            
            holder.tvModifyQty.text = item.quantity.toString()
            // For example, two add-ons plus two ingredients give 4 lines, which shows the label;
            // three lines or fewer hide it.
            if (addonLineCount > 3) {
                holder.tvViewMore.visibility = View.VISIBLE
            } else {
                holder.tvViewMore.visibility = View.GONE
            }
            
            // Both branches hide the plus and minus controls, so quantity is shown as plain text
            // in every case.
            if(item._order_split_id > 0){
                holder.ivMinus.visibility = View.GONE
                holder.ivPlus.visibility = View.GONE
            }else{
                holder.ivMinus.visibility = View.GONE
                holder.ivPlus.visibility = View.GONE
            }
            // At quantity 1 the minus control uses the delete icon instead of the minus icon.
            if (item.quantity == 1) {
                holder.ivMinus.setImageResource(R.drawable.icon_delete_cart)
            } else {
                holder.ivMinus.setImageResource(R.drawable.icon_minus)
            }
        }
    }

    override fun getItemCount(): Int {
        return orderItem.size
    }

}
