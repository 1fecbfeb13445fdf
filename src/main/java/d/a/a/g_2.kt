package d.a.a

/** A list head: the node that is its own sentinel. */
open class g_2 : i()
