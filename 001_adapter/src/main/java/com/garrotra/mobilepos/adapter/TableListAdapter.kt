/*
 * Shows a list of Table items as cards, colours each card by the table's status and lock state,
 * and reports taps through onTableSelected. A table whose status id is "1" is drawn as vacant: a
 * white card with black text if it is the current selection, otherwise grey with white text. Any
 * other table gets a cyan card, a lock icon when locked, and a status label taken from the
 * TableStatus objects that MyApp looks up once when the adapter is built. A tap may record the
 * selection and redraw the whole list before the callback runs, depending on isFromNewOrder and
 * isClickAllOrders. notifyList swaps in a new list.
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
import com.garrotra.mobilepos.data.model.Table
import com.garrotra.mobilepos.data.model.TableStatus
import com.garrotra.mobilepos.ui.base.MyApp
import com.garrotra.mobilepos.utils.toNonNullString

class TableListAdapter(
    private var tableList: List<Table>,
    var isFromNewOrder: Boolean = false,
    var isClickAllOrders: Boolean = false,
    var onTableSelected: (Table) -> Unit
) :
    RecyclerView.Adapter<TableListAdapter.ViewHolder>() {

    /**
     * A tap sets both fields together, but binding reads only selectedTableId. The highlight
     * therefore follows the id, and it still shows after notifyList if the new list holds a table
     * with the same id.
     */
    var selectedTable: Table? = null
    var selectedTableId: String? = null

    var myApp = MyApp.ourInstance
    /**
     * These are looked up once, at construction. If findStatus returns null, the matching label
     * branch in onBindViewHolder is skipped for every row.
     */
    var mergedStatus: TableStatus? = myApp.findStatus("Merged")
    var takingOrderStatus: TableStatus? = myApp.findStatus("Taking Order")
    var orderTakenStatus: TableStatus? = myApp.findStatus("Order Taken")

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgLock: ImageView = itemView.findViewById(R.id.imgLock)
        val constMain: ConstraintLayout = itemView.findViewById(R.id.constMain)
        val tvTableName: TextView = itemView.findViewById(R.id.tvTableName)
        val tvStatus: TextView = itemView.findViewById(R.id.tvStatus)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_table_list, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val table = tableList[position]
        // Status id "1" is shown as a vacant table
        if(table.table_status_id.toNonNullString() == "1"){
            holder.imgLock.setVisibility(View.GONE)
            holder.tvTableName.text = table.number
            holder.tvStatus.text = holder.tvStatus.context.getString(R.string.vacant)
            // Only a vacant table can be drawn as selected. A selected table with any other status
            // keeps the cyan card.
            if (table.id == selectedTableId) {
                holder.constMain.backgroundTintList =
                    ContextCompat.getColorStateList(holder.constMain.context, R.color.white)


                holder.tvTableName.setTextColor(
                    ContextCompat.getColor(
                        holder.constMain.context,
                        R.color.black
                    )
                )
                holder.tvStatus.setTextColor(
                    ContextCompat.getColor(
                        holder.constMain.context,
                        R.color.black
                    )
                )

            } else {
                holder.constMain.backgroundTintList =
                    ContextCompat.getColorStateList(holder.constMain.context, R.color.grey)


                holder.tvTableName.setTextColor(
                    ContextCompat.getColor(
                        holder.constMain.context,
                        R.color.white
                    )
                )
                holder.tvStatus.setTextColor(
                    ContextCompat.getColor(
                        holder.constMain.context,
                        R.color.white
                    )
                )
            }
        }else{
            // The drawable is set only for locked tables. Visibility is set in both cases, so a
            // reused holder from a locked row hides the icon again.
            if (table.locked)
                holder.imgLock.setImageResource(R.drawable.baseline_lock_24)

            if(table.locked){
                holder.imgLock.setVisibility(View.VISIBLE)
            } else holder.imgLock.setVisibility(View.GONE)
            holder.tvTableName.text = table.number
            // A table gets a status label only when its status id equals the id of one of the
            // looked-up statuses. A status id other than "1" that matches neither still reads
            // vacant, but keeps the cyan card.
            if(takingOrderStatus != null && takingOrderStatus!!.id == table.table_status_id){
                holder.tvStatus.setVisibility(View.VISIBLE)
                holder.tvStatus.text = takingOrderStatus!!.status.toNonNullString()
            }else if(orderTakenStatus != null && orderTakenStatus!!.id == table.table_status_id){
                holder.tvStatus.setVisibility(View.VISIBLE)
                holder.tvStatus.text = orderTakenStatus!!.status.toNonNullString()
            } else holder.tvStatus.text = holder.tvStatus.context.getString(R.string.vacant)

            holder.constMain.backgroundTintList = ContextCompat.getColorStateList(
                holder.constMain.context,
                R.color.cyan
            )

            holder.tvTableName.setTextColor(
                ContextCompat.getColor(
                    holder.constMain.context,
                    R.color.white
                )
            )
            holder.tvStatus.setTextColor(ContextCompat.getColor(holder.constMain.context, R.color.white))
        }

        // Tap rules: in all-orders mode, only unlocked tables become selected, but every tap is
        // reported. In new-order mode, only vacant tables are selected and reported. Otherwise,
        // any table is selected and reported.
        holder.itemView.rootView.setOnClickListener {
            if(!isClickAllOrders){
                if(isFromNewOrder) {
                    if (table.table_status_id.toNonNullString() == "1") {
                        selectedTable = table
                        selectedTableId = table.id
                        // A full redraw is needed because the previously selected row, wherever it
                        // is, must lose its white tint. It runs before the callback, so the caller
                        // sees the new selection already set.
                        notifyDataSetChanged()
                        onTableSelected(table)
                    }

                }else{
                    selectedTable = table
                    selectedTableId = table.id
                    notifyDataSetChanged()
                    onTableSelected(table)
                }
            }else{
                if(!table.locked) {
                    selectedTable = table
                    selectedTableId = table.id
                    notifyDataSetChanged()
                }
                // This also runs for a locked table. In that case the caller receives the table
                // while selectedTable still holds the earlier choice.
                onTableSelected(table)
            }


        }
    }

    override fun getItemCount(): Int {
        return tableList.size
    }

    /**
     * This replaces the list reference and rebinds every row. The current selectedTableId is kept.
     */
    fun notifyList(tableList: List<Table>) {
        this.tableList = tableList
        notifyDataSetChanged()
    }
}
