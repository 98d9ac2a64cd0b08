/*
 * Queues tasks and keeps a packed count of uses: A0 stores a task in a ring buffer, N0 takes the
 * oldest one and runs it, and J0 and x0 add and remove uses, calling shutdown once the count falls
 * to zero if a confined use was ever added.
 */
package coroutines

import coroutines.f0_2
import coroutines.v_2
import app.listener.h8_2

abstract class EventLoop() : v_2() {
    var w = 0L
    var x = false
    var y: h8_2? = null
    fun A0(task: f0_2<*>) {
        val queue = y ?: h8_2().also { y = it }
        val elements = queue.d as Array<Any?>
        val tail = queue.c
        elements[tail] = task
        // The index wraps by masking, so the array length must be a power of two: with length 16,
        // tail 15 becomes 0.
        queue.c = (elements.size - 1) and (tail + 1)
        if (queue.c == queue.b) queue.c()
    }

    fun N0(): Boolean {
        val queue = y ?: return false
        val head = queue.b
        var task: f0_2<*>? = null
        if (head != queue.c) {
            val elements = queue.d as Array<Any?>
            val element = elements[head]
            elements[head] = null
            queue.b = (head + 1) and (elements.size - 1)
            task = element as f0_2<*>
        }
        if (task == null) return false
        task.run()
        return true
    }

    fun J0(unconfined: Boolean) {
        w += y0(unconfined)
        if (!unconfined) x = true
    }

    // True while at least one unconfined use is counted
    fun L0(): Boolean {
        return w >= y0(true)
    }

    // Unconfined uses are counted in the upper 32 bits
    fun y0(unconfined: Boolean) = if (unconfined) 1L shl 32 else 1L

    open fun shutdown() {}

    fun x0(unconfined: Boolean) {
        w -= y0(unconfined)
        // Shutdown needs both a count at zero or below and x, which only J0(false) sets.
        if (w > 0) return
        if (x) shutdown()
    }
}
