/*
 * Stores one ConsentSource per ConsentType and round-trips it through a string made of a leading
 * '1' then one code character per type, in enum order. toString fills absent types with UNSET's
 * code and get returns UNSET for them, so a missing entry and an UNSET entry read the same.
 */
package app.core;

import java.util.EnumMap;

public final class ConsentMap {
    private final EnumMap purposes;

    // equivalent to ConsentMap.fromString("00...00");
    public ConsentMap() {
        purposes = new EnumMap<>(ConsentType.class);
    }

    public ConsentMap(EnumMap purposes) {
        this.purposes = new EnumMap<>(ConsentType.class);
        this.purposes.putAll(purposes);
    }

    public static ConsentMap fromString(String str) {
        var purposes = new EnumMap<ConsentType, ConsentSource>(ConsentType.class);
        // Parsing happens only when the string starts with '1' and has at least one character per
        // type after it; with three types "1abc" qualifies but "1ab" yields an empty map, and
        // characters past the last type are ignored.
        if (str.length() > ConsentType.values().length && str.charAt(0) == '1') {
            var values = ConsentType.values();
            for (int i = 0; i < values.length; i++) {
                var purpose = values[i];
                // Offset by one because character 0 is the leading flag.
                char c = str.charAt(i + 1);
                var access = ConsentSource.fromCode(c);
                purposes.put(purpose, access);
            }
            return new ConsentMap(purposes);
        } else {
            return new ConsentMap();
        }
    }

    @Override
    public final String toString() {
        var sb = new StringBuilder();
        sb.append("1");
        for (var purpose : ConsentType.values()) {
            var consent = (ConsentSource) purposes.get(purpose);
            if (consent == null) {
                consent = ConsentSource.UNSET;
            }
            sb.append(consent.code());
        }
        return sb.toString();
    }

    public final void set(ConsentType purpose, ConsentSource consent) {
        purposes.put(purpose, consent);
    }

    /**
     * Levels 0 and -20 both map to API, and any level other than the five listed, such as 10,
     * stores UNSET.
     */
    public final void setFromLevel(ConsentType purpose, int level) {
        var source = switch (level) {
            case -10 -> ConsentSource.MANIFEST;
            case 0 -> ConsentSource.API;
            case 30 -> ConsentSource.INITIALIZATION;
            case -20 -> ConsentSource.API;
            case -30 -> ConsentSource.TCF;
            default -> ConsentSource.UNSET;
        };
        purposes.put(purpose, source);
    }

    public final ConsentSource get(ConsentType purpose) {
        var consent = (ConsentSource) purposes.get(purpose);
        return consent == null ? ConsentSource.UNSET : consent;
    }
}
