package app.core;

/**
 * Immutable group of a Keyed, a Payload and a Metadata value, stored as first, second and third.
 */
public final class ResultTriple {
    public final Keyed first;
    public final Payload second;
    public final Metadata third;

    public ResultTriple(Keyed keyed, Payload payload, Metadata metadata) {
        this.first = keyed;
        this.second = payload;
        this.third = metadata;
    }
}
