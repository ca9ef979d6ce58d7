package com.garrotra.mobilepos.adapter

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import androidx.core.content.ContextCompat
import org.robolectric.RuntimeEnvironment

fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

/** Shows [adapter] in a RecyclerView that fills a started Activity, laid out so its rows bind. */
fun show(adapter: RecyclerView.Adapter<*>, activity: Activity = activity()): RecyclerView {
    val recyclerView = RecyclerView(activity)
    recyclerView.layoutManager = LinearLayoutManager(activity)
    recyclerView.adapter = adapter
    activity.setContentView(recyclerView)
    recyclerView.relayout()
    return recyclerView
}

/** Shows [adapter] in a ViewPager that fills a started Activity and stays there. */
fun pager(adapter: PagerAdapter): ViewPager {
    val activity = activity()
    val pager = ViewPager(activity)
    pager.adapter = adapter
    activity.setContentView(pager)
    return pager
}

/** The pages that this ViewPager shows now, laid out so their rows bind. */
fun ViewPager.pages(): List<RecyclerView> {
    relayout()
    return (0 until childCount).map { getChildAt(it) as RecyclerView }
}

fun View.relayout() {
    shadowOf(Looper.getMainLooper()).idle()
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
}

fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

/** Taps the view [id] of row [position] (the row itself for 0) and lays the list out again. */
fun RecyclerView.tap(position: Int, id: Int = 0) {
    val row = row(position)
    (if (id == 0) row else row.findViewById(id)).performClick()
    relayout()
}

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun View.shown(id: Int): Int = findViewById<View>(id).visibility

fun color(id: Int): Int = ContextCompat.getColor(RuntimeEnvironment.getApplication(), id)

/** The drawable resource that the view [id]'s background was made from. */
fun View.backgroundRes(id: Int): Int = shadowOf(findViewById<View>(id).background).createdFromResId

fun View.tint(id: Int): Int? = findViewById<View>(id).backgroundTintList?.defaultColor

fun View.textColor(id: Int): Int = findViewById<TextView>(id).currentTextColor
