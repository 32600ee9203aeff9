/*
 * Message type holding a name string and a list of ConfigItem entries, built on the LiteMessage
 * base. The static block creates and registers one shared default instance. dispatch answers the
 * base class's requests by ordinal with a flag byte, message info, a new instance, a builder, the
 * default instance or the parser.
 */
package app.core;

public final class ConfigMessage extends LiteMessage implements MessageView {
    private int maxDuration = 1000;
    private MessageList entries = emptyList();
    private int maxCount = 1000;
    private int bitField0;
    private String name = "";
    private int maxBytes = 1000;
    private static final ConfigMessage defaultInstance;
    public static final int FIELD_3 = 3;
    private static volatile MessageParser parser;
    public static final int FIELD_2 = 2;
    public static final int FIELD_4 = 4;
    public static final int FIELD_1 = 1;
    public static final int FIELD_5 = 5;

    public static void setNameOf(ConfigMessage configMessage, String string) {
        configMessage.setName(string);
    }

    public static ConfigMessage getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * Returns the same shared object as getDefaultInstance, not a copy.
     */
    public static ConfigMessage getDefaultInstanceCopy() {
        return defaultInstance;
    }

    /**
     * getClass throws NullPointerException on null before any field changes; bit 1 of bitField0
     * records that the name was set.
     */
    public final void setName(String name) {
        name.getClass();
        this.bitField0 |= 1;
        this.name = name;
    }

    public ConfigMessage() {
    }

    public final int getItemCount() {
        return this.entries.size();
    }

    public static void addItem(ConfigMessage configMessage, ConfigItem item) {
        item.getClass();
        configMessage.ensureEntriesCapacity();
        configMessage.entries.add(item);
    }

    /**
     * Replaces the list instead of clearing it in place; the next addItem makes a mutable copy
     * again if the new list is not modifiable.
     */
    public static void clearItems(ConfigMessage configMessage) {
        configMessage.entries = emptyList();
    }

    /**
     * Copy-on-write: a list that reports itself not modifiable is swapped for a mutable copy
     * before anything is added.
     */
    public final void ensureEntriesCapacity() {
        MessageList list = this.entries;
        if (!list.isModifiable()) {
            this.entries = mutableCopy(list);
        }
    }

    @Override
    public final Object dispatch(MessageMethod method, Object arg0, Object arg1) {
        Object result;
        switch(method.ordinal()) {
            case 0:
                result = (byte) 1;
                break;

            case 1:
            default:
                throw null;

            case 2:
                Object[] objects = new Object[]{"", "", "", ConfigEntry.class, "", LimitKind.verifier(), "", LimitKind.verifier(), "", LimitKind.verifier()};
                result = newMessageInfo(defaultInstance, "", objects);
                break;

            case 3:
                result = new ConfigMessage();
                break;

            case 4:
                result = new ConfigMessageBuilder(null);
                break;

            case 5:
                result = defaultInstance;
                break;

            // Lazily creates the parser with double-checked locking. The volatile field is read
            // once without the lock and rechecked inside it, so only one DefaultParser is ever
            // stored.
            case 6:
                MessageParser current = parser;
                MessageParser created = current;
                if (current == null) {
                    synchronized(ConfigMessage.class) {
                        created = parser;
                        if (created == null) {
                            created = new DefaultParser(defaultInstance);
                            parser = created;
                        }
                    }
                }

                result = created;
                break;
        }

        return result;
    }

    static {
        defaultInstance = new ConfigMessage();
        registerDefaultInstance(ConfigMessage.class, defaultInstance);
    }
}
