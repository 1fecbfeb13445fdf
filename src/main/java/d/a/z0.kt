package d.a

/** A job: the type that a completion node ([d1]) is registered with. */
interface z0
