package d.a

abstract class d1<out J : z0>(@JvmField val h_3: J) : r(), k0, u0 {

    override fun a(): Boolean = true

    override fun b(): h1? = null

    // Detaches this node from the job it was registered with.
    override fun c() {
        val jobSupport = h_3 as e1
        // The loop repeats only while this node is still the job's state and the CAS to f1.g lost
        // a race.
        do {
            val state = jobSupport.z()
            if (state !is d1<*>) {
                if (state is u0 && state.b() != null) m()
                return
            }
        } while (state === this && !e1.e.compareAndSet(jobSupport, state, f1.g))
    }
}
