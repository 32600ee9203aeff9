package app.core

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor

object UnsignedTypes {
    val unsignedTypes: Set<SerialDescriptor> = setOf(
        UInt.serializer().descriptor, ULong.serializer().descriptor,
        UByte.serializer().descriptor, UShort.serializer().descriptor
    )

    /**
     * A descriptor counts only when it is inline and is one of the four unsigned descriptors.
     */
    fun isUnsignedType(vh: SerialDescriptor): Boolean = vh.isInline && vh in unsignedTypes

    fun isUnitType(vh: SerialDescriptor): Boolean = vh.isInline && vh == Descriptors.unitDescriptor()
}
