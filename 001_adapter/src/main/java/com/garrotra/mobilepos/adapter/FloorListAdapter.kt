/*
 * Shows a row of floor tabs and tracks one selected floor by id, tinting the selected tab's marker
 * white and the others a disabled colour. A tap stores that floor's id, redraws all tabs and then
 * passes the floor to onTableSelected. notifyList replaces the list and preselects its first floor
 * but does not call onTableSelected, so the caller has to load that floor's content itself.
 */
package com.garrotra.mobilepos.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.data.model.Floor
import com.garrotra.mobilepos.ui.base.MyApp
import com.garrotra.mobilepos.utils.toNonNullString

class FloorListAdapter(
    private var floorList: MutableList<Floor>,
    private val onTableSelected: (Floor) -> Unit
) :
    RecyclerView.Adapter<FloorListAdapter.ViewHolder>() {

    var myApp = MyApp.ourInstance
    var selectedFloorId: String? = null
    var selectedFloor: Floor? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvFloorName: TextView = itemView.findViewById(R.id.tvFloorName)
        val viewFloorName: View = itemView.findViewById(R.id.viewFloorName)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_floor_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = floorList[position]
        // Both ids are compared as strings after toNonNullString.
        if (selectedFloorId.toNonNullString() == item.id.toNonNullString()) {
            holder.viewFloorName.setBackgroundTintList(
                ContextCompat.getColorStateList(
                    holder.itemView.context,
                    R.color.white
                )
            )
        } else {
            holder.viewFloorName.setBackgroundTintList(
                ContextCompat.getColorStateList(
                    holder.itemView.context,
                    R.color.disable_btn_color
                )
            )
        }
        holder.tvFloorName.text = item.name

        holder.itemView.rootView.setOnClickListener {
            // The id is stored before notifyDataSetChanged so the redraw already marks the tapped
            // tab; the callback runs only after that.
            selectedFloorId = item.id.toNonNullString()
            notifyDataSetChanged()
            onTableSelected(item)
        }


    }

    override fun getItemCount(): Int = floorList.size

    fun notifyList(floorList: MutableList<Floor>) {
        // An empty list keeps the old selectedFloorId, so a later list containing that id shows it
        // selected again.
        if (floorList.isNotEmpty())
            selectedFloorId = floorList[0].id.toNonNullString()
        this.floorList = floorList
        notifyDataSetChanged()
    }
}
