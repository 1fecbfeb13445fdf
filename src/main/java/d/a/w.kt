package d.a

/** Base of the dispatchers, such as the event loop [n0]. */
abstract class w
