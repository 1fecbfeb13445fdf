/*
 * Holds only the queue's storage: sixteen empty slots and two indices at zero.
 */
package d.a.a

/** An array queue: [a] holds the elements (its length a power of two), [b] is the head, [c] the tail. */
class b<T> {
    @JvmField
    var a: Array<Any?> = arrayOfNulls(16)

    @JvmField
    var b: Int = 0

    @JvmField
    var c: Int = 0
}
