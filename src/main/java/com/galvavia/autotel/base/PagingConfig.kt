package com.galvavia.autotel.base

/**
 * Config parameters for paging.
 *
 *
 * [startIndex] and [initIndex] must not be negative.
 *
 * @property startIndex The start paging number.
 * @property initIndex The init paging number.
 * @property count The total page count. If [count] is -1, the page count is not limited.
 * @property descending Whether the last index is counted from [initIndex] instead of [startIndex].
 */
class PagingConfig
@JvmOverloads constructor(
    val startIndex: Int = 1,
    val initIndex: Int = 1,
    val count: Int = -1,
    val descending: Boolean = false
) {
    companion object {
        /**
         * Both indexes are 0 here, unlike the constructor defaults of 1.
         */
        private val DEFAULT = PagingConfig(0, 0)
        val default: PagingConfig
            get() = DEFAULT
    }

    init {
        require(startIndex >= 0) { "Argument startIndex expected natural number, but value is $startIndex" }
        require(initIndex >= 0) { "Argument initIndex expected natural number, but value is $initIndex" }
    }

    /**
     * Returns the last page index, or [Int.MAX_VALUE] if [count] is -1.
     */
    fun getLastIndex(): Int {
        // With startIndex 1 and count 5 this gives 5. If descending, initIndex 3 and count 2 give
        // 4. A count of 0 gives an index below the start, so the first page is treated as the
        // last.
        return when (count) {
            -1 -> Int.MAX_VALUE
            else -> if (descending) initIndex + count - 1 else startIndex + count - 1
        }
    }
}
