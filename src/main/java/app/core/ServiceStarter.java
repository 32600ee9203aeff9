package app.core;

// Starts the service that belongs to the task's owner.
public final class ServiceStarter implements Runnable {
    public final ServiceTask task;

    public ServiceStarter(ServiceTask task) {
        this.task = task;
    }

    /**
     * Looks up the service on every run, not at construction.
     */
    @Override
    public void run() {
        ServiceHost.getService(task.owner).start();
    }
}
