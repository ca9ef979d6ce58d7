/*
 * Supplies customer suggestions to an auto-complete field, labelling each row with the name and,
 * when there is one, the mobile number. The list given to the constructor is the one the base
 * adapter shows, while tempItems keeps the full set to search; updateData replaces both. Filtering
 * runs only when the customer_search_setting value is yes, and returns up to 25 customers whose
 * name or mobile contains the typed text. publishResults then copies those matches into the shown
 * list on the UI thread.
 */
package com.garrotra.mobilepos.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView

import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.data.model.Customer
import com.garrotra.mobilepos.ui.base.MyApp
import com.garrotra.mobilepos.utils.Validators
import com.garrotra.mobilepos.utils.toNonNullString

import java.util.Locale

class CustomerAutoSuggestAdapter(context: Activity, items: MutableList<Customer>) :
    ArrayAdapter<Customer>(context, 0, items) {

    var items: MutableList<Customer> = items
    /**
     * Full set that the filter searches; items is narrowed to the matches.
     */
    var tempItems: MutableList<Customer> = ArrayList(items)
    var suggestions: MutableList<Customer> = ArrayList()

    private var activity: Activity? = null

    init {
        this.activity = context
    }
    /**
     * Turned on once the search setting reads yes; nothing here turns it back off.
     */
    private var isCustomerEnable = false


    fun updateData(items: MutableList<Customer>) {
        this.tempItems = ArrayList(items)
        // Refilled in place: the base adapter counts, and the filter fills, the list given at
        // construction.
        this.items.clear()
        this.items.addAll(tempItems)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView

        if (view == null) {
            view = LayoutInflater.from(context)
                .inflate(R.layout.item_customer,
                    parent, false)
        }

        // Rows read from items, the list the filter last filled, not from tempItems.
        val tvCustomer = view!!.findViewById<TextView>(R.id.tvCustomer)

        val customer = items[position]

        // Without a mobile only the name shows; otherwise the label is the name followed by the
        // mobile in brackets.
        if (Validators.isNullOrEmpty(customer.mobile)) {
            tvCustomer.text = customer.name
        } else {
            tvCustomer.text = customer.name + " (" + customer.mobile + ")"
        }
        return view
    }

    override fun getFilter(): Filter {
        return nameFilter
    }

    /**
     * Looked up once when the adapter is created; each search then checks the value it holds.
     */
    private val customerSearch = MyApp.ourInstance.findSetting("customer_search_setting")

    /**
     * Custom Filter implementation for custom suggestions we provide.
     */
    private var nameFilter: Filter = object : Filter() {
        // The text placed in the field when a suggestion is picked is the name alone, never the
        // mobile.
        override fun convertResultToString(resultValue: Any): CharSequence {
            val customer = resultValue as Customer
            return toNonNullString(customer.name)
        }

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            try {
                activity?.runOnUiThread {

                }
                if (customerSearch != null && !Validators.isNullOrEmpty(customerSearch.value) && customerSearch.value.equals("yes", true)) {
                    isCustomerEnable = true
                }

                if (isCustomerEnable) {

                    // Each search fills a new list, so the results still being copied on the UI
                    // thread are never changed.
                    suggestions = ArrayList()
                    var count = 0
                    for (customer in tempItems) {
                        // The name match ignores case, while the mobile check below is a plain
                        // substring test, so typing digits finds a customer by number.
                        val isMatchFound = if (customer != null && customer.name != null) {
                            toNonNullString(customer.name).lowercase()
                                .contains(constraint.toString().lowercase(Locale.getDefault()))
                        } else {
                            false
                        }
                        if (isMatchFound || (customer != null && customer.mobile != null && toNonNullString(customer.mobile).contains(
                                constraint.toString()
                            ))
                        ) {
                            suggestions.add(customer)
                            count++
                            if (count == 25) {
                                break
                            }
                        }
                    }

                    val filterResults = FilterResults()
                    filterResults.values = suggestions
                    filterResults.count = suggestions.size

                    return filterResults
                } else {
                    // With search switched off the result is empty, and publishResults then leaves
                    // the shown list as it was.
                    return FilterResults()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return FilterResults()
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            try {
                activity?.runOnUiThread(Runnable {
                    val filterList = items
                    // Only a non-empty result replaces the shown list, so a search with no matches
                    // keeps the previous suggestions on screen.
                    if (results != null && results.count > 0) {
                        if (results.values != null) {
                            // Cleared and refilled in place because the base ArrayAdapter counts
                            // and reads this same list object.
                            filterList.clear()
                            filterList.addAll(results.values as ArrayList<Customer>)
                            activity?.runOnUiThread(Runnable { notifyDataSetChanged() })
                        }
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
