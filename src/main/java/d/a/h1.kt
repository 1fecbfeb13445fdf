/*
 * A list head that reports itself as active and as its own list. Its toString lists its d1 entries
 * only when c0.a is set.
 */
package d.a

class h1 : d.a.a.g_2(), u0 {

    override fun b(): h1 = this

    override fun a(): Boolean = true

    override fun toString(): String = if (c0.a) n("Active") else super.toString()

    // Describes the list together with the d1 nodes it holds.
    fun n(name: String): String = buildString {
        append("List{")
        append(name)
        append("}[")
        var first = true
        var node = i() as d.a.a.i
        // Walks from i() via j() until it returns to this head.
        while (node != this@h1) {
            if (node is d1<*>) {
                if (first) first = false else append(", ")
                append(node)
            }
            node = node.j()
        }
        append("]")
    }
}
