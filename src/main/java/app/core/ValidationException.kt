/*
 * An exception that carries only its message text.
 */
package app.core

class ValidationException(s: String): Exception(s)
