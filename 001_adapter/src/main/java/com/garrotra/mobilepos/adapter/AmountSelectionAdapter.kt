/*
 * Renders a keypad grid from a list of NumpadModel entries, each shown as one of three cells: a
 * blank double-zero slot, a delete cell, or a card that shows the entry's number. Each cell passes
 * a tap to onItemClicked with the list entry and its adapter position, so the caller decides what
 * the key press means. The list is read by index and is not changed here.
 */
package com.garrotra.mobilepos.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.model.NumpadModel

class AmountSelectionAdapter(context: Context?, val amountSelectionList:List<NumpadModel>,var screenHeight:Int = 0,var onItemClicked: (numpad: NumpadModel, position: Int) -> Unit) :
    RecyclerView.Adapter<AmountSelectionAdapter.ViewHolder>() {
    /**
     * The inflater is built once from the constructor context and reused for every row.
     */
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = mInflater.inflate(R.layout.raw_amount_selection, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // isBlankNumber is checked before isDelete, so an entry with both flags set shows the
        // blank cell. Each branch sets the visibility of all three views because holders are
        // recycled, and a view left visible by an earlier binding would otherwise still show.
        if(amountSelectionList[position].isBlankNumber){
            holder.constDouble00.visibility = View.VISIBLE
            holder.constDelete.visibility = View.GONE
            holder.cardNumber.visibility = View.GONE
            // The blank cell's text is cleared so a recycled holder shows no label there.
            holder.txtDoubleZero.text = ""
        }else if(amountSelectionList[position].isDelete){
            holder.constDouble00.visibility = View.GONE
            holder.constDelete.visibility = View.VISIBLE
            holder.cardNumber.visibility = View.GONE
        }else{
            // The number is shown through toString, so 7 displays as "7".
            holder.txtCard.text = amountSelectionList[position].number.toString()
            holder.constDouble00.visibility = View.GONE
            holder.constDelete.visibility = View.GONE
            holder.cardNumber.visibility = View.VISIBLE
        }

        // All three listeners are set on every bind, and each captures this binding's position.
        // Only the visible view can be tapped, because GONE views take no touches.
        holder.cardNumber.setOnClickListener {
            onItemClicked.invoke(amountSelectionList[position], position)
        }
        holder.constDouble00.setOnClickListener {
            onItemClicked.invoke(amountSelectionList[position], position)
        }
        holder.constDelete.setOnClickListener {
            onItemClicked.invoke(amountSelectionList[position], position)
        }
    }

    override fun getItemCount(): Int {
        return amountSelectionList.size
    }

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var constDouble00: ConstraintLayout = itemView.findViewById(R.id.const_double_00)
        var constDelete: ConstraintLayout = itemView.findViewById(R.id.const_delete)
        var cardNumber: CardView = itemView.findViewById(R.id.card_number)
        var txtDoubleZero: TextView = itemView.findViewById(R.id.txt_double_zero)
        var txtCard: TextView = itemView.findViewById(R.id.txt_card)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {

        }
    }
}
