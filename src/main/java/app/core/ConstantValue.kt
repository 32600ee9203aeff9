/*
 * Wraps a fixed Value as a Fetchable whose fetch returns it unchanged.
 */
package app.core

data class ConstantValue(val value: Value) : Fetchable {
    override suspend fun fetch(): Any = value
}
