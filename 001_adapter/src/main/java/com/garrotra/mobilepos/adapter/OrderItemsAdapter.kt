/*
 * Shows cart order lines in a RecyclerView, choosing for each position between a full product row
 * and an empty placeholder row. The layout resource id is used as the view type, so
 * onCreateViewHolder can inflate it directly. The objects list is shared by reference with the
 * caller, and the minus button can remove entries from it in place. Binding fills in the name and
 * price, builds a multi-line extras text from addons, ingredients and special instruction, and
 * wires the plus, minus, view-more and row clicks to the listeners given at construction. Quantity
 * changes are written into the OrderItem before any listener is called, so listeners read the new
 * value from the item they receive.
 */
package com.garrotra.mobilepos.adapter

import android.app.Activity
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.tiffintom.interface_.RecyclerviewItemClickListenerWithTag
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.data.model.OrderItem
import com.garrotra.mobilepos.interface_package.RecyclerViewItemClickListener
import com.garrotra.mobilepos.utils.Validators
import com.garrotra.mobilepos.utils.df
import com.garrotra.mobilepos.utils.getCurrencySymbol

/**
 * The first constructor takes a mixed list and the deleted-item display flag. The second takes
 * only order items and leaves that flag false, so deleted items show as placeholders.
 */
class OrderItemsAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private var products: ArrayList<OrderItem>? = null
    private var activity: Activity? = null
    private var itemClickListenerWithTag: RecyclerviewItemClickListenerWithTag? = null
    private var deleteClickListener: RecyclerViewItemClickListener? = null
    private var viewMoreClickListener: RecyclerViewItemClickListener? = null
    /**
     * This is the backing list for every position. getItemCount, getItemViewType and
     * onBindViewHolder all read it with !!, so it must be non-null whenever the adapter is asked
     * for rows.
     */
    private var objects : ArrayList<Any>? = null
    var shouldEdit : Boolean = false

    /**
     * When true, items flagged i_delete still get the full product row, struck through and with
     * plus and minus hidden; when false, they get the empty placeholder layout.
     */
    private var isDeletedItemDisplayOnScreenInRightDisplay = false

    /**
     * Stores the given reference without copying, so later changes the caller makes to that list
     * appear on the next rebind.
     */
    fun updateListAndNotify(objects: ArrayList<Any>?) {
        this.objects = objects
        notifyDataSetChanged()
    }

    constructor(objects: ArrayList<Any>?, isDeletedItemDisplayOnScreenInRightDisplay: Boolean, itemClickListener: RecyclerviewItemClickListenerWithTag?, deleteClickListener: RecyclerViewItemClickListener?, viewMoreClickListener: RecyclerViewItemClickListener?) {
        this.isDeletedItemDisplayOnScreenInRightDisplay = isDeletedItemDisplayOnScreenInRightDisplay
        this.objects = objects
        this.itemClickListenerWithTag = itemClickListener
        this.deleteClickListener = deleteClickListener
        this.viewMoreClickListener = viewMoreClickListener
    }

    constructor(activity: Activity?, orderItems: ArrayList<OrderItem>?, itemClickListener: RecyclerviewItemClickListenerWithTag?, deleteClickListener: RecyclerViewItemClickListener?, viewMoreClickListener: RecyclerViewItemClickListener?) {
        this.products = orderItems
        // The unchecked cast does not copy, so objects and products are the same list instance,
        // and a removal by the minus button affects both.
        @Suppress("UNCHECKED_CAST")
        this.objects = orderItems as ArrayList<Any>?
        this.activity = activity
        this.itemClickListenerWithTag = itemClickListener
        this.deleteClickListener = deleteClickListener
        this.viewMoreClickListener = viewMoreClickListener
    }

    /**
     * This holder binds nothing, so such rows show only what the placeholder layout itself
     * contains.
     */
    class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Looks up the row's views once per inflated row, so later binds reuse them when RecyclerView
     * recycles the holder.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        var tvViewMore: TextView
        var tvItemName: TextView
        var tvPrice: TextView
        var tvSubAddons: TextView
        var tvModifyQty: TextView
        var ivPlus: ImageView
        var ivMinus: ImageView
        var llProduct: ConstraintLayout

        init {
            tvViewMore = itemView.findViewById(R.id.tvCartViewMore)
            tvItemName = itemView.findViewById(R.id.tvCartProductName)
            tvPrice = itemView.findViewById(R.id.tvCartProductPrice)
            tvSubAddons = itemView.findViewById(R.id.tvCartProductAddon)
            tvModifyQty = itemView.findViewById(R.id.tvCartQty)
            ivPlus = itemView.findViewById(R.id.ivCartPlus)
            ivMinus = itemView.findViewById(R.id.ivCartMinus)
            llProduct = itemView.findViewById(R.id.clProduct)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than the product row becomes an EmptyViewHolder.
        return if (viewType == R.layout.item_cart_product) {
            val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            ViewHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            EmptyViewHolder(itemView)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == R.layout.item_cart_product) {
            val holder = viewHolder as ViewHolder

            // The cast holds because getItemViewType returns the product layout only for OrderItem
            // entries.
            val item = objects!![position] as OrderItem

            holder.tvItemName.text = item.product_name
            holder.tvPrice.text =
                "${getCurrencySymbol()}${df.format(item.price)}"

            // addCount counts extra lines for the View more decision. addonsList gets a newline
            // only between lines, never before the first.
            var addCount = 0
            var addonsList = StringBuilder()

            // Items of a split (positive _order_split_id) cannot change quantity, so their buttons
            // are hidden.
            if (item._order_split_id > 0) {
                holder.ivMinus.visibility = View.GONE
                holder.ivPlus.visibility = View.GONE
            } else {
                holder.ivMinus.visibility = View.VISIBLE
                holder.ivPlus.visibility = View.VISIBLE
            }

            // Paint flags stay on recycled views, so the strike-through bit is set or cleared on
            // every bind. A deleted item reaches this row only when
            // isDeletedItemDisplayOnScreenInRightDisplay is true.
            if (item.i_delete) {
                holder.tvItemName.paintFlags =
                    holder.tvItemName.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                holder.tvSubAddons.paintFlags =
                    holder.tvItemName.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                holder.tvPrice.paintFlags =
                    holder.tvItemName.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                holder.ivPlus.visibility = View.GONE
                holder.ivMinus.visibility = View.GONE
            } else {
                holder.tvItemName.paintFlags = holder.tvItemName.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                holder.tvSubAddons.paintFlags = holder.tvSubAddons.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                holder.tvPrice.paintFlags = holder.tvPrice.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()

                // Items of a split keep their plus and minus hidden, as set above.
                if (item._order_split_id <= 0) {
                    holder.ivPlus.visibility = View.VISIBLE
                    holder.ivMinus.visibility = View.VISIBLE
                }
            }

            item.order_item_addons?.let { list ->
                if (list.size>0) {
                    for (addon in list) {
                        if (addonsList.isNotEmpty()) addonsList.append("\n")
                        addonsList.append("${addon.addon_name}: ${getCurrencySymbol()}${df.format(addon.price)}")
                        addCount++
                    }
                }
            }

            item.order_item_ingredients?.let { list ->
                if (list.size >0) {
                    for (ingredient in list) {
                        if (addonsList.isNotEmpty()) addonsList.append("\n")

                        // An ingredient with with set and quantity 2 gets the prefix "Extra 2 ",
                        // and one with without set gets "No ". If both flags are set, both
                        // prefixes appear in that order.
                        if (ingredient.with) {
                            addonsList.append("Extra ").append(ingredient.quantity).append(" ")
                        }

                        if (ingredient.without) {
                            addonsList.append("No ")
                        }
                        addonsList.append("${ingredient.ingredient_name}: ${getCurrencySymbol()}${df.format(ingredient.total)}")
                        addCount++
                    }
                }
            }

            if (!Validators.isNullOrEmpty(item.special_instruction)) {
                if (addonsList.isNotEmpty()) addonsList.append("\n")
                // An instruction with a positive price is shown with that price; one priced at
                // zero or less is shown as plain text.
                if (item.instruction_price > 0.0f) {
                    addonsList.append("${item.special_instruction}: ${getCurrencySymbol()}${df.format(item.instruction_price)}")
                } else addonsList.append(item.special_instruction)
                addCount++
            }

            holder.tvSubAddons.text = addonsList.toString()
            if (addonsList.isNotEmpty()) holder.tvSubAddons.visibility = View.VISIBLE
            else holder.tvSubAddons.visibility = View.GONE

            // Example: two addons, one ingredient and an instruction give addCount 4, so View more
            // appears; three lines in total leave it hidden.
            holder.tvModifyQty.text = "${item.quantity}"
            // "View more" only when more than three extra lines are listed
            if (addCount > 3) holder.tvViewMore.visibility = View.VISIBLE
            else holder.tvViewMore.visibility = View.GONE

            // Plus raises the quantity on the bound OrderItem itself and updates the count text
            // without a rebind. It switches minus back from the delete icon to the minus icon.
            holder.ivPlus.setOnClickListener {
                item.quantity++
                holder.tvModifyQty.text = "${item.quantity}"
                holder.ivMinus.setImageResource(R.drawable.icon_minus)
                itemClickListenerWithTag?.onItemClick(position, "quantity_modified_add", item)
            }

            // From quantity 2, minus lowers it to 1 and shows the delete icon. At 1 or below, a
            // press removes the entry from the shared list, refreshes every row, and then calls
            // deleteClickListener with the old position and the removed item.
            holder.ivMinus.setOnClickListener {
                if (item.quantity > 1) {
                    item.quantity--
                    holder.tvModifyQty.text = "${item.quantity}"
                    if (item.quantity == 1) holder.ivMinus.setImageResource(R.drawable.icon_delete_cart)
                    itemClickListenerWithTag?.onItemClick(position, "quantity_modified_minus", item)
                } else {
                    holder.ivMinus.setImageResource(R.drawable.icon_delete_cart)
                    objects!!.removeAt(position)
                    notifyDataSetChanged()
                    deleteClickListener?.onItemClick(position, item)
                }
            }

            holder.tvViewMore.setOnClickListener {
                viewMoreClickListener?.onItemClick(position, item)
            }

            // Sets the starting icon from the quantity, because a recycled holder may still show
            // the icon from another item.
            if (item.quantity == 1) {
                holder.ivMinus.setImageResource(R.drawable.icon_delete_cart)
            } else {
                holder.ivMinus.setImageResource(R.drawable.icon_minus)
            }

            // Row taps do nothing for deleted items, so "view" is sent only for items not flagged
            // i_delete.
            holder.llProduct.setOnClickListener {
                if (!item.i_delete)
                    itemClickListenerWithTag?.onItemClick(position, "view", item)
            }
        }
    }

    /**
     * Entries that are not OrderItem map to the empty layout. Deleted items also map to it unless
     * isDeletedItemDisplayOnScreenInRightDisplay is set, and every other item gets the product
     * row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val item = objects!![position]) {
            is OrderItem -> {
                if (item.i_delete && !isDeletedItemDisplayOnScreenInRightDisplay) {
                    R.layout.item_cart_product_empty
                } else {
                    R.layout.item_cart_product
                }
            }
            else -> {
                R.layout.item_cart_product_empty
            }
        }
    }

    /**
     * Placeholder rows are counted too, so the count equals the full list size.
     */
    override fun getItemCount(): Int {
        return objects!!.size
    }
}
