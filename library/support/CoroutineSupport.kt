/*
 * Runs a receiver-taking suspend block straight against a completion and maps the outcome to a
 * suspend-style return, either COROUTINE_SUSPENDED or a plain value, rethrowing failures; also
 * builds debug strings for objects and continuations.
 */
package support

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import coroutines.b1_2
import coroutines.q_2
import coroutines.s0_2
import vi.d_2
import vi.n_2

@Suppress("UNCHECKED_CAST")
fun <T, R> startCoroutine(
  completion: n_2<in T>,
  receiver: R,
  block: suspend R.() -> T
): Any? {
  val value: Any? = try {
    (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, completion)
  } catch (exception: Throwable) {
    q_2(exception)
  }
  // A suspended block resumes through completion on its own later, so only an immediate result or
  // a caught exception is passed to completion.z.
  if (value === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
  val outcome = completion.z(value)
  return when {
    outcome === b1_2.b -> COROUTINE_SUSPENDED
    outcome is q_2 -> throw outcome.a
    outcome is s0_2 -> outcome.a
    else -> outcome
  }
}

fun Any.simpleNameOf(): String = this.javaClass.simpleName

fun Any?.identityHashHex(): String = Integer.toHexString(System.identityHashCode(this))

fun Continuation<*>.describeContinuation(): String =
    when (this) {
      is d_2 -> this.toString()
      else ->
          runCatching { "$this@${identityHashHex()}" }
              .getOrElse { "${javaClass.name}@${identityHashHex()}" }
    }
