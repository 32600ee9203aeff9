/*
 * Passes each Sink call straight to delegate, so subclasses override only the calls they
 * intercept.
 */
package app.core

abstract class ForwardingSink(@JvmField val delegate: Sink) : Sink {

    override fun flush()  = delegate.flush()
    override fun timeout(): Timeout = delegate.timeout()
    override fun close() = delegate.close()
    override fun write(source: Buffer, byteCount: Long) = delegate.write(source, byteCount)

    /**
     * Shows the concrete subclass name around the delegate.
     */
    override fun toString(): String = this.javaClass.simpleName + "(" + delegate + ")"
}
