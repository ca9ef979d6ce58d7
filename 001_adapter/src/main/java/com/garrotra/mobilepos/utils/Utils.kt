package com.garrotra.mobilepos.utils

import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.Toast
import com.garrotra.mobilepos.ui.base.MyApp
import java.text.DecimalFormat

/** order_type_id values of the order types; "1" is an order at a table. */
const val DINE_IN = "1"
const val COLLECTION = "2"
const val DELIVERY = "3"
const val WAITING = "4"

/** The server sends absent texts as null or as the text "null": both give "". */
fun String?.toNonNullString(): String = if (this != null && this != "null") this else ""

@JvmName("toNonNullStringOf")
fun toNonNullString(checkString: String?): String = checkString.toNonNullString()

val currencySymbol: String
    get() = MyApp.currencySymbol

val df: DecimalFormat
    get() = MyApp.df

@JvmName("currencySymbolOf")
fun getCurrencySymbol(): String = MyApp.currencySymbol

fun format2Digit(amount: Float): String = df.format(amount)

/** Runs [onSafeClick] for a tap only when the last one it took was over a second ago. */
fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    var lastClickTime: Long? = null
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime.let { it == null || now - it >= 1000L }) {
            lastClickTime = now
            onSafeClick(it)
        }
    }
}

fun disableForOneSecond(view: View) {
    view.isEnabled = false
    view.postDelayed({ view.isEnabled = true }, 1000L)
}

object Validators {
    @JvmStatic
    fun isNullOrEmpty(text: String?): Boolean = text.isNullOrEmpty()
}

object CommonFunctions {
    /** 0 when nothing is paid, 1 when paid in full, 2 when paid in part. */
    @JvmStatic
    fun orderPaymentStatus(total: Float, paidAmount: Float): Int = when {
        paidAmount <= 0f -> 0
        paidAmount >= total -> 1
        else -> 2
    }
}

object LogUtils {
    private const val TAG = "MobilePOS"

    @JvmStatic
    fun e(message: String) {
        Log.e(TAG, message)
    }

    @JvmStatic
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}

object ToastUtils {
    @JvmStatic
    fun makeLongToast(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show()
    }
}
