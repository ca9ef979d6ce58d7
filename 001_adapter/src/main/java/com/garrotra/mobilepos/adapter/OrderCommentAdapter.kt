/*
 * Shows a fixed set of comment strings as toggle chips and keeps the selected ones in
 * selectedComment. Each bind looks the option up in selectedComment by value to pick its tint, and
 * a tap adds or removes it, redraws all rows, then tells itemClickListener what changed. Because
 * selection is matched by text, rows holding equal strings always show the same state.
 */
package com.garrotra.mobilepos.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.interface_package.RecyclerViewItemClickListener

class OrderCommentAdapter(
    private val customMenuItems: ArrayList<String>,
    private val itemClickListener: RecyclerViewItemClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var selectedMethod: String? = null
    /**
     * Public and replaceable from outside; taps never add duplicates, since an option is added
     * only when it is not already found.
     */
    var selectedComment: ArrayList<String> = ArrayList()
    /**
     * Swaps in a fresh empty list rather than clearing the old one, so a caller holding the
     * earlier list keeps its contents.
     */
    fun commentClear() {
        selectedComment = ArrayList<String>()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_order_comment, parent, false)
        return OptionViewHolder(view)
    }

    override fun onBindViewHolder(mainHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = mainHolder as OptionViewHolder
        val option = customMenuItems[position]
        holder.tvOrderComment.text = option

        // Position of this option in selectedComment, or -1 when it is not selected; the click
        // below uses this bind-time value, which stays current because every tap triggers a full
        // rebind.
        var index = -1

        for (i in selectedComment.indices) {
            if (selectedComment[i] == option) {
                index = i
                break
            }
        }
        if (index == -1) {
            holder.tvOrderComment.backgroundTintList= ContextCompat.getColorStateList(holder.tvOrderComment.context, R.color.disabled_color)
        } else
            holder.tvOrderComment.backgroundTintList=ContextCompat.getColorStateList(holder.tvOrderComment.context, R.color.lavender)

        holder.tvOrderComment.setOnClickListener {
            if (index != -1) {
                selectedComment.removeAt(index)
            } else {
                selectedComment.add(option)
            }
            notifyDataSetChanged()
            // Reports 0 when the option was just added and 1 when it was removed; for example,
            // with selectedComment ["No onion"], tapping "No onion" removes index 0 and sends 1.
            // With a null listener nothing is reported.
            itemClickListener?.onItemClick(if (index == -1) 0 else 1, option)
        }
    }

    override fun getItemCount(): Int {
        Log.e("Type_option", customMenuItems.size.toString() + "")

        return customMenuItems.size
    }

    class OptionViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var tvOrderComment: TextView

        init {
            tvOrderComment = itemView.findViewById(R.id.tvOrderComment)
        }
    }

}
