package d.a

/** A task that an event loop ([n0]) queues and runs. */
interface i0<in T> : Runnable
