/*
 * Runs acquire and release of the base Pool under one private lock object, so only one thread at a
 * time reaches it.
 */
package app.core

/**
 * A synchronized (thread-safe) Pool.
 */
open class SynchronizedPool(maxPoolSize: Int) : Pool(maxPoolSize) {
    private val lock = Any()

    override fun acquire(): Any? {
        synchronized(lock) { 
            return super.acquire()
        }
    }

    override fun release(instance: Any): Boolean {
        synchronized(lock) { 
            return super.release(instance)
        }
    }
}
