package app.core;

// Applies the stored target to every value it receives.
public final class ValueDispatcher implements ValueSink {
    public final Target target;

    public ValueDispatcher(Target target) {
        this.target = target;
    }

    @Override
    public void dispatch(Object compatValue) {
        TargetHolder glValue = (TargetHolder) compatValue;
        glValue.applyTarget(target);
    }
}
