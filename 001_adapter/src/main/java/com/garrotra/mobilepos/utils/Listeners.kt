package com.garrotra.mobilepos.utils

import com.garrotra.mobilepos.interface_package.RecyclerViewItemClickListener

/** The name under which the Java adapters know [RecyclerViewItemClickListener]. */
fun interface RecyclerviewItemClickListener : RecyclerViewItemClickListener

interface RecyclerviewAddonItemClickListener {
    fun onItemClick(position: Int, data: Any)
    fun onAddAddonClick(position: Int, data: Any)
    fun onMinusAddonClick(position: Int, data: Any)
}
