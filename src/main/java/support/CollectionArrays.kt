/*
 * Copies a collection into an array by following its iterator rather than its reported size: the
 * array grows by half when more elements arrive and is trimmed when fewer do. toArray builds an
 * Any? array, while copyToArray fills the caller's array when it is big enough and otherwise a new
 * one of its component type.
 */
package support

val EMPTY_ARRAY: Array<Any?> = arrayOfNulls<Any?>(0)

fun Collection<*>.toArray(): Array<Any?> {
  val size = size
  if (size == 0) return EMPTY_ARRAY
  val iterator = iterator()
  if (!iterator.hasNext()) return EMPTY_ARRAY
  var index = 0
  var result = arrayOfNulls<Any?>(size)
  while (true) {
    result[index++] = iterator.next()
    when {
      index >= result.size -> {
        // The collection yielded more elements than it reported: grow by half.
        if (iterator.hasNext()) {
          // Grows by about half: index 10 gives 31 ushr 1 = 15. If index * 3 + 1 wraps so that cap
          // is no longer above index, cap is clamped to Integer.MAX_VALUE − 2, and an array
          // already at that size throws OutOfMemoryError.
          var cap = ((index * 3) + 1) ushr 1
          if (cap <= index) {
            if (index >= java.lang.Integer.MAX_VALUE - 2) throw OutOfMemoryError()
            cap = java.lang.Integer.MAX_VALUE - 2
          }
          result = result.copyOf(cap)
        } else {
          return result
        }
      }
      !iterator.hasNext() -> return result.copyOf(index)
    }
  }
}

@Suppress("UNCHECKED_CAST")
fun <T : Any> Collection<*>.copyToArray(result: Array<T?>): Array<T?> {
  val size = size
  if (size == 0) {
    if (result.isNotEmpty()) result[0] = null
    return result
  }
  val iterator = iterator()
  if (!iterator.hasNext()) {
    if (result.isNotEmpty()) result[0] = null
    return result
  }
  var index = 0
  var destination: Array<T?> =
      if (size <= result.size) result
      else java.lang.reflect.Array.newInstance(result.javaClass.componentType, size) as Array<T?>
  while (true) {
    destination[index++] = iterator.next() as T?
    when {
      index >= destination.size -> {
        // The collection yielded more elements than it reported: grow by half.
        if (iterator.hasNext()) {
          var cap = ((index * 3) + 1) ushr 1
          if (cap <= index) {
            if (index >= java.lang.Integer.MAX_VALUE - 2) throw OutOfMemoryError()
            cap = java.lang.Integer.MAX_VALUE - 2
          }
          destination = destination.copyOf(cap)
        } else {
          return destination
        }
      }
      // Reached only while index is below the array length, so the slot exists; the null marks the
      // end of the elements in a caller's array longer than the collection, as slot 0 does above
      // for an empty one.
      !iterator.hasNext() -> return if (destination === result) {
        result[index] = null
        result
      } else destination.copyOf(index)
    }
  }
}
