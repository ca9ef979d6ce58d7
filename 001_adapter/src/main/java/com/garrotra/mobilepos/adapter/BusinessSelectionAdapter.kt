/*
 * Shows businesses as a single-choice list of radio rows and tracks the choice by id in
 * selectedBusinessId. Binding checks a row's radio when its business id matches. A tap stores that
 * id, asks for a full rebind, flips the radio buttons directly, and then reports the position and
 * business to the listener. Exceptions during binding are printed and swallowed.
 */
package com.garrotra.mobilepos.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.interface_package.RecyclerViewItemClickListener
import com.garrotra.mobilepos.model.Business
import com.garrotra.mobilepos.utils.toNonNullString

import java.util.ArrayList

class BusinessSelectionAdapter(private val businesses: ArrayList<Business>, private val recyclerviewItemClickListener: RecyclerViewItemClickListener) :
    RecyclerView.Adapter<BusinessSelectionAdapter.ViewHolder>() {
    /**
     * Holds the radio of the last tapped row so the next tap can uncheck it at once.
     */
    var checkedRadioButton: RadioButton? = null
    /**
     * Starts empty and is changed only by row taps.
     */
    var selectedBusinessId = ""
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_business, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            if(selectedBusinessId != null)
            {
                // The match ignores case, so a stored "abc" checks the row whose id is "ABC".
                holder.rbBusiness.isChecked = selectedBusinessId.equals(businesses[position].id, true)
            }else{
                holder.rbBusiness.isChecked = false
            }

            holder.tvBusiness.text = businesses[position].name

            holder.itemView.setOnClickListener {
                // The id is stored before notifyDataSetChanged so the rebind checks the new row.
                selectedBusinessId = businesses[position].id.toNonNullString()
                notifyDataSetChanged()
                // The old radio is unchecked and the new one checked right away, without waiting
                // for the rebind.
                checkedRadioButton?.isChecked = false
                checkedRadioButton = holder.rbBusiness
                holder.rbBusiness.isChecked = true
                recyclerviewItemClickListener?.onItemClick(position, businesses[position])
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return businesses.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvBusiness: TextView = itemView.findViewById(R.id.tvBusiness)
        var rbBusiness: RadioButton = itemView.findViewById(R.id.rbBusiness)
    }
}
