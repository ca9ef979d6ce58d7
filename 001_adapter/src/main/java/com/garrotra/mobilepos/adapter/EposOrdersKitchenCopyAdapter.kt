/*
 * Renders kitchen-copy cards for a mixed list in which only Order entries are drawn, while other
 * entries such as Header only supply an item id. The constructor reads the ready-to-collect
 * setting, the user's pay-bill permission and the full order status table once. Statuses added to
 * the database later therefore do not colour cards until a new adapter is built. Each bind colours
 * the card from that status snapshot, wires the row click to itemClickListener and hands the order
 * to the view holder, which fills the text, instruction and nested item list. When
 * isFromDuplicateOrder is set, the type and status slots show the total and updater_id instead.
 */
package com.garrotra.mobilepos.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.tiffintom.interface_.RecyclerviewItemClickListenerWithTag
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.data.dao.AppDatabase
import com.garrotra.mobilepos.data.model.Order
import com.garrotra.mobilepos.data.model.OrderStatuses
import com.garrotra.mobilepos.model.Header
import com.garrotra.mobilepos.model.SiteSetting
import com.garrotra.mobilepos.ui.base.MyApp
import com.garrotra.mobilepos.utils.DINE_IN
import com.garrotra.mobilepos.utils.RecyclerviewItemClickListener
import com.garrotra.mobilepos.utils.Validators
import com.garrotra.mobilepos.utils.toNonNullString

