/*
 * Creates producer coroutines backed by a channel and lets a producer suspend until that channel
 * closes. createProducer starts the block with the ProducerCoroutine as its ProducerScope and
 * returns that same object as the ReceiveChannel. awaitClose only works inside such a block.
 */
package app.core

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.suspendCancellableCoroutine

object ProducerBuilders {
    fun <T> createProducer(
        scope: CoroutineScope,
        context: CoroutineContext = EmptyCoroutineContext,
        capacity: Int = 0,
        onOverFlow: BufferOverflow = BufferOverflow.SUSPEND,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        onReceive: ((Throwable?) -> Unit)? = null,
        block: suspend (ProducerScope<T>) -> Unit

    ): ReceiveChannel<T> {
        // With capacity 0 and SUSPEND, the channel is a rendezvous channel, so each send waits
        // until a receiver takes the element.
        val chan = Channel<T>(capacity, onOverFlow)
        val newContext = scope.newCoroutineContext(context)
        val coroutine = ProducerCoroutine(newContext, chan)
        if (onReceive != null) {
            // The callback receives null on normal completion, or the cause otherwise.
            coroutine.invokeOnCompletion(onReceive)
        }
        coroutine.start(start, coroutine, block)
        return coroutine
    }

    suspend fun awaitClose(scope: ProducerScope<*>, block: () -> Unit) {
        // The caller's Job must be this exact producer, so a call from a child or any other
        // coroutine throws.
        if (coroutineContext[Job] !== scope) {
            throw IllegalStateException("awaitClose() can only be invoked from the producer context")
        }
        try {
            suspendCancellableCoroutine<Unit> { cont: CancellableContinuation<Unit> ->
                scope.invokeOnClose { cont.resume(Unit) }
            }
        } finally {
            // Because this is in finally, block runs both when the channel closes and when the
            // wait is cancelled.
            block()
        }
    }
}
