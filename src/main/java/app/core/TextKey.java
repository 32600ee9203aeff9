/*
 * Wraps a string as a Key whose equality, hash and text form all come from that string, so
 * TextKeys with equal strings act as the same map key.
 */
package app.core;

public final class TextKey implements Key {
    public final String value;

    public TextKey(String s) {
        this.value = s;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof TextKey)) {
            return false;
        } else {
            // Requires a non-null value; equals and hashCode both dereference it.
            return this.value.equals(((TextKey) obj).value);
        }
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final String toString() {
        return this.value;
    }
}
