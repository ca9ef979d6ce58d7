/*
 * Plain holders for menu, customer, payment and table data. Addon and ProductAddon are mutable
 * because an addon selection screen changes their quantities, flags and chosen lines in place; the
 * rest are immutable data classes.
 */
package com.garrotra.mobilepos.data.model

data class Category(
    val id: String?,
    val name: String?,
    val top_color: String? = null,
    val bottom_color: String? = null,
    val font_color: String? = null,
    val product_count: Int = 0
)

/**
 * An addon can be a group whose children are the addons to pick from; quantity and selected are
 * changed on the same instance as addons are picked.
 */
class Addon(
    var id: String? = null,
    var name: String? = null,
    var price: Float = 0f,
    var quantity: Int = 0,
    var top_color: String? = null,
    var bottom_color: String? = null,
    var children: MutableList<Addon>? = null,
    var selected: Boolean = false,
    var selected_price: Float = 0f
)

/** An addon group of a product, with the order lines chosen in it. */
class ProductAddon(
    var addon: Addon? = null,
    var min_quantity: Int = 0,
    var max_quantity: Int = 0,
    var isExpended: Boolean = false,
    var selectedQuantity: Int = 0,
    var selectedOrderItemAddon: MutableList<OrderItemAddon> = ArrayList()
)

data class Customer(val name: String?, val mobile: String?)

data class PaymentMethod(val id: String?, val name: String?)

data class Table(
    val id: String?,
    val number: String?,
    val table_status_id: String?,
    val locked: Boolean = false
)

data class TableStatus(val id: String?, val status: String?)
