package app.core

object Coroutines {
    // Runs the block against the session's receiver and hands that receiver back.
    suspend fun <T> withReceiver(c: SessionRunner, block: suspend Receiver.() -> T): Receiver =
        c.withSession {
            val receiver = it.receiver()
            block(receiver)
            // The block's result is discarded; callers get the receiver itself.
            receiver
        }
}
