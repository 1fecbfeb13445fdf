package d.a

abstract class n0 : w() {
    // Use count; an unconfined use weighs 2^32, any other use 1.
    @JvmField
    var f_4 = 0L

    // Set once a non-unconfined use was counted; w() then runs when the count drops to zero.
    @JvmField
    var g_3 = false

    @JvmField
    var h_3: d.a.a.b<i0<*>>? = null

    open fun w() {}

    /**
     * Unconfined uses are counted in the upper 32 bits. For example, one unconfined use plus three
     * others gives 2^32 + 3.
     */
    fun r(unconfined: Boolean): Long = if (unconfined) 1L shl 32 else 1L

    /**
     * Increments [f_4].
     */
    fun t(unconfined: Boolean) {
        f_4 += r(unconfined)
        if (!unconfined) g_3 = true
    }

    /**
     * Decrements [f_4].
     */
    fun q(unconfined: Boolean) {
        f_4 -= r(unconfined)
        if (f_4 > 0L) return // still has some use
        if (g_3) w()
    }

    /**
     * Checks if [f_4] is still at least one unconfined use.
     */
    fun u(): Boolean = f_4 >= r(true)

    // Appends the task to the circular queue, doubling its array when it becomes full.
    fun s(task: i0<*>) {
        var queue = h_3
        if (queue == null) {
            queue = d.a.a.b<i0<*>>()
            h_3 = queue
        }
        val elements = queue.a
        val tail = queue.c
        elements[tail] = task
        // Masking wraps the index only because the length is a power of two, which doubling keeps.
        // With length 16, tail 15 wraps to 0.
        val next = (elements.size - 1) and (tail + 1)
        queue.c = next
        val head = queue.b
        if (next == head) {
            val size = elements.size
            val grown = arrayOfNulls<Any?>(size shl 1)
            // This unrolls the queue into the doubled array. With length 8 and head 3, slots 3..7
            // go to 0..4 and slots 0..2 go to 5..7, giving head 0 and tail 8.
            elements.copyInto(grown, startIndex = head)
            val current = queue.a
            val currentHead = queue.b
            current.copyInto(grown, destinationOffset = current.size - currentHead, endIndex = currentHead)
            queue.a = grown
            queue.b = 0
            queue.c = size
        }
    }

    // Runs the oldest queued task; returns false when there is none.
    fun v(): Boolean {
        val queue = h_3 ?: return false
        val head = queue.b
        var task: i0<*>? = null
        if (head != queue.c) {
            val elements = queue.a
            val element = elements[head]
            // The slot is cleared so the queue does not keep the task reachable.
            elements[head] = null
            queue.b = (head + 1) and (elements.size - 1)
            task = element as i0<*>
        }
        if (task != null) {
            task.run()
            return true
        }
        return false
    }
}
