package app.core

/**
 * Creates a [SerialDescriptor] named [name] around a serializer whose only child is
 * [primitiveSerializer]. That serializer itself supports neither encoding nor decoding.
 */
fun createSerializer(name: String, primitiveSerializer: KSerializer<*>): SerialDescriptor {
    return PrimitiveDescriptor(name, object : PrimitiveSerializer {
        // The only working member: it reports primitiveSerializer as the sole type parameter.
        override fun typeParametersSerializers() = arrayOf(primitiveSerializer)
        // Any decode, encode or descriptor call through this serializer throws
        // IllegalStateException.
        override fun deserialize(decoder: Decoder) = throw IllegalStateException("unsupported")
        override fun serialize(encoder: Encoder, value: Any?) = throw IllegalStateException("unsupported")
        override fun descriptor(): SerialDescriptor = throw IllegalStateException("unsupported")
    })
}
