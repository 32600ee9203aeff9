/*
 * Metrics message holding interval, batch size, start and end times, name, source, accuracy and a
 * list of MetricsEntry values, built on the LiteMessage base. Each setter stores its value and
 * sets its own bit in bitField0, so the mask records which fields were set, and the static setXOf
 * helpers forward to those setters. A shared default instance, registered in the static block,
 * backs newBuilder and dispatch, which answers the base class's requests by ordinal.
 */
package app.core;

public final class MetricsSample extends LiteMessage implements MessageView {
    private MessageList entries = emptyList();
    private long endTime;
    private int batchSize;
    private long startTime;
    private int accuracy;
    private int intervalSeconds;
    private String source = "";
    private String name = "";
    private static final MetricsSample defaultInstance;
    /**
     * Presence bits: 1 intervalSeconds, 2 batchSize, 4 startTime, 8 name, 16 source, 32 endTime,
     * 64 accuracy. For example, setting startTime and source gives 4 | 16 = 20.
     */
    private int bitField0;
    public static final int FIELD_7 = 7;
    private static volatile MessageParser parser;
    public static final int FIELD_6 = 6;
    public static final int FIELD_5 = 5;
    public static final int FIELD_8 = 8;
    public static final int FIELD_3 = 3;
    public static final int FIELD_4 = 4;
    public static final int FIELD_2 = 2;
    public static final int FIELD_1 = 1;

    public final void setStartTime(long startTime) {
        this.bitField0 |= 4;
        this.startTime = startTime;
    }

    /**
     * Makes the list mutable first, then appends every value from the iterable through the base
     * helper.
     */
    public final void addAllEntries(Iterable values) {
        this.ensureEntriesCapacity();
        AbstractLiteMessage.addAll(values, this.entries);
    }

    public final void setBatchSize(int size) {
        this.bitField0 |= 2;
        this.batchSize = size;
    }

    public final void setIntervalSeconds(int seconds) {
        this.bitField0 |= 1;
        this.intervalSeconds = seconds;
    }

    /**
     * getClass throws NullPointerException for a null source before the bit or the field changes;
     * setName does the same for name.
     */
    public final void setSource(String source) {
        source.getClass();
        this.bitField0 |= 16;
        this.source = source;
    }

    /**
     * Asks the shared default instance for a builder; the cast throws ClassCastException if a
     * different type comes back.
     */
    public static MetricsSampleBuilder newBuilder() {
        return (MetricsSampleBuilder) defaultInstance.createBuilder();
    }

    public static void setSourceOf(MetricsSample metricsSample, String string) {
        metricsSample.setSource(string);
    }

    public static void setAccuracyOf(MetricsSample metricsSample, int n) {
        metricsSample.setAccuracy(n);
    }

    public static void setBatchSizeOf(MetricsSample metricsSample, int n) {
        metricsSample.setBatchSize(n);
    }

    public static void setEndTimeOf(MetricsSample metricsSample, long l) {
        metricsSample.setEndTime(l);
    }

    public MetricsSample() {
    }

    static {
        defaultInstance = new MetricsSample();
        registerDefaultInstance(MetricsSample.class, defaultInstance);
    }

    public final void setEndTime(long endTime) {
        this.bitField0 |= 32;
        this.endTime = endTime;
    }

    public final void setName(String name) {
        name.getClass();
        this.bitField0 |= 8;
        this.name = name;
    }

    public static void addAllEntriesOf(MetricsSample metricsSample, Iterable iterable) {
        metricsSample.addAllEntries(iterable);
    }

    /**
     * A list that reports itself not modifiable is swapped for a mutable copy, so additions never
     * go into the list it started with.
     */
    public final void ensureEntriesCapacity() {
        MessageList list = this.entries;
        if (!list.isModifiable()) {
            this.entries = mutableCopy(list);
        }
    }

    public static void setStartTimeOf(MetricsSample metricsSample, long l) {
        metricsSample.setStartTime(l);
    }

    public static MetricsSample getDefaultInstance() {
        return defaultInstance;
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
                Object[] objects = new Object[]{"", "", MetricsEntry.class, "", "", "", "", "", "", ""};
                result = newMessageInfo(defaultInstance, "", objects);
                break;

            case 3:
                result = new MetricsSample();
                break;

            case 4:
                result = new MetricsSampleBuilder(null);
                break;

            case 5:
                result = defaultInstance;
                break;

            // Double-checked locking on the volatile parser: the unlocked read skips the lock once
            // a parser is set, and the recheck under the class lock keeps two threads from storing
            // separate parsers.
            case 6:
                MessageParser current = parser;
                MessageParser created = current;
                if (current == null) {
                    synchronized(MetricsSample.class) {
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

    public final void setAccuracy(int accuracy) {
        this.bitField0 |= 64;
        this.accuracy = accuracy;
    }

    public static void setNameOf(MetricsSample metricsSample, String string) {
        metricsSample.setName(string);
    }

    public static void setIntervalSecondsOf(MetricsSample metricsSample, int n) {
        metricsSample.setIntervalSeconds(n);
    }
}
