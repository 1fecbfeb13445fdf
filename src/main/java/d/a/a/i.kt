/*
 * Nodes form a ring through next and prev; an empty head and an unlinked node alike point at
 * themselves.
 */
package d.a.a

/** A node of a circular doubly linked list; an unlinked node points at itself. */
open class i {
    private var next: i = this
    private var prev: i = this

    /** The next element. */
    fun i(): Any = next

    /** The next node. */
    fun j(): i = next

    /** Unlinks this node; false when it was not linked. */
    open fun m(): Boolean {
        if (next === this) return false
        prev.next = next
        next.prev = prev
        next = this
        prev = this
        return true
    }

    /** Links [node] at the end of the list that this node heads. */
    fun addLast(node: i) {
        node.prev = prev
        node.next = this
        // prev still names the old tail here, so it must be relinked before prev moves.
        prev.next = node
        prev = node
    }
}
