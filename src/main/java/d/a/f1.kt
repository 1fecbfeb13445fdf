/*
 * Every e1 starts with this one shared object as its state.
 */
package d.a

object f1 {
    /** The state of an active job that has no nodes. */
    @JvmField
    val g: u0 = object : u0 {
        override fun a(): Boolean = true

        override fun b(): h1? = null
    }
}
