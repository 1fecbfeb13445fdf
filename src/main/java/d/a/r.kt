package d.a

/** Base of the completion nodes: a node of a job's list. */
abstract class r : d.a.a.i()
