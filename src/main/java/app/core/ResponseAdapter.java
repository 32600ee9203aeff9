/*
 * Turns a RequestCall into a result whose shape is chosen by boolean flags fixed at construction.
 * read picks a streaming or blocking source, optionally wraps it, applies the converter if one is
 * set, and then converts it to the requested shape. getType reports the type given to the
 * constructor.
 */
package app.core;

import java.lang.reflect.Type;

public final class ResponseAdapter implements CallResultAdapter {

    public final Type type;

    public final Converter converter;

    public final boolean useStreaming;

    public final boolean nullSafe;

    public final boolean lenient;

    public final boolean useLatest;

    public final boolean asOptional;

    public final boolean asNullable;

    public final boolean asList;

    public ResponseAdapter(Type type, Converter converter,
                    boolean useStreaming,
                    boolean nullSafe,
                    boolean lenient,
                    boolean useLatest,
                    boolean asOptional,
                    boolean asNullable,
                    boolean asList) {
        this.type = type;
        this.converter = converter;
        this.useStreaming = useStreaming;
        this.nullSafe = nullSafe;
        this.lenient = lenient;
        this.useLatest = useLatest;
        this.asOptional = asOptional;
        this.asNullable = asNullable;
        this.asList = asList;
    }

    @Override
    public Object read(RequestCall reader) {
        Observable2 obs = useStreaming ? new StreamingObservable(reader) : new BlockingObservable(reader);
        // nullSafe wins over lenient: with both true, only NullSafeObservable is applied.
        obs = nullSafe ? new NullSafeObservable(obs) : lenient ? new LenientObservable(obs) : obs;
        if (converter != null) obs = obs.withConverter(converter);
        // The first true flag in the order useLatest, asOptional, asNullable, asList picks the
        // shape; with none true, the observable goes to Hooks.wrap.
        return useLatest ? obs.toFlow(BufferMode.LATEST) :
               asOptional ? obs.toOptional() :
               asNullable ? obs.toNullable() :
               asList     ? obs.toList() : Hooks.wrap(obs);
    }

    @Override
    public Type getType() {
        return type;
    }
}