class EposOrdersKitchenCopyAdapter(var orders: ArrayList<Any>, private val fromHistory: Boolean, var itemClickListener: RecyclerviewItemClickListener, var actionListener: RecyclerviewItemClickListener, private var isFromDuplicateOrder : Boolean = false) :
    RecyclerView.Adapter<EposOrdersKitchenCopyAdapter.HomeOrderViewHolder>() {
    private var fromTheme2: Boolean = false

    var selectAll: Boolean = false
    var showCheck: Boolean = false
    var homeActionListener: RecyclerviewItemClickListenerWithTag? = null
    var isAllSelected : Boolean = false
    var handler = Handler()

    private val readyToCollectSetting: SiteSetting? = MyApp.ourInstance.findSetting("is_ready_to_collect")

    var myApp = MyApp.ourInstance
    var appDatabase: AppDatabase = myApp.getAppDatabase()
    var orderStatuses = ArrayList<OrderStatuses>()

    private var canPayBill: Boolean = true
    private var isReadyToCollect: Boolean = false

    init {
        canPayBill = true
        // Either "true" or "1", in any letter case, turns the flag on; a missing setting or any
        // other value leaves it off.
        isReadyToCollect = (readyToCollectSetting != null && (readyToCollectSetting.value.equals("true", true) || readyToCollectSetting.value.equals("1", true)))
        // Without a loaded user permission the flag is false; with one it follows
        // pay_bill.actions.list, and the !! throws out of the constructor if pay_bill is null.
        canPayBill = if (MyApp.userPermission != null) {
            MyApp.userPermission!!.pay_bill!!.actions.list
        } else {
            false
        }
        // The status list is copied once here and setColorBG matches only against this snapshot; a
        // null DAO result throws out of the constructor.
        orderStatuses.addAll(appDatabase.orderStatuesDao().list()!!)
    }

    /**
     * Keeps the caller's list itself rather than a copy, and redraws every row with no per-item
     * diffing.
     */
    fun notifyDataChange(orders: ArrayList<Any>){
        this.orders = orders
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeOrderViewHolder {
        return HomeOrderViewHolder(
           LayoutInflater.from(parent.context).inflate(R.layout.item_order_kitchen_copy, parent, false)
        )
    }

    override fun onBindViewHolder(homeOrderViewHolder: HomeOrderViewHolder, position: Int) {
        try {

            // Non-Order entries fall through with nothing bound, so a recycled holder keeps
            // whatever the last order put in it.
            if (orders.size>0 && position > -1 && orders[position] is Order) {
                val orderData = orders[position] as Order
                // Duplicate-order mode shows the total after a pound sign, so a total of 12.5
                // reads £12.5; otherwise the order type text is shown.
                homeOrderViewHolder.txtOrderType.text = if (isFromDuplicateOrder){
                    "\u00a3" + orderData.total
                }else{
                    orderData.order_type
                }


                // A null status is taken as empty, so the colour, click and setData steps still
                // replace what a recycled row showed.
                val orderStatus = orderData.order_status.toNonNullString()

                setColorBG(orderStatus, homeOrderViewHolder.cartStatus, homeOrderViewHolder.txtCustomerName, homeOrderViewHolder.txtOrderStatus)

                // The listener captures this bind's position and order, and reports those until
                // the row is bound again.
                homeOrderViewHolder.itemView.rootView.setOnClickListener {
                    itemClickListener.onItemClick(position, orderData)
                }


                homeOrderViewHolder.setData(orderData)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return orders.size
    }

    /**
     * Orders use their database _id, Headers their total parsed as a Long (a total of "3" gives id
     * 3, while non-numeric text throws), and anything else its position. These ids only matter if
     * stable ids are turned on, which this class does not do itself.
     */
    override fun getItemId(position: Int): Long {
        val id: Long = if (orders[position] is Order) {
            (orders[position] as Order)._id
        } else {
            if (orders[position] is Header) {
                (orders[position] as Header).total.toNonNullString().toLong()
            } else {
                position.toLong()
            }
        }
        return id
    }


    /**
     * The first status matching case-insensitively sets the tint. With no match, or an unparseable
     * top_color, the card has no tint, not the one a recycled card had.
     */
    private fun setColorBG(status: String, cvOrder: MaterialCardView, txtCustomerName: TextView, txtOrderStatus: TextView) {
        try {
            cvOrder.backgroundTintList = null
            for(i in 0 until orderStatuses.size){
                if (status.equals(orderStatuses[i].status, true)) {
                    cvOrder.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(orderStatuses[i].top_color)))
                    break
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Looks up the six views once per inflated card; setData and onBindViewHolder then only write
     * to them.
     */
    inner class HomeOrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtInst : TextView
        var rvProductList : RecyclerView
        var txtCustomerName : TextView
        var txtOrderStatus : TextView
        var txtOrderType : TextView
        var cartStatus : MaterialCardView

        init {
            txtInst = itemView.findViewById(R.id.txtInst)
            rvProductList = itemView.findViewById(R.id.rvProductList)
            txtCustomerName = itemView.findViewById(R.id.txtCustomerName)
            txtOrderStatus = itemView.findViewById(R.id.txtOrderStatus)
            txtOrderType = itemView.findViewById(R.id.txtOrderType)
            cartStatus = itemView.findViewById(R.id.cartStatus)


        }

        fun setData(item: Order) {
            try {


                // In duplicate-order mode the status slot shows updater_id instead of the order
                // status.
                txtOrderStatus.text = if (isFromDuplicateOrder){
                    item.updater_id
                }else{
                    item.order_status
                }

                // A new nested adapter with a no-op click is built on every bind. A null
                // order_items throws into the catch below, leaving the instruction and name views
                // as the previous order set them.
                rvProductList.adapter = KitchenDisplayItemListAdapter(item.order_items!!) {
                }

                // GONE collapses the instruction line, so cards without a comment take less
                // height.
                if(!Validators.isNullOrEmpty(item.comment)){
                    txtInst.visibility = View.VISIBLE
                    txtInst.text = "Instruction:- ${item.comment}"
                }else{
                    txtInst.visibility = View.GONE
                }


                //table_number
                if(item.order_type_id == DINE_IN) {
                    txtCustomerName.visibility = View.VISIBLE
                    txtCustomerName.text = item.table_number
                }else{
                    if(!Validators.isNullOrEmpty(item.customer_name)){
                        txtCustomerName.visibility = View.VISIBLE
                        txtCustomerName.text = item.customer_name
                    }else{
                        txtCustomerName.visibility = View.INVISIBLE
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
