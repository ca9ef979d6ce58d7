/*
 * Shows users as rows with the full username, its first letter, and a tint marking the selected
 * username. In "auto" sync mode each row also has a switch that reflects the user's i_loggin flag.
 * Row taps are accepted at most once per second. Each accepted tap updates selectedUsername,
 * redraws the list, then calls recyclerviewItemClickListener. Presses on the switch go to
 * switchClickListener instead. Binding runs inside a try block, so an exception prints its stack
 * trace and leaves that row bound only up to the failing step.
 */
package com.garrotra.mobilepos.adapter

import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.interface_package.RecyclerViewItemClickListener
import com.garrotra.mobilepos.model.User
import com.garrotra.mobilepos.utils.toNonNullString

class UserListAdapter(
    private var userList: List<User>,
    var syncMode: String = "",
    private val recyclerviewItemClickListener: RecyclerViewItemClickListener,
    var switchClickListener: RecyclerViewItemClickListener
) :
    RecyclerView.Adapter<UserListAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var clUserList: ConstraintLayout = itemView.findViewById(R.id.clUserList)
        var switchUser: SwitchCompat = itemView.findViewById(R.id.switchUser)
        var tvUser: TextView = itemView.findViewById(R.id.tvUser)
        var tvRestaurant: TextView = itemView.findViewById(R.id.tvRestaurant)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_user_list, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * This is one value shared by all rows, so the one-second gate applies across the whole list,
     * not per row.
     */
    var lastClickTime: Long = 0L
    val MIN_CLICK_INTERVAL: Long = 1000
    /**
     * An empty string means no row is highlighted. A row is highlighted when its username equals
     * this value exactly.
     */
    var selectedUsername = ""

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            holder.tvRestaurant.text = userList[position].username

            if (userList[position].username.toNonNullString() != "")
                // For example, "maria" puts "m" in tvUser. With an empty username, tvUser is not
                // assigned in this bind.
                holder.tvUser.text = userList[position].username.toNonNullString().substring(0, 1)

            if (selectedUsername.toNonNullString() != "" && selectedUsername == userList[position].username)
                holder.clUserList.backgroundTintList =
                    ContextCompat.getColorStateList(holder.clUserList.context, R.color.lavender)
            else holder.clUserList.backgroundTintList =
                ContextCompat.getColorStateList(holder.clUserList.context, R.color.dark_gray)

            if (syncMode.toNonNullString().equals("auto", true)) {
                holder.switchUser.setVisibility(View.VISIBLE)
                holder.switchUser.isChecked = userList[position].i_loggin
                // The isPressed check reports only changes made by the user's touch. The
                // programmatic isChecked assignment above does not reach the listener.
                holder.switchUser.setOnCheckedChangeListener { compoundButton, b ->
                    if (compoundButton.isPressed) {
                        switchClickListener.onItemClick(
                            position,
                            userList[position]
                        )
                        // After reporting, the switch is turned back. The shown state then keeps
                        // the bound i_loggin value until the list is rebound with new data.
                        holder.switchUser.isChecked = !holder.switchUser.isChecked
                    }
                }
            } else holder.switchUser.setVisibility(View.GONE)

            holder.itemView.setOnClickListener {
                val clickTime = SystemClock.elapsedRealtime()
                // elapsedRealtime only moves forward. With accepted taps at 5000 ms, a tap at 5800
                // ms is ignored (800 is not over 1000), while a tap at 6100 ms is accepted (1100).
                if (clickTime - lastClickTime > MIN_CLICK_INTERVAL) {
                    lastClickTime = clickTime

                    // In auto mode, tapping a logged-in user clears the selection. In every other
                    // case the tapped username becomes the selection.
                    selectedUsername =
                        if (syncMode.toNonNullString()
                                .equals(
                                    "auto",
                                    true
                                ) && userList[position].i_loggin
                        ) "" else userList[position].username.toNonNullString()

                    // A full redraw removes the old highlight from whichever row had it. It runs
                    // before the listener is told of the tap.
                    notifyDataSetChanged()

                    recyclerviewItemClickListener.onItemClick(
                        position,
                        userList[position]
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return userList.size
    }

    /**
     * This replaces the list and rebinds every row. selectedUsername is kept, so the highlight
     * carries over to any row with the same username.
     */
    fun notifyList(userList: ArrayList<User>) {
        this.userList = userList
        notifyDataSetChanged()
    }
}
