package com.garrotra.mobilepos.adapter

import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.data.model.Message
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ListAdaptersTest {

    @Test
    fun messageAdapterListsSenderAndText() {
        val adapter = MessageAdapter(listOf(Message("Kitchen", "Table 4 ready"), Message("Bar", "Out of lime")))
        val list = show(adapter)
        assertEquals("Kitchen", list.row(0).text(R.id.tvSenderName))
        assertEquals("Out of lime", list.row(1).text(R.id.tvMessage))

        adapter.notifyList(listOf(Message("Till", "Float counted")))
        list.relayout()
        assertEquals(1, list.childCount)
        assertEquals("Float counted", list.row(0).text(R.id.tvMessage))
    }
}
