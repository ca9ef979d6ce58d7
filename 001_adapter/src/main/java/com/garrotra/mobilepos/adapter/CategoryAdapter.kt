/*
 * Shows categories as tappable tiles that have two alternate layouts. clCategorySelected is used
 * for the tile whose id matches selectedCategoryId, and clCategory is used for the rest.
 * Unselected tiles get a rounded top-to-bottom gradient from top_color and bottom_color and a text
 * colour from font_color. The selected tile uses white text. Tapping either name stores the
 * category id, rebinds every row, and then passes the position and category to the optional
 * listener. Colour strings that cannot be parsed are caught and printed, so one bad colour leaves
 * the rest of the row bound.
 */
package com.garrotra.mobilepos.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.data.model.Category
import com.garrotra.mobilepos.interface_package.RecyclerViewItemClickListener
import com.garrotra.mobilepos.utils.toNonNullString

import java.util.ArrayList

class CategoryAdapter(private val categories: ArrayList<Category>, private val recyclerviewItemClickListener: RecyclerViewItemClickListener?) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {
    private var checkedRadio: RadioButton? = null
    /**
     * A null value means nothing is selected, so every tile takes the unselected branch.
     */
    var selectedCategoryId : String? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = categories[position]
        val context = holder.itemView.context

        // Both count labels get the same text, so a product_count of 12 shows "12 items" whichever
        // layout is visible.
        holder.tvTotalItem.text = "${category.product_count} items"
        holder.tvTotalItemSelected.text = "${category.product_count} items"

        holder.tvTotalItem.visibility = View.VISIBLE
        holder.tvTotalItemSelected.visibility = View.VISIBLE

        // Logged at error level on every bind.
        Log.e("selectedCategoryId", "selectedCategoryId ${selectedCategoryId} categoryid ${category.id} ${category.name} ")

        // The null check comes first, and the match ignores case, so a stored "c1" selects the
        // category whose id is "C1".
        if (selectedCategoryId != null && selectedCategoryId.equals(category.id, true)) {
            holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.white))
            holder.tvCategoryNameSelected.setTextColor(ContextCompat.getColor(context, R.color.white))
            // Both layouts get their visibility set in each branch because a recycled holder may
            // come from the other state.
            holder.clCategory.visibility = View.GONE
            holder.clCategorySelected.visibility = View.VISIBLE
        } else {
            holder.clCategorySelected.visibility = View.GONE
            holder.clCategory.visibility = View.VISIBLE
            holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.tvCategoryNameSelected.setTextColor(ContextCompat.getColor(context, R.color.black))

            // The default background is set first. If the gradient parse throws, the tile then
            // keeps this drawable and not a gradient left by another category.
            holder.clCategory.background = ContextCompat.getDrawable(context, R.drawable.unselected_green_rounded_corner_8_filled_)

            // Create a GradientDrawable
            try {
                // Color.parseColor throws IllegalArgumentException on a colour string it cannot
                // read, so a bad top_color or bottom_color skips the gradient. A value such as
                // "#FF0000" parses, and the first colour is drawn at the top.
                val gradientDrawable = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, // Gradient orientation
                    intArrayOf(
                        Color.parseColor(category.top_color),
                        Color.parseColor(category.bottom_color)
                    ) // Start and end colors
                )

                // Round the corners
                gradientDrawable.cornerRadius = 20f

                // Set the gradient as the background for the ConstraintLayout

                holder.clCategory.background = gradientDrawable
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // An empty font_color falls back to white. Otherwise both names use the category's
            // colour when it can be read.
            if (category.font_color.toNonNullString() == "") {
                holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.tvCategoryNameSelected.setTextColor(ContextCompat.getColor(context, R.color.white))
            } else try {
                holder.tvName.setTextColor(Color.parseColor(category.font_color))
                holder.tvCategoryNameSelected.setTextColor(Color.parseColor(category.font_color))
            } catch (e: Exception) {
                // An unreadable font_color keeps the black set above.
                e.printStackTrace()
            }

        }

        // Names are set on both text views in either branch, so switching layouts needs no
        // rebinding of text.
        holder.tvName.text = category.name
        holder.tvCategoryNameSelected.text = category.name

        holder.tvName.setOnClickListener {
            // The id is stored before notifyDataSetChanged so the rebind draws this tile as
            // selected. The listener is called only after that.
            selectedCategoryId = category.id

            notifyDataSetChanged()
            recyclerviewItemClickListener?.onItemClick(position, category)
        }

        holder.tvCategoryNameSelected.setOnClickListener {
            // A tap on the selected layout goes through performClick on tvName, so both layouts
            // share one tap handler.
            holder.tvName.performClick()
        }
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    /**
     * Not an inner class, so a holder keeps no reference to the adapter.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTotalItemSelected: TextView = itemView.findViewById(R.id.tvTotalItemSelected)
        val tvTotalItem: TextView = itemView.findViewById(R.id.tvTotalItem)
        val tvName: TextView = itemView.findViewById(R.id.tvCategoryName)
        val tvCategoryNameSelected: TextView = itemView.findViewById(R.id.tvCategoryNameSelected)
        val clCategory: ConstraintLayout = itemView.findViewById(R.id.clCategory)
        val clCategorySelected: ConstraintLayout = itemView.findViewById(R.id.clCategorySelected)
        val clMainCategory: ConstraintLayout = itemView.findViewById(R.id.clMainCategory)
    }
}
