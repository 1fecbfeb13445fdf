/*
 * f1.g answers true and null, the state of a fresh e1.
 */
package d.a

/** A job state: whether it is active, and its node list (null when it has none). */
interface u0 {
    fun a(): Boolean

    fun b(): h1?
}
