/*
 * Immutable holders for charges, users, menu entries, settings and permissions; the pay-bill
 * permission is reached as pay_bill.actions.list.
 */
package com.garrotra.mobilepos.model

data class OrderCharges(val chargeName: String?, val amount: Float, val isDisplayRemoveButton: Boolean = false)

data class Business(val id: String?, val name: String?)

data class NumpadModel(val number: Int = 0, val isBlankNumber: Boolean = false, val isDelete: Boolean = false)

/**
 * MyPreferences stores each field under its own key; these defaults match what getLoggedInUser
 * returns for keys never written.
 */
data class User(
    val id: String? = null,
    val username: String? = null,
    val name: String? = null,
    val i_loggin: Boolean = false
)

data class CustomMenuItem(val title: String?, val icon: Int = 0)

data class CheckoutMenuItem(val title: String?, val icon: Int = 0, val key: String?, val isSelected: Boolean = false)

/** A tapped kitchen display row. */
class RecyclerMenuItem

/** A total row between orders. */
data class Header(val total: String?)

data class SiteSetting(val key: String?, val value: String?)

data class UserPermission(val pay_bill: Permission?)

data class Permission(val actions: PermissionActions)

data class PermissionActions(val list: Boolean)
