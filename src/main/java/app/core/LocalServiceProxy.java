/*
 * Forwards each call unchanged to the ServiceBackend given at construction and returns its result
 * directly, so every behaviour comes from that backend. BundleListener is a ServiceListener
 * subtype that registerListener accepts and hands on to the backend.
 */
package app.core;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public class LocalServiceProxy {

    public final ServiceBackend service;

    public LocalServiceProxy(ServiceBackend service) {
        super();
        // Stored without a null check, so a null backend fails with a NullPointerException on the
        // first forwarded call.
        this.service = service;
    }

    public List getItems(String first, String second) {
        return this.service.getItems(first, second);
    }

    public int getCount(String key) {
        return this.service.getCount(key);
    }

    public Map queryMap(String first, String second, boolean flag) {
        return this.service.queryMap(first, second, flag);
    }

    public void dispatch(String first, String second, Bundle bundle) {
        this.service.dispatch(first, second, bundle);
    }

    public void sendMessage(String first, String second, Bundle bundle) {
        this.service.sendMessage(first, second, bundle);
    }

    public void restoreState(Bundle bundle) {
        this.service.restoreState(bundle);
    }

    public void registerListener(LocalServiceProxy.BundleListener listener) {
        this.service.registerListener(listener);
    }

    public interface BundleListener extends ServiceListener {
    }
}
