/*
 * Builds a ConfigMessage, starting from its default instance, by appending or clearing ConfigItem
 * entries.
 */
package app.core;

public final class ConfigBuilder extends MessageBuilder implements MessageAccessor {
    public ConfigBuilder(BuilderToken builder) {
        super(ConfigMessage.getDefaultInstance());
    }

    public final int getItemCount() {
        return ((ConfigMessage) this.instance).getItemCount();
    }

    /**
     * Calls copyOnWrite() before changing instance, then builds the given item and appends it.
     * Returns this so calls can be chained.
     */
    public final ConfigBuilder addItem(ConfigItemBuilder item) {
        copyOnWrite();
        ConfigMessage.addItem((ConfigMessage) this.instance, (ConfigItem) item.build());
        return this;
    }

    public final ConfigBuilder clearItems() {
        copyOnWrite();
        ConfigMessage.clearItems((ConfigMessage) this.instance);
        return this;
    }
}
