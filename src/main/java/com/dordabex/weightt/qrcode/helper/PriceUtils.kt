package com.dordabex.weightt.qrcode.helper

import java.math.BigDecimal
import java.math.RoundingMode

object PriceUtils {
    /**
     * Price per day, rounded half up to scale decimals.
     */
    fun calculatePrice(price: Double, days: Double, scale: Int): BigDecimal =
        BigDecimal.valueOf(price).divide(BigDecimal.valueOf(days), scale, RoundingMode.HALF_UP)
}
