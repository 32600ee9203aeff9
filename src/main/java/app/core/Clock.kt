/*
 * Supplies the current time in milliseconds through a replaceable source.
 */
package app.core

object Clock {
    var timeSource: () -> Long = System::currentTimeMillis

    fun now(): Long = timeSource.invoke()
}
