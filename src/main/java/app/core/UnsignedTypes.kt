/*
 * Recognizes the serial descriptors of Kotlin's four unsigned types, and a unit descriptor.
 */
package app.core

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor

object UnsignedTypes {
    val unsignedTypes: Set<SerialDescriptor> = setOf(
        UInt.serializer().descriptor, ULong.serializer().descriptor,
        UByte.serializer().descriptor, UShort.serializer().descriptor
    )

    /**
     * Both checks must hold, so a descriptor that is not inline never matches.
     */
    fun isUnsignedType(descriptor: SerialDescriptor): Boolean = descriptor.isInline && descriptor in unsignedTypes

    fun isUnitType(descriptor: SerialDescriptor): Boolean = descriptor.isInline && descriptor == Descriptors.unitDescriptor()
}
