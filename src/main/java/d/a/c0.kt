/*
 * One mutable flag for the whole process, false at start.
 */
package d.a

object c0 {
    /** Debug flag: when on, [h1.toString] lists the nodes it holds. */
    @JvmField
    var a: Boolean = false
}
