/*
 * Defines a protobuf enum for a contactless online PIN setting, mapping integer wire values to
 * three constants and back through a shared adapter.
 */
package com.stripe.bbpos.sdk

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import kotlin.jvm.JvmStatic

enum class ContactlessOnlinePinOption(override val `value`: Int) : WireEnum {
  CONTACTLESS_ONLINE_PIN_OPTION_UNKNOWN(0),
  DISABLED(1),
  ENABLED(2);

  companion object {
    // Unknown wire values decode to CONTACTLESS_ONLINE_PIN_OPTION_UNKNOWN
    @JvmField
    val ADAPTER: ProtoAdapter<ContactlessOnlinePinOption> = object : EnumAdapter<ContactlessOnlinePinOption>(
      ContactlessOnlinePinOption::class,
      Syntax.PROTO_3,
      CONTACTLESS_ONLINE_PIN_OPTION_UNKNOWN
    ) {
      // Delegates to the companion fromValue, so adapter decoding and direct lookups share one
      // mapping.
      override fun fromValue(`value`: Int): ContactlessOnlinePinOption? =
        ContactlessOnlinePinOption.fromValue(`value`)
    }

    @JvmStatic
    public fun fromValue(`value`: Int): ContactlessOnlinePinOption? = when (value) {
      0 -> CONTACTLESS_ONLINE_PIN_OPTION_UNKNOWN
      1 -> DISABLED
      2 -> ENABLED
      else -> null
    }
  }
}
