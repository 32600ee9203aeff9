/*
 * Store state holding a final exception, built with Int.MAX_VALUE.
 */
package app.core

class FinalFailure(val finalException: Throwable): StoreState(
    Int.MAX_VALUE
)
