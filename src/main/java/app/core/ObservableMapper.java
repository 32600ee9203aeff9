/*
 * Maps a TaskClient to an asynchronous result: apply submits the stored transformer to the client
 * with a MappedResultListener tied to a new CompletableResult, and returns that result.
 */
package app.core;

import java.util.Objects;

public final class ObservableMapper implements ResultMapper {
    public final Transformer transformer;

    public ObservableMapper(MapperSource source, Transformer transformer) {
        this.transformer = transformer;
        Objects.requireNonNull(source);
    }

    @Override
    public final AsyncResult apply(Object task) {
        TaskClient client = (TaskClient) task;
        CompletableResult taskSource = new CompletableResult();
        MappedResultListener listener = new MappedResultListener(this, taskSource);
        client.submit(this.transformer, listener);
        return taskSource;
    }
}
