/*
 * Reports a task failure to a listener: notify casts the listener to TaskListener and passes it
 * the record's task, the record's state and the stored error.
 */
package app.core;

public final class ErrorNotifier implements ListenerNotifier {
    public final TaskRecord task;
    public final Throwable error;

    public ErrorNotifier(TaskRecord task, Throwable th) {
        this.task = task;
        this.error = th;
    }

    @Override
    public final void notify(Object listener) {
        TaskRecord task = this.task;
        ((TaskListener) listener).onTaskFailed((TaskInfo) task.getTask(), task.getState(), this.error);
    }
}
