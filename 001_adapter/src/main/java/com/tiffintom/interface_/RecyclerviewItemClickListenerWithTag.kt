package com.tiffintom.interface_

/** A row tap with a tag that says which action of the row was taken. */
fun interface RecyclerviewItemClickListenerWithTag {
    fun onItemClick(position: Int, tag: String, data: Any)
}
