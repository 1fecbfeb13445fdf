/*
 * Keeps the state in a volatile field that the static updater e can compare-and-set atomically; z
 * reads the current value.
 */
package d.a

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/** A job whose state starts as [f1.g] and is swapped with [e]. */
open class e1 : z0 {
    @Volatile
    @JvmField
    var _state: Any? = f1.g

    fun z(): Any? = _state

    companion object {
        @JvmField
        val e: AtomicReferenceFieldUpdater<e1, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(e1::class.java, Any::class.java, "_state")
    }
}
