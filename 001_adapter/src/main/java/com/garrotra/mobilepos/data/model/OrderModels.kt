/*
 * Holds the order data that order screens and their lists work with: an Order carries its
 * OrderItems, and each item carries the addons and ingredients chosen for it. OrderItem and
 * OrderItemAddon are mutable classes changed in place, for example a quantity raised from a cart
 * row. The others are immutable data classes, except for OrderSplit.selected.
 */
package com.garrotra.mobilepos.data.model

data class Message(val sender_name: String?, val message: String?)

data class Floor(val id: String?, val name: String?)

data class OrderPayment(
    val payment_method_name: String?,
    val cheque_number: String? = null,
    val cc_number: String? = null,
    val amount: Float = 0f
)

data class Order(
    val _id: Long = 0,
    val id: String? = null,
    val display_order_id: String? = null,
    val order_type: String? = null,
    val order_type_id: String? = null,
    val order_status: String? = null,
    val total: Float = 0f,
    val table_number: String? = null,
    val customer_name: String? = null,
    val updater_id: String? = null,
    val comment: String? = null,
    val order_items: MutableList<OrderItem>? = null
)

/**
 * Not a data class, so equality and list lookups compare identity; quantity starts at 1 and is
 * changed in place by the cart.
 */
class OrderItem(
    var product_name: String? = null,
    var product_short_name: String? = null,
    var price: Float = 0f,
    var quantity: Int = 1,
    var order_item_addons: MutableList<OrderItemAddon>? = null,
    var order_item_ingredients: MutableList<OrderItemIngredient>? = null,
    var special_instruction: String? = null,
    var instruction_price: Float = 0f,
    var _order_split_id: Int = 0,
    var i_delete: Boolean = false,
    var i_kitchen_ready: Boolean = false,
    var block_id: String? = null,
    var block_name: String? = null,
    var misc: Boolean = false,
    var addonNameTemp: String? = null,
    var ingredientNameTemp: String? = null
)

/** An ingredient added ("with") or taken out ("without") of an order item. */
data class OrderItemIngredient(
    val ingredient_name: String?,
    val with: Boolean = false,
    val without: Boolean = false,
    val quantity: Int = 1,
    val total: Float = 0f
)

class OrderItemAddon(
    var addon_id: String? = null,
    var addon_name: String? = null,
    var price: Float = 0f,
    var quantity: Int = 0,
    var total: Float = 0f,
    var updater_id: String? = null
)

/**
 * selected is the only var, so a group's selection can be flipped on the same instance the list
 * holds.
 */
data class OrderSplit(
    val _id: Int,
    val group_name: String?,
    val total: Float = 0f,
    val paid_amount: Float = 0f,
    var selected: Boolean = false
)

data class OrderStatuses(val status: String?, val top_color: String?)
