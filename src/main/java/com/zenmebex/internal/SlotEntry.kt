/* Plain holder of the entry that AnalysisRequestSender.updateSlot builds by reflection (its slot and value). */
package com.zenmebex.internal

internal class SlotEntry(@JvmField val slot: Int, @JvmField val value: Long?)
