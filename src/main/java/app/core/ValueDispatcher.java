package app.core;

// Applies the stored target to every value it receives.
public final class ValueDispatcher implements ValueSink {
    public final Target target;

    public ValueDispatcher(Target target) {
        this.target = target;
    }

    @Override
    public void dispatch(Object value) {
        TargetHolder holder = (TargetHolder) value;
        holder.applyTarget(target);
    }
}
