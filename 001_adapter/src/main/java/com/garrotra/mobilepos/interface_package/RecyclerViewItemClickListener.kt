/*
 * Reports a tapped row's position and the item it shows.
 */
package com.garrotra.mobilepos.interface_package

fun interface RecyclerViewItemClickListener {
    fun onItemClick(position: Int, data: Any)
}
