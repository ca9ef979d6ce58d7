/*
 * Turns a flat list of categories, or of order-split groups, into pages for a ViewPager, each page
 * a RecyclerView grid built ahead of time and kept in recyclerViews. addCategories and addGroup
 * each clear that page list, rebuild it from the page count the caller passes, and notify the
 * pager. getCount, instantiateItem and destroyItem only hand out, attach and detach those prebuilt
 * views. Category taps go to the listener given at construction, while a tap on a group removes it
 * from the shared group list and rebuilds every page.
 */
package com.garrotra.mobilepos.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import androidx.viewpager.widget.PagerAdapter

import com.garrotra.mobilepos.data.model.Category
import com.garrotra.mobilepos.data.model.OrderSplit
import com.garrotra.mobilepos.interface_package.RecyclerViewItemClickListener
import com.garrotra.mobilepos.utils.LogUtils

class CategoryPagerAdapter(
    private val context: Context,
    private val recyclerViewItemClickListener: RecyclerViewItemClickListener
) :
    PagerAdapter() {
    /**
     * Prebuilt page views, one per page; their number is the page count the pager sees, and both
     * build paths clear it before refilling.
     */
    private val recyclerViews: MutableList<RecyclerView> = ArrayList()
    private val categories: ArrayList<Category> = ArrayList()
    /**
     * Every group across all pages; a group tap removes one entry and the pages are recut from
     * what remains.
     */
    private var group: ArrayList<OrderSplit> = ArrayList()
    /**
     * Saved by addGroup so that a group tap can rebuild with the same number of pages.
     */
    private var pageCount: Int = 1
    var selectedCategoryId: Int = 1

    override fun isViewFromObject(view: View, objectValue: Any): Boolean {
        return view == objectValue
    }

    override fun getCount(): Int {
        return recyclerViews.size
    }

    // Every rebuild makes new RecyclerViews, so a page the ViewPager still holds is never current.
    override fun getItemPosition(objectValue: Any): Int = POSITION_NONE

    /**
     * Cuts the categories into pageCount slices of up to 12, in order, each shown as a 4-column
     * grid. The page count comes from the caller, not from the list size: 30 categories with
     * pageCount 3 give pages of 12, 12 and 6; with pageCount 2 only the first 24 appear; pages
     * beyond the data get empty slices.
     */
    fun addCategories(newCategories: ArrayList<Category>, pageCount: Int, selectedCategoryId: String = "") {
        this.categories.clear()
        this.recyclerViews.clear()
        this.categories.addAll(newCategories)

        val totalItems: Int = this.categories.size
        val maxItemsPerPage = 12
        val remainingItems: Int = totalItems % pageCount // Calculate remaining items
        val numRegularLists = pageCount // All pages are treated as regular pages
        var startIdx = 0

        for (listIdx in 0 until numRegularLists) {
            // Clamped to the list size and carried forward as the next start, so subList bounds
            // stay valid even when there are more pages than items.
            val endIdx = minOf(startIdx + maxItemsPerPage, newCategories.size)
            val list: ArrayList<Category> = ArrayList(newCategories.subList(startIdx, endIdx))
            val recyclerView = createRecyclerView(4, selectedCategoryId, list)
            recyclerViews.add(recyclerView)
            LogUtils.e("list  " + listIdx + " has " + list.size + " items")
            startIdx = endIdx
        }

        notifyDataSetChanged()
    }

    fun addGroup(groups: ArrayList<OrderSplit>, pageCount: Int, spanCount: Int = 2) {
        this.group.clear()
        this.recyclerViews.clear()
        this.group.addAll(groups)
        this.pageCount = pageCount

        updateRecyclerItems(pageCount)
    }

    /**
     * Recuts group into pageCount slices of up to 10 and builds a fresh view for every page; runs
     * on the first load and again after each tap removes a group.
     */
    private fun updateRecyclerItems(pageCount: Int) {
        recyclerViews.clear()
        val maxItemsPerPage = 10
        val numRegularLists = pageCount // All pages are treated as regular pages
        var startIdx = 0
        var spanCount = 0

        for (listIdx in 0 until numRegularLists) {
            val endIdx = minOf(startIdx + maxItemsPerPage, group.size)
            val list: ArrayList<OrderSplit> = ArrayList(group.subList(startIdx, endIdx))

            // Columns follow the slice size, capped at 5: 3 groups give 3 columns, 7 or 10 give 5,
            // and an empty slice gives 0, which is never applied because createGroupRecyclerView
            // skips empty slices.
            spanCount = if (list.size > maxItemsPerPage) {
                5
            } else {
                if (list.size > 0) {
                    if (list.size < 5) {
                        list.size
                    } else {
                        5
                    }
                } else {
                    0
                }
            }
            val recyclerView: RecyclerView = createGroupRecyclerView(spanCount, list)
            recyclerViews.add(recyclerView)
            LogUtils.e("group list has " + list.size + " items")
            startIdx = endIdx
        }

        notifyDataSetChanged()
    }

    private fun createGroupRecyclerView(
        spanCount: Int,
        group: ArrayList<OrderSplit> = ArrayList()
    ): RecyclerView {
        val recyclerView = RecyclerView(context)
        // Only a non-empty slice gets a layout manager and adapter, so GridLayoutManager never
        // receives a span count below 1; otherwise the page stays a blank view.
        if (this.group != null && this.group.isNotEmpty() && group != null && group.isNotEmpty()) {
            val helper: SnapHelper =
                LinearSnapHelper()
            helper.attachToRecyclerView(recyclerView)

            val adapter = SplitGroupAdapter(group, false, object : RecyclerViewItemClickListener {
                override fun onItemClick(position: Int, data: Any) {
                    // Removing the group and recutting shifts later groups forward across pages;
                    // the pager reloads them because getItemPosition reports every old page as
                    // gone.
                    this@CategoryPagerAdapter.group.remove(data)
                    updateRecyclerItems(pageCount)
                }
            })
            recyclerView.layoutManager = GridLayoutManager(context, spanCount)
            recyclerView.adapter = adapter
        }
        return recyclerView
    }

    private fun createRecyclerView(
        spanCount: Int,
        selectedCategoryId: String = "",
        categories: ArrayList<Category> = ArrayList()
    ): RecyclerView {
        val recyclerView = RecyclerView(context)
        // A page with no categories stays a blank view with no adapter.
        if (this.categories != null && this.categories.isNotEmpty() && categories != null && categories.isNotEmpty()) {
            val adapter =
                CategoryAdapter(categories, object : RecyclerViewItemClickListener {
                    override fun onItemClick(position: Int, data: Any) {
                        recyclerViewItemClickListener.onItemClick(position, data)
                    }
                })
            adapter.selectedCategoryId = selectedCategoryId
            recyclerView.layoutManager = GridLayoutManager(context, spanCount)
            recyclerView.adapter = adapter
        }
        return recyclerView
    }

    /**
     * Pushes the new selection into the adapter of each page that has one and redraws it, without
     * rebuilding pages; empty pages have no adapter and are skipped.
     */
    fun updateSelectedCategoryId(selectedCategoryId: String){
        if (recyclerViews.isNotEmpty()) {
            for (i in recyclerViews.indices) {
                if (recyclerViews[i].adapter != null) {
                    val adapter = recyclerViews[i].adapter as CategoryAdapter
                    adapter.selectedCategoryId = selectedCategoryId
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
    /**
     * Attaches the prebuilt view for this position and returns that same view as the page key,
     * which isViewFromObject matches by equality.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val recyclerView = recyclerViews[position]
        container.addView(recyclerView)
        return recyclerView
    }

    override fun destroyItem(container: ViewGroup, position: Int, objectValue: Any) {
        container.removeView(objectValue as View)
    }
}
