/*
 * The whole contract is one method taking nothing and returning nothing.
 */
package d.a

/** Something that can be detached from what it was registered with. */
interface k0 {
    fun c()
}
