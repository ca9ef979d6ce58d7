/*
 * Shows a list of messages, one row per message, with its sender name above its text. `notifyList`
 * swaps in a whole new list and calls notifyDataSetChanged, so every visible row rebinds from the
 * new list and nothing is diffed.
 */
package com.garrotra.mobilepos.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.data.model.Message

class MessageAdapter(private var messageList: List<Message>) :
    RecyclerView.Adapter<MessageAdapter.ViewHolder>() {

    /**
     * The adapter keeps the caller's list rather than a copy, so the caller should call this again
     * after changing the list.
     */
    fun notifyList(messageList: List<Message>) {
        this.messageList = messageList
        notifyDataSetChanged()

    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvSenderName: TextView = itemView.findViewById(R.id.tvSenderName)
        var tvMessage: TextView = itemView.findViewById(R.id.tvMessage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_message, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val message = messageList[position]
        holder.tvSenderName.text = message.sender_name
        holder.tvMessage.text = message.message
    }

    override fun getItemCount(): Int {
        return messageList.size
    }
}
