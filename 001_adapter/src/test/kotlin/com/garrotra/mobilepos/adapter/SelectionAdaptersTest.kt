/*
 * Robolectric tests that bind each selection adapter to real views and pin what its rows show at
 * first and how a tap moves the highlight and reaches the callback. Each test builds its adapter
 * with a callback that records what it receives, puts it on screen through show or pager, then
 * reads and taps rows by position and view id. Colours and drawables are compared by resource id,
 * so renaming a layout view or resource breaks these tests along with the adapters. JUnit makes a
 * new instance per test, so the shared taps list starts empty every time.
 */
package com.garrotra.mobilepos.adapter

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.data.model.Category
import com.garrotra.mobilepos.data.model.Floor
import com.garrotra.mobilepos.data.model.OrderSplit
import com.garrotra.mobilepos.data.model.PaymentMethod
import com.garrotra.mobilepos.model.Business
import com.garrotra.mobilepos.model.NumpadModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SelectionAdaptersTest {
    private val taps = mutableListOf<Pair<Int, Any>>()
    /**
     * The two categories cover both colour paths. The first has parseable colours. The second has
     * an unparseable colour and an empty font colour, which the later tests expect to fall back to
     * a plain drawable and white text.
     */
    private val categories = arrayListOf(
        Category("c1", "Starters", "#FF0000", "#00FF00", "#0000FF", 3),
        Category("c2", "Mains", "not a colour", "#00FF00", "", 5)
    )

    /**
     * The radio button's checked state is what marks the selected business row.
     */
    private fun RecyclerView.checked(position: Int) = row(position).findViewById<RadioButton>(R.id.rbBusiness).isChecked

    @Test
    fun businessSelectionChecksTheTappedBusinessOnly() {
        val businesses = arrayListOf(Business("B1", "North"), Business("B2", "South"))
        val adapter = BusinessSelectionAdapter(businesses) { position, data -> taps += position to data }
        // The id is set as "b1" while the business has "B1", yet row 0 is checked, so the adapter
        // matches ids without regard to case.
        adapter.selectedBusinessId = "b1"
        val list = show(adapter)
        assertEquals("South", list.row(1).text(R.id.tvBusiness))
        assertTrue(list.checked(0))
        // After the tap the check moves from row 0 to row 1, so only one business is ever checked.
        list.tap(1)
        assertEquals(listOf(1 to businesses[1]), taps)
        assertFalse(list.checked(0))
        assertTrue(list.checked(1))
    }

    @Test
    fun floorListHighlightsTheFirstFloorThenTheTappedOne() {
        val picked = mutableListOf<Floor>()
        val adapter = FloorListAdapter(mutableListOf()) { picked += it }
        val list = show(adapter)
        // The floors arrive after the list is on screen, so rows are read after relayout. With no
        // tap yet, the first floor already has the white tint and the callback has not fired.
        adapter.notifyList(mutableListOf(Floor("1", "Ground"), Floor("2", "Terrace")))
        list.relayout()
        assertEquals("Terrace", list.row(1).text(R.id.tvFloorName))
        assertEquals(color(R.color.white), list.row(0).tint(R.id.viewFloorName))
        assertEquals(color(R.color.disable_btn_color), list.row(1).tint(R.id.viewFloorName))
        assertEquals(emptyList<Floor>(), picked)

        // Tapping the second floor reports it and swaps the tints. White follows the tap, and the
        // first floor goes back to disable_btn_color.
        list.tap(1)
        assertEquals(listOf(Floor("2", "Terrace")), picked)
        assertEquals(color(R.color.white), list.row(1).tint(R.id.viewFloorName))
        assertEquals(color(R.color.disable_btn_color), list.row(0).tint(R.id.viewFloorName))
    }

    @Test
    fun orderCommentsToggleOnAndOff() {
        val adapter = OrderCommentAdapter(arrayListOf("No onion", "Extra hot")) { position, data -> taps += position to data }
        val list = show(adapter)
        // Comments start unselected, tinted with disabled_color.
        assertEquals(color(R.color.disabled_color), list.row(0).tint(R.id.tvOrderComment))
        list.tap(0, R.id.tvOrderComment)
        assertEquals(arrayListOf("No onion"), adapter.selectedComment)
        assertEquals(color(R.color.lavender), list.row(0).tint(R.id.tvOrderComment))
        list.tap(0, R.id.tvOrderComment)
        // Both taps are on row 0 with the same text, yet the recorded first values are 0 then 1.
        // The callback's first value therefore tells the selecting tap from the deselecting one.
        // The second tap also removes the comment from selectedComment.
        assertEquals(listOf(0 to "No onion", 1 to "No onion"), taps)
        assertEquals(emptyList<String>(), adapter.selectedComment)
    }

    @Test
    fun amountKeypadShowsNumbersBlankAndDelete() {
        // There is one key of each kind, and each row shows exactly one of card_number,
        // const_double_00 and const_delete.
        val keys = listOf(NumpadModel(7), NumpadModel(isBlankNumber = true), NumpadModel(isDelete = true))
        val pressed = mutableListOf<Pair<NumpadModel, Int>>()
        val activity = activity()
        val list = show(AmountSelectionAdapter(activity, keys) { numpad, position -> pressed += numpad to position }, activity)
        assertEquals("7", list.row(0).text(R.id.txt_card))
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(R.id.card_number, R.id.const_double_00, R.id.const_delete).map { list.row(0).shown(it) })
        assertEquals(View.VISIBLE, list.row(1).shown(R.id.const_double_00))
        assertEquals(View.VISIBLE, list.row(2).shown(R.id.const_delete))
        // Presses arrive as (key, position), the reverse of the (position, data) order the other
        // adapters use.
        list.tap(0, R.id.card_number)
        list.tap(2, R.id.const_delete)
        assertEquals(listOf(keys[0] to 0, keys[2] to 2), pressed)
    }

    @Test
    fun subCategoriesUseTheirColoursAndKeepTheTappedIdSelected() {
        val adapter = SubCategoryAdapter(categories) { position, data -> taps += position to data }
        val list = show(adapter)
        // Parsed colours give row 0 a GradientDrawable background and opaque blue text, 0xFF0000FF
        // from "#0000FF".
        assertTrue(list.row(0).findViewById<View>(R.id.clCategory).background is GradientDrawable)
        assertEquals(0xFF0000FF.toInt(), list.row(0).textColor(R.id.tvCategoryName))
        // an unparseable colour keeps the plain background; an empty font colour gives white
        assertEquals(R.drawable.selected_green_rounded_corner_8_filled_, list.row(1).backgroundRes(R.id.clCategory))
        assertEquals(color(R.color.white), list.row(1).textColor(R.id.tvCategoryName))

        // Tapping row 1 stores its id, reports (1, category) and switches that row to its selected
        // container, while row 0 keeps its normal one.
        list.tap(1, R.id.tvCategoryName)
        assertEquals("c2", adapter.selectedSubCategoryId)
        assertEquals(listOf(1 to categories[1]), taps)
        assertEquals(View.VISIBLE, list.row(1).shown(R.id.clCategorySelected))
        assertEquals("Mains", list.row(1).text(R.id.tvCategoryNameSelected))
        assertEquals(View.VISIBLE, list.row(0).shown(R.id.clCategory))
    }

    @Test
    fun paymentMethodsSelectTheFirstThenTheTappedMethod() {
        // The first method is selected before any tap, so it gets the filled background and the
        // selected card icon. The others keep outlined backgrounds and their own icons.
        val methods = arrayListOf<Any>(PaymentMethod("cc", "Card"), PaymentMethod("1", "Cash"), PaymentMethod("3", "Pay by link"))
        val list = show(PaymentMethodSelectionAdapter(methods) { position, data -> taps += position to data })
        val icon = { position: Int -> shadowOf(list.row(position).findViewById<android.widget.ImageView>(R.id.ivPaymentImg).drawable).createdFromResId }
        assertEquals("Cash", list.row(1).text(R.id.tvPaymentName))
        assertEquals(R.drawable.rounded_corner_6_filled_white, list.row(0).backgroundRes(R.id.clPaymentItem))
        assertEquals(R.drawable.ic_credit_card_selected, icon(0))
        assertEquals(R.drawable.rounded_corner_6_outlined_white, list.row(1).backgroundRes(R.id.clPaymentItem))
        assertEquals(listOf(R.drawable.icon_currency, R.drawable.icon_smslink), listOf(icon(1), icon(2)))

        // Tapping Cash moves the selection, so the card row falls back to the plain card icon and
        // the outlined background.
        list.tap(1, R.id.clPaymentItem)
        assertEquals(listOf(1 to methods[1]), taps)
        assertEquals(R.drawable.ic_credit_card, icon(0))
        assertEquals(R.drawable.rounded_corner_6_outlined_white, list.row(0).backgroundRes(R.id.clPaymentItem))
    }

    @Test
    fun categoriesShowCountsAndMoveTheSelectionToTheTappedOne() {
        // The third category's unparseable font colour gives black text, while c2's empty font
        // colour gives white.
        val adapter = CategoryAdapter(ArrayList(categories + Category("c3", "Desserts", font_color = "not a colour"))) { position, data -> taps += position to data }
        // "C1" against the id "c1" still selects row 0, so this match ignores case too.
        adapter.selectedCategoryId = "C1"
        val list = show(adapter)
        assertEquals(color(R.color.black), list.row(2).textColor(R.id.tvCategoryName))
        // The count is shown with an "items" suffix, so 5 gives "5 items".
        assertEquals("5 items", list.row(1).text(R.id.tvTotalItem))
        assertEquals(View.VISIBLE, list.row(0).shown(R.id.clCategorySelected))
        // Here c2's unparseable colour falls back to the unselected drawable, where
        // SubCategoryAdapter uses the selected one.
        assertEquals(R.drawable.unselected_green_rounded_corner_8_filled_, list.row(1).backgroundRes(R.id.clCategory))
        assertEquals(color(R.color.white), list.row(1).textColor(R.id.tvCategoryName))

        // Tapping row 1 moves the selection off row 0 and rebuilds it with its GradientDrawable
        // background.
        list.tap(1, R.id.tvCategoryName)
        assertEquals(listOf(1 to categories[1]), taps)
        assertEquals(View.GONE, list.row(0).shown(R.id.clCategorySelected))
        assertTrue(list.row(0).findViewById<View>(R.id.clCategory).background is GradientDrawable)
        // A tap on the selected row's own title is reported as well, bringing taps to two entries.
        list.tap(1, R.id.tvCategoryNameSelected)
        assertEquals(2, taps.size)
    }

    @Test
    fun categoryPagerPagesCategoriesAndSplitGroups() {
        val adapter = CategoryPagerAdapter(activity()) { position, data -> taps += position to data }
        // Under these arguments, fourteen categories are split into pages of 12 and 2. c13, the
        // first item of page two, is shown selected.
        val many = ArrayList((1..14).map { Category("c$it", "Category $it") })
        adapter.addCategories(many, 2, "c13")
        val pager = pager(adapter)
        val (first, second) = pager.pages()
        assertEquals(listOf(12, 2), listOf(first, second).map { it.adapter!!.itemCount })
        assertEquals(View.VISIBLE, second.row(0).shown(R.id.clCategorySelected))
        // The tap reports position 1 together with many[13], the fourteenth category, so positions
        // count within a page.
        second.tap(1, R.id.tvCategoryName)
        assertEquals(listOf(1 to many[13]), taps)
        // updateSelectedCategoryId reaches the adapter of a page other than the one holding the
        // old selection.
        adapter.updateSelectedCategoryId("c2")
        assertEquals("c2", (first.adapter as CategoryAdapter).selectedCategoryId)

        // the same pager, still on screen, takes the split pages and then the pages rebuilt on a tap
        adapter.addGroup(ArrayList((1..5).map { OrderSplit(it, "Split $it") }), 1)
        // Five splits give one page whose grid has one column per split.
        val groups = pager.pages().single()
        assertEquals(5, (groups.layoutManager as GridLayoutManager).spanCount)
        // Tapping Split 2 rebuilds the page without it: four items, spanCount 4, with the rest
        // kept in their original order.
        groups.tap(1, R.id.rbTitle)
        val shown = pager.pages().single()
        assertEquals(4, (shown.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf("Split 1", "Split 3", "Split 4", "Split 5"), (0 until shown.adapter!!.itemCount).map { shown.row(it).text(R.id.rbTitle) })
    }
}
