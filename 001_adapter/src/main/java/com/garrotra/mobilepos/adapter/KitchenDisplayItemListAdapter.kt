/*
 * Binds kitchen order items to rows showing quantity, name, add-ons, special instructions, a done
 * mark and, where a new block starts, a block header. Each bind looks back one position: it copies
 * the previous row's block id and misc flag into the shared fields `lastBlockId` and
 * `lastItemWasMisc`, then compares them with the current row to decide on a header.
 * `printBlockText` then shows the header only when the row has a block name. Because each row
 * reads only itself and the row before it, rows can be bound in any order.
 */
package com.garrotra.mobilepos.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.data.model.OrderItem
import com.garrotra.mobilepos.model.RecyclerMenuItem
import com.garrotra.mobilepos.utils.Validators

/**
 * Lists order items for the kitchen display. A block header is shown when a row's block differs
 * from the row at the position before it.
 */
class KitchenDisplayItemListAdapter(
    var listOfItem: MutableList<OrderItem>,
    onItemClicked: (RecyclerMenuItem) -> Unit
) : RecyclerView.Adapter<KitchenDisplayItemListAdapter.ViewHolder>() {

    /**
     * While a row binds, both fields hold the values of the row at the position before it.
     */
    var lastItemWasMisc = false
    /**
     * Only meaningful during a bind, since every call to onBindViewHolder overwrites both fields.
     */
    var lastBlockId: String? = ""

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtInst: TextView = itemView.findViewById<TextView>(R.id.txtInst)
        val txtAddonQuantity: TextView = itemView.findViewById<TextView>(R.id.txtAddonQuantity)
        val txtBlockBName: TextView = itemView.findViewById<TextView>(R.id.txtBlockBName)
        val constPrintBlockName: ConstraintLayout =
            itemView.findViewById<ConstraintLayout>(R.id.constPrintBlockName)
        val constAddon: ConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.constAddon)
        val constItem: ConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.constItem)
        val txtItemQuantity: TextView = itemView.findViewById<TextView>(R.id.txtItemQuantity)
        val txtItemName: TextView = itemView.findViewById<TextView>(R.id.txtItemName)

        val imgDone: ImageView = itemView.findViewById<ImageView>(R.id.imgDone)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_kitchen_display_item_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val productDetail = listOfItem[position]

        if(productDetail.i_kitchen_ready){
            holder.imgDone.visibility = View.VISIBLE
            holder.txtItemQuantity.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
            holder.txtItemName.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
        }
        else{
            holder.imgDone.visibility = View.GONE
            holder.txtItemQuantity.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
            holder.txtItemName.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
        }

        // Row 0 has no previous row, so it starts from an empty id; the misc flag is taken from
        // the previous row only when one exists.
        lastBlockId = if (position > 0) listOfItem[position - 1].block_id else ""
        lastItemWasMisc = position > 0 && listOfItem[position - 1].misc
        // A recycled row may still show the header of the row it was bound to before.
        holder.constPrintBlockName.visibility = View.GONE

        // When Validators.isNullOrEmpty reports the previous id as empty, the current row's own id
        // is used, so the comparison below sees no change unless the position 0 rule applies.
        if (Validators.isNullOrEmpty(lastBlockId)) {
            lastBlockId = productDetail.block_id
        }

        // For block ids "A", "A", "B": row 0 gets a header here, row 1 matches "A" and gets none,
        // and row 2 differs from "A" and gets one.
        if (position == 0 && !Validators.isNullOrEmpty(productDetail.block_id) && !Validators.isNullOrEmpty(
                lastBlockId
            )
        ) {
            printBlockText(productDetail, holder.constPrintBlockName, holder.constItem)
        } else if (!Validators.isNullOrEmpty(lastBlockId) && !Validators.isNullOrEmpty(productDetail.block_id)) {
            // The ids are compared ignoring case, so "a" and "A" count as the same block.
            if (!lastBlockId.equals(productDetail.block_id, true))
                printBlockText(productDetail, holder.constPrintBlockName, holder.constItem)
        } else if ((lastItemWasMisc && !productDetail.misc) || (productDetail.block_id != null && lastBlockId == null)) {
            printBlockText(productDetail, holder.constPrintBlockName, holder.constItem)
        }

        val addonNameTemp = listOfItem[position].addonNameTemp
        val ingredientNameTemp = listOfItem[position].ingredientNameTemp

        // The add-on line is hidden only when both names are null or empty; otherwise it shows the
        // two names joined with no separator.
        if (addonNameTemp.isNullOrEmpty() && ingredientNameTemp.isNullOrEmpty()) {
            holder.constAddon.visibility = View.GONE
        } else {
            holder.constAddon.visibility = View.VISIBLE
            holder.txtAddonQuantity.text =
                toNonNullString(addonNameTemp) + toNonNullString(ingredientNameTemp)
        }
        holder.txtBlockBName.text = listOfItem[position].block_name

        val special_instruction = listOfItem[position].special_instruction
        // The instruction line is hidden when the value is null, empty or the literal text "null".
        if (toNonNullString(special_instruction) != "") {
            holder.txtInst.visibility = View.VISIBLE
            holder.txtInst.text = "Instruction:- ${special_instruction}"
        } else {
            holder.txtInst.visibility = View.GONE
        }
        // The short name is preferred; the full product name is used when the short name is null,
        // empty or "null".
        if (toNonNullString(listOfItem[position].product_short_name) == "")
            holder.txtItemName.text = listOfItem[position].product_name
        else
            holder.txtItemName.text = listOfItem[position].product_short_name
        // A quantity of 2 is shown as "2x".
        holder.txtItemQuantity.text = "${listOfItem[position].quantity}x"
    }

    /**
     * The item is made visible in both branches; the header appears only when block_name is
     * non-empty, so a block change with no name shows no header.
     */
    private fun printBlockText(
        productDetail: OrderItem,
        constPrintBlockName: ConstraintLayout,
        constItem: ConstraintLayout
    ) {
        if (Validators.isNullOrEmpty(productDetail.block_name)) {

            constItem.visibility = View.VISIBLE
            constPrintBlockName.visibility = View.GONE

        } else {
            constItem.visibility = View.VISIBLE
            constPrintBlockName.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return listOfItem.size
    }

    /**
     * Maps both a null reference and the literal string "null" to "", so callers can compare
     * against "" alone.
     */
    fun toNonNullString(checkString: String? = null): String {
        return if (checkString != null && checkString != "null") checkString else ""
    }
}
