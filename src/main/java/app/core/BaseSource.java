/*
 * Shares one media source among several callers. The first prepareCaller records the calling
 * looper and player identity and calls the subclass's prepareSource, and refreshSourceInfo caches
 * each new Session and passes it to every caller. A separate enabled set drives the onFirstEnabled
 * and onUnused hooks, and releaseCaller resets all state and calls releaseSource when the last
 * caller leaves.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public abstract class BaseSource implements MediaSource {
    public Session mediaInfo;

    public final SourceEventDispatcher eventDispatcher = new SourceEventDispatcher();
    public final SourceEventDispatcher createDefaultEventDispatcher(PeriodId mediaId) {
        return this.eventDispatcher.forPeriod(0, mediaId);
    }

    public final SourceEventDispatcher createEventDispatcher(int windowIndex, PeriodId mediaId) {
        return this.eventDispatcher.forPeriod(windowIndex, mediaId);
    }

    /**
     * Hook called by removeCaller when the enabled set goes from non-empty to empty; it does
     * nothing by default.
     */
    public void onUnused() {

    }

    /**
     * Despite its name this only disables the caller, which stays in callers. Comparing the state
     * before and after the removal makes onUnused fire once per transition, and not for a caller
     * that was never enabled.
     */
    @Override
    public final void removeCaller(SourceCaller caller) {
        boolean isEnabled = this.hasEnabledCallers();
        this.enabledCallers.remove(caller);
        if (isEnabled && !this.hasEnabledCallers()) {
            onUnused();
        }
    }

    /**
     * Every caller that has prepared and not yet released, in preparation order, which is the
     * order refreshSourceInfo notifies them in.
     */
    public final ArrayList callers = new ArrayList<>(1);

    /**
     * Subset of callers currently enabled; being a set, enabling a caller twice has no further
     * effect.
     */
    public final HashSet enabledCallers = new HashSet<>(1);
    public final boolean hasEnabledCallers() {
        return !this.enabledCallers.isEmpty();
    }

    public void onFirstEnabled() {
    }

    public abstract void prepareSource(TransferObserver transferListener);

    public final void refreshSourceInfo(Session timeline) {
        this.mediaInfo = timeline;
        List list = this.callers;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ((SourceCaller) list.get(i)).onSourceInfoRefreshed(this, timeline);
        }
    }

    public Looper playbackLooper;

    @Override
    public final void prepareCaller(SourceCaller caller, TransferObserver transferListener, PlayerIdentity playerId) {
        Looper looper = Looper.myLooper();
        // Checks that the current looper matches the one recorded by the first caller, when one is
        // recorded.
        Checks.checkArgument(this.playbackLooper == null || this.playbackLooper == looper);
        this.playerId = playerId;
        Session timeline = this.mediaInfo;
        this.callers.add(caller);
        // A null looper means no caller is active, so this caller is the first: it is enabled
        // without onFirstEnabled firing, and it starts preparation. Otherwise a cached Session
        // lets the caller be enabled and told at once, while without one it is only added and
        // waits for refreshSourceInfo.
        if (playbackLooper == null) {
            this.playbackLooper = looper;
            this.enabledCallers.add(caller);
            this.prepareSource(transferListener);
        } else if (timeline != null) {
            this.enableCaller(caller);
            caller.onSourceInfoRefreshed(this, timeline);
        }
    }

    @Override
    public Session getTimeline() {
        return null;
    }
    public abstract void releaseSource();

    @Override
    public void maybeThrowError(MediaEntry playbackException) {
        throw null;
    }

    @Override
    public boolean isSingleWindow() {
        return true;
    }

    public final DrmEventDispatcher drmDispatcher = new DrmEventDispatcher();

    public final DrmEventDispatcher createDrmEventDispatcher(PeriodId mediaPeriodId) {
        return drmDispatcher.forPeriod(0, mediaPeriodId);
    }
    @Override
    public final void removeDrmEventListener(DrmEventListener eventListener) {
        this.drmDispatcher.removeEventListener(eventListener);
    }

    @Override
    public final void enableCaller(SourceCaller caller) {
        // throws NullPointerException while no caller has prepared this source
        playbackLooper.getClass();
        boolean isEnabled = hasEnabledCallers();
        this.enabledCallers.add(caller);
        if (!isEnabled) {
            this.onFirstEnabled();
        }
    }

    @Override
    public final void addEventListener(Handler handler, SourceEventListener eventListener) {
        this.eventDispatcher.addEventListener(handler, eventListener);
    }

    @Override
    public final void addDrmEventListener(Handler handler, DrmEventListener eventListener) {
        this.drmDispatcher.addEventListener(handler, eventListener);
    }

    @Override
    public final void removeEventListener(SourceEventListener eventListener) {
        this.eventDispatcher.removeEventListener(eventListener);
    }

    public PlayerIdentity playerId;
    /**
     * playerId is set by prepareCaller and cleared when the last caller is released, so the null
     * check fails outside that span.
     */
    public final PlayerIdentity getPlayerId() {
        PlayerIdentity checker = playerId;
        Checks.checkNotNull(checker);
        return checker;
    }

    @Override
    public final void releaseCaller(SourceCaller caller) {
        this.callers.remove(caller);
        // Resetting the looper, Session and player identity makes the next prepareCaller act as
        // the first again; this path calls releaseSource and not onUnused.
        if (this.callers.isEmpty()) {
            this.playbackLooper = null;
            mediaInfo = null;
            this.playerId = null;
            this.enabledCallers.clear();
            this.releaseSource();
        } else {
            this.removeCaller(caller);
        }
    }

    public final DrmEventDispatcher createDrmEventDispatcherAt(int windowIndex, PeriodId mediaPeriodId) {
        return drmDispatcher.forPeriod(windowIndex, mediaPeriodId);
    }
}
