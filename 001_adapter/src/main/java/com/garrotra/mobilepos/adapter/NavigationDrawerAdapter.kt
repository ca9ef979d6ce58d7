/*
 * Lists users in a navigation drawer, showing each user's username. A row whose name is "usb", in
 * any letter case, also shows a switch tied to the caller-id preference. Clicking a row stores its
 * username, calls the item-click listener and redraws every row, so the grey highlight moves to
 * the row just clicked. The highlight is suppressed when `isFromSideMenu` is true.
 */
package com.garrotra.mobilepos.adapter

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
import com.garrotra.mobilepos.ui.base.MyApp
import com.garrotra.mobilepos.utils.Validators
import com.garrotra.mobilepos.utils.setSafeOnClickListener

class NavigationDrawerAdapter(
        private val users: ArrayList<User>,
        var isFromSideMenu: Boolean = false,
        private val itemClickListener: RecyclerViewItemClickListener?
) : RecyclerView.Adapter<NavigationDrawerAdapter.ViewHolder>() {

    /**
     * This holds the username of the last clicked row; only the click handler sets it, and only
     * when a listener is present.
     */
    private var selectedUsername = ""
    /**
     * The preferences object is read once from the application singleton when the adapter is
     * created.
     */
    private var myPreferences = MyApp.ourInstance.myPreferences

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSideDashboard: TextView = itemView.findViewById(R.id.tvSideDashboard)
        val constMain: ConstraintLayout = itemView.findViewById(R.id.constMain)
        val switchCallerId: SwitchCompat = itemView.findViewById(R.id.switchCallerId)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_dashboard_drawer, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val user = users[position]

        holder.tvSideDashboard.text = user.username

        if (!Validators.isNullOrEmpty(user.name) && user.name.equals("usb", true)) {
            holder.switchCallerId.visibility = View.VISIBLE
            holder.switchCallerId.isChecked = myPreferences.callerIdEnableStatus
        } else
            holder.switchCallerId.visibility = View.GONE
        // Every change to the switch is written straight to preferences, including flips made by
        // the row click below.
        holder.switchCallerId.setOnCheckedChangeListener { compoundButton, isChecked ->
            myPreferences.saveCallerIdEnableStatus(isChecked)
        }

        holder.itemView.setSafeOnClickListener {
            // Tapping anywhere on a "usb" row flips its switch, which saves the new state through
            // the listener above.
            if (user.name.equals("usb", ignoreCase = true))
                holder.switchCallerId.isChecked = !holder.switchCallerId.isChecked
            // With no listener, a click changes no selection and causes no redraw.
            itemClickListener?.let {
                // The `!!` throws if the clicked user's username is null.
                selectedUsername = user.username!!
                it.onItemClick(position, user)
                // A full redraw is needed so that the previously highlighted row also loses its
                // background.
                notifyDataSetChanged()
            }
        }
        val context = holder.itemView.context
        // The username match ignores case.
        if (selectedUsername.equals(user.username, ignoreCase = true) && !isFromSideMenu) {
            holder.constMain.background =
                    ContextCompat.getDrawable(context, R.drawable.rounded_corner_4_filled_grey)
        } else {
            // Recycled rows are cleared here so they don't keep the highlight from an earlier
            // bind.
            holder.constMain.setBackgroundResource(0)
        }

    }

    override fun getItemCount(): Int {
        return users.size
    }
}
