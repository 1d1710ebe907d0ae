/* Plain holder of the slot that AnalysisRequestSender.updateSlot reaches by reflection under hidden names. */
package com.zenmebex.internal

internal class SlotHolder
