/*
 * Price grade of an ad, one bit per grade, so several grades can be asked for in one mask.
 */
package com.melteno.googlead.common.model

/**
 * desc   : 广告价格等级，value 为掩码位
 */
enum class DGAdGrade(val value: Long) {
    Unknown(0x000),
    High(0x001),
    Middle(0x002),
    Low(0x004);

    // DGAdGrade 是否命中Mask值
    fun isHit(value: Long): Boolean {
        // Example: mask 0x003 hits High and Middle; Unknown, having no bits, hits no mask.
        return value and this.value != 0L
    }

    companion object {
        fun isHighOrMiddle(grade: DGAdGrade): Boolean {
            return grade == High || grade == Middle
        }
    }
}
