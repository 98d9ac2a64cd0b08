/*
 * Splits input lazily into the ranges between matches found by nextMatch, which returns each
 * match's start and length. The iterator works out one range ahead in calcNext, and hasNext and
 * next share that result through nextState. After the last match, or once limit ranges are
 * reached, the rest of input comes out as one final range.
 */
package text

class MatchRangeSequence(
    val input: CharSequence,
    val startIndex: Int,
    val limit: Int,
    val nextMatch: (CharSequence, Int) -> Pair<Int, Int>?
) : Sequence<IntRange> {
    override fun iterator(): Iterator<IntRange> = object : Iterator<IntRange> {
        var nextState: Int = -1 // -1 = not computed yet, 0 = end, 1 = next found
        var nextItem: IntRange? = null
        var matchCount: Int = 0
        var currentStartIndex: Int = startIndex.coerceIn(0, input.length)
        var nextSearchIndex: Int = currentStartIndex

        fun calcNext() {
            // Check if there's a next part and whether we've exceeded the limit
            if (nextSearchIndex < 0) {
                nextState = 0
                nextItem = null
                return
            }
            else if (limit > 0 && ++matchCount >= limit || nextSearchIndex > input.length) {
                nextItem = currentStartIndex..input.lastIndex
                nextSearchIndex = -1
            }
            else {
                val match = nextMatch(input, nextSearchIndex)
                if (match == null) {
                    nextItem = currentStartIndex..input.lastIndex
                    nextSearchIndex = -1
                }
                else {
                    val (index, length) = match
                    nextItem = currentStartIndex until index
                    currentStartIndex = index + length
                    // After an empty match the search resumes one position later, so the same
                    // empty match is not found again forever.
                    nextSearchIndex = currentStartIndex + (if (length == 0) 1 else 0)
                }
            }
            nextState = 1
        }

        override fun next(): IntRange {
            if (nextState == -1)
                calcNext()

            if (nextState == 0)
                throw NoSuchElementException()
            val result = nextItem as IntRange
            // Clean next to avoid keeping reference on yielded instance
            nextItem = null
            nextState = -1
            return result
        }

        override fun hasNext(): Boolean {
            if (nextState == -1)
                calcNext()
            return nextState == 1
        }
    }
}
