/*
 * Coordinates a primary track and an optional secondary track that serve the same index in a
 * period's format array, so that one can take over from the other. The state field decides which
 * side is live: isActive looks at the primary in states 0, 2 and 4 and at the secondary in 1 and
 * 3. States 2 and 4 mark a handover in progress and state 3 a fade-out. Playback is driven through
 * start, processTracks, advance, toggleState and reset. A begin call requested by start is
 * deferred through primaryStarted or secondaryStarted until setPlaying runs. A track counts as
 * present only when its getState is non-zero.
 */
package app.core;

import java.util.Objects;

public final class DualTrackState {
    public final Track primary;
    public final int index;
    public final Track secondary;
    // 0..4; 2 and 4 mark a transition, 3 marks fading out
    public int  state;
    /**
     * Set when start enables the primary; setPlaying(true) then calls begin once and clears the
     * flag.
     */
    public boolean primaryStarted;
    public boolean secondaryStarted;

    public DualTrackState(Track primary, Track secondary, int index) {
        this.primary = primary;
        this.index = index;
        this.secondary = secondary;
        state = 0;
        primaryStarted = false;
        secondaryStarted = false;
    }

    public boolean hasSecondary() {
        return secondary != null;
    }

    public boolean isInTransition() {
        return state == 2 || state == 4;
    }

    /**
     * Tracks with zero state are ignored, so the result is true when neither track is present.
     */
    public boolean isReady() {
        boolean ready = true;
        if (hasState(primary)) {
            ready = primary.isReady();
        }
        if (secondary != null && hasState(secondary)) {
            ready &= secondary.isReady();
        }
        return ready;
    }

    public boolean isTransitioning() {
        return isInTransition() || isFadingOut();
    }

    public boolean isFadingOut() {
        return state == 3;
    }

    public int countActive() {
        return (hasState(primary) ? 1 : 0) + ((secondary != null && hasState(secondary) ? 1 : 0));
    }

    /**
     * Must not be called mid-transition. Picks the next state: 3 if the primary is present, 4 if
     * only the secondary is, and 2 if neither is.
     */
    public void resetState() {
        Checks.checkState(!isTransitioning());
        state = hasState(primary) ?
            3 :
            (secondary != null && hasState(secondary)) ?
                4 :
                2;
    }

    public int getTrackType() {
        return primary.getTrackType();
    }

    /**
     * Both tracks are always processed. The primary's result is returned unless it is 1, in which
     * case the secondary's is returned. Example: primary 1 and secondary 3 give 3; primary 0 and
     * secondary 3 give 0.
     */
    public int processTracks(Period period, TrackFlags tracks, Callbacks callbacks) {
        int r1 = processTrack(primary, period, tracks, callbacks);
        int r2 = processTrack(secondary, period, tracks, callbacks);
        if (r1 == 1) {
            return r2;
        }
        return r1;
    }

    /**
     * True when the track matching the period is the side being handed over from: the primary
     * during states 2 or 4, or the secondary during state 3.
     */
    public boolean isCurrent(Period period) {
        final Track track = getTrackFor(period);
        return (isInTransition() && track == primary) || (isFadingOut() && track == secondary);
    }

    public static boolean hasState(Track track) {
        return track.getState() != 0;
    }

    /**
     * A null list gives an empty array.
     */
    public static Feature[] createTracks(FeatureList features) {
        final int n = features != null ? features.size() : 0;
        final Feature[] tracks = new Feature[n];
        for (int i = 0; i < n; i++) {
            tracks[i] = features.get(i);
        }
        return tracks;
    }

    /**
     * Returns the minimum over the present tracks, or Long.MAX_VALUE when neither track is
     * present.
     */
    public long getNextDuration(long value, long now) {
        long duration = Long.MAX_VALUE;
        if (hasState(primary)) {
            duration = primary.calculateDuration(value, now);
        }
        if (secondary != null && hasState(secondary)) {
            duration = Math.min(duration, secondary.calculateDuration(value, now));
        }
        return duration;
    }

    public void stopAll() {
        if (hasState(primary)) {
            stopIfActive(primary);
        }
        if (secondary != null && hasState(secondary)) {
            stopIfActive(secondary);
        }
    }

    public static final void stopIfActive(Track track) {
        if (track.getState() == 2) {
            track.stop();
        }
    }

    public long getTrackDuration(Period period) {
        final Track track = getTrackFor(period);
        Objects.requireNonNull(track);
        return track.getDuration();
    }

    /**
     * Whether to send end-of-stream to the secondary is decided before release: only if the
     * secondary was present and the state was not 3. The state then returns to 0.
     */
    public void reset(Callbacks callbacks) {
        releaseTrack(primary, callbacks);
        if (secondary != null) {
            final boolean notify = hasState(secondary) && state != 3;
            releaseTrack(secondary, callbacks);
            setPlaying(false);
            if (notify) {
                sendEndOfStream(true);
            }
        }
        state = 0;
    }

    public boolean hasTrack(Period period) {
        return getTrackFor(period) != null;
    }

    /**
     * Does nothing unless a transition or fade-out is running. In states 2 and 4 the primary is
     * released and setPlaying(true) runs; in state 3 the secondary is released and
     * setPlaying(false) runs. The state ends at 1 after state 4, and at 0 otherwise.
     */
    public void advance(Callbacks callbacks) {
        if (!isTransitioning()) {
            return;
        }
        boolean useNext = false;
        int oldState = 0;
        if (state == 4) {
            useNext = true;
            oldState = 4;
        } else {
            if (state == 2) {
                oldState = 2;
                useNext = true;
            }
        }
        releaseTrack(useNext ? primary : secondary, callbacks);
        setPlaying(useNext);
        state = (oldState == 4) ? 1 : 0;
    }

    /**
     * In states 0, 2 and 4 the primary is enabled; in any other state the secondary is. The
     * matching started flag is set so that a later setPlaying begins that track, and the callbacks
     * are told which track was added.
     */
    public void start(final TrackGroup group, FeatureList features, Format format, long timeUs, boolean sampleQueuesEnabled, boolean mayRetainStreamFlag, long startPositionUs, long offsetUs, MediaPeriodId sourceId, Callbacks callbacks) {
        final Feature[] tracks = createTracks(features);
        if (state != 0 && state != 2 && state != 4) {
            secondaryStarted = true;
            secondary.enable(group, tracks, format, timeUs, sampleQueuesEnabled, mayRetainStreamFlag, startPositionUs, offsetUs, sourceId);
            callbacks.onAdd(secondary);
        } else {
            primaryStarted = true;
            primary.enable(group, tracks, format, timeUs, sampleQueuesEnabled, mayRetainStreamFlag, startPositionUs, offsetUs, sourceId);
            callbacks.onAdd(primary);
        }
    }

    /**
     * Plays the primary if it is present, otherwise the secondary if that is present.
     */
    public void play() {
        final Track track = hasState(primary) ? primary : secondary;
        if (track != null && hasState(track)) {
            track.play();
        }
    }

    public boolean isFinished(Period period) {
        final Track track = getTrackFor(period);
        return track == null || track.isFinished() || track.isStopped() || track.isReady();
    }

    public void sendMessage(int type, Object payload, Period period) {
        this.getTrackFor(period).send(type, payload);
    }

    public void updateFormat(Format format, Callbacks callbacks, long timeUs, boolean enable) {
        updateOrRelease(primary, format, callbacks, timeUs, enable);
        if (secondary != null) {
            updateOrRelease(secondary, format, callbacks, timeUs, enable);
        }
    }

    public boolean isReadyFor(Period period) {
        return isTrackReady(period, this.primary) && isTrackReady(period, this.secondary);
    }

    /**
     * A missing track, or one with no format, counts as ready. If the track's format is the same
     * object as this period's, it is ready once finished. Otherwise it is ready only if the
     * following period carries that same format object at this index.
     */
    public boolean isTrackReady(Period period, Track track) {
        if (track == null) {
            return true;
        }
        int index = this.index;
        Format info = period.formats[index];
        if (track.getFormat() != null) {
            if (track.getFormat() == info) {
                if (info == null || track.isFinished()) {
                    return true;
                }
                period.nextPeriod();
                boolean flag = period.window.flag;
            }
            Period next = period.nextPeriod();
            return next != null && next.formats[index] == track.getFormat();
        }
        return true;
    }

    /**
     * From state 3 or 4, end-of-stream is sent first: to the secondary in state 4 and to the
     * primary in state 3. State 4 then becomes 0, state 3 becomes 1, state 2 becomes 0, and other
     * states are left unchanged.
     */
    public void toggleState() {
        if ((state == 3) || (state == 4)) {
            sendEndOfStream(state == 4);
            state = (state == 4) ? 0 : 1;
        } else if (state == 2) {
            state = 0;
        }
    }

    public void updateTrack(TrackFlags oldTracks, TrackFlags newTracks, long timeUs) {
        final int index = this.index;
        final boolean oldUsed = oldTracks.isSet(index);
        final boolean newUsed = newTracks.isSet(index);
        // The secondary is the logical track unless it is absent, the state is 3, or the state is
        // 0 while the primary is present.
        Track logicalTrack = secondary;
        if (secondary == null || state == 3 || (state == 0 && hasState(primary))) {
            logicalTrack = primary;
        }
        if (oldUsed && !logicalTrack.isFadingOut()) {
            getTrackType();
            final TrackGroup oldGroup = oldTracks.groups[index];
            final TrackGroup newGroup = newTracks.groups[index];
            // Seeks when the track was selected before and the new selection drops it, changes its
            // group, or arrives during a transition.
            if (!newUsed || !Objects.equals(newGroup, oldGroup) || isTransitioning()) {
                DualTrackState.seekTo(logicalTrack, timeUs);
            }
        }
    }

    public static final void seekTo(Track track, long timeUs) {
        track.setPosition(timeUs);
    }

    public boolean isActive() {
        if (state == 0 || state == 2 || state == 4) {
            return hasState(primary);
        }
        return hasState(secondary);
    }

    public void finish(Period period) {
        getTrackFor(period).finish();
    }

    // 1: nothing left to do, 0: still waiting, 3: stream replaced
    public int processTrack(Track track, Period period, TrackFlags tracks, Callbacks callbacks) {
        // Returns 1 straight away for a track that is absent or is the side being handed over
        // from.
        if (track == null || !hasState(track) || (track == this.primary && isInTransition()) || (track == this.secondary && isFadingOut())) {
            return 1;
        }
        final boolean isSecondary = track != this.primary;
        Format current = track.getFormat();
        Format next = period.formats[index];
        boolean used = tracks.isSet(index);
        if (used && current == next) {
            return 1;
        }
        // A fading track reports 0 until it is ready. It is then released, and if the slot is
        // unused or a transition is running, setPlaying runs for that same side.
        if (track.isFadingOut()) {
            if (track.isReady()) {
                releaseTrack(track, callbacks);
                if (!used || isTransitioning()) {
                    setPlaying(!isSecondary);
                }
                return 1;
            }
            return 0;
        }
        // Otherwise the track's stream is replaced with the period's features, start and end
        // times, window offset and format, and 3 is returned.
        Feature[] features = createTracks(tracks.featureLists[index]);
        long startTimeUs = period.getStartTime();
        long endTimeUs = period.getEndTime();
        long renewalTimeUs = period.window.offset;
        Format format = period.formats[index];
        Objects.requireNonNull(format);
        track.replace(features, format, startTimeUs, endTimeUs, renewalTimeUs);
        return 3;
    }

    public void flushAll() {
        primary.flush();
        primaryStarted = false;
        if (secondary != null) {
            secondary.flush();
            secondaryStarted = false;
        }
    }

    public void updateBuffer(long positionUs, long elapsedUs) {
        if (hasState(primary)) {
            primary.buffer(positionUs, elapsedUs);
        }
        if (secondary != null && hasState(secondary)) {
            secondary.buffer(positionUs, elapsedUs);
        }
    }

    /**
     * Prepares at most one track per call. The primary is preferred when its state is 1 and the
     * state is not 4; otherwise the secondary is prepared when its state is 1 and the state is not
     * 3.
     */
    public void prepareNext() {
        final Track target = primary;
        if ((target.getState() == 1) && state != 4) {
            target.prepare();
            return;
        }
        final Track secondary = this.secondary;
        if (secondary != null && secondary.getState() == 1 && state != 3) {
            secondary.prepare();
        }
    }

    /**
     * Runs the pending begin for each side whose track currently has zero state.
     */
    public void ensurePlaying() {
        if (!hasState(primary)) {
            setPlaying(true);
        }
        if (secondary != null && !hasState(secondary)) {
            setPlaying(false);
        }
    }

    public void setStartPosition(Period period, long startPositionUs) {
        Track target = this.getTrackFor(period);
        if (target != null) {
            target.setPosition(startPositionUs);
        }
    }

    /**
     * Skips the primary during states 2 and 4 and the secondary during state 3, which are the
     * sides being handed over from.
     */
    public void seekAll(long positionUs) {
        final Track target = primary;
        if (hasState(target) && state != 4 && state != 2) {
            seekTo(target, positionUs);
        }
        final Track secondary = this.secondary;
        if (secondary != null && hasState(secondary) && state != 3) {
            seekTo(secondary, positionUs);
        }
    }

    /**
     * Matches by object identity on the format at this index. Returns null when the period is
     * null, has no format there, or neither track holds that exact object.
     */
    public Track getTrackFor(Period period) {
        if (period == null || period.formats[this.index] == null) {
            return null;
        }
        final Track track = primary;
        final Format format = track.getFormat();
        final Format target = period.formats[this.index];
        if (format == target) {
            return track;
        }
        final Track secondary = this.secondary;
        if (secondary != null && secondary.getFormat() == target) {
            return secondary;
        }
        return null;
    }

    /**
     * The track must be one of the two; an absent track is left alone. Otherwise the removal is
     * reported first, the track is stopped if its state is 2, and then it is released.
     */
    public void releaseTrack(Track track, Callbacks callbacks) {
        Checks.checkState(primary == track || secondary == track);
        if (!hasState(track)) {
            return;
        }
        callbacks.onRemove(track);
        stopIfActive(track);
        track.finishRelease();
    }

    /**
     * A present track whose format is a different object is released; if the format is the same,
     * the track is repositioned only when sync is true.
     */
    public void updateOrRelease(final Track track, final Format format, Callbacks callbacks, long offsetUs, boolean sync) {
        if (hasState(track)) {
            if (format != track.getFormat()) {
                releaseTrack(track, callbacks);
            } else if (sync) {
                track.setPosition(offsetUs);
            }
        }
    }

    public void seekTrack(final Period period, final long timeUs) {
        final Track track = getTrackFor(period);
        assert track != null;
        seekTo(track, timeUs);
    }

    /**
     * Each pending begin runs once, and its flag is cleared so later calls do nothing until start
     * sets it again.
     */
    public void setPlaying(boolean primary) {
        if (primary) {
            if (this.primaryStarted) {
                this.primary.begin();
                this.primaryStarted = false;
            }
        } else {
            if (this.secondaryStarted) {
                final Track secondary = this.secondary;
                assert secondary != null;
                secondary.begin();
                this.secondaryStarted = false;
            }
        }
    }

    public void setVolume(float left, float right) {
        primary.setVolume(left, right);
        if (secondary != null) {
            secondary.setVolume(left, right);
        }
    }

    public boolean isEnded(Period period) {
        final Track track = getTrackFor(period);
        assert track != null;
        return track.isFinished();
    }

    public void setMetadata(Metadata metadata) {
        primary.send(18, metadata);
        if (secondary != null) {
            secondary.send(18, metadata);
        }
    }

    public void setOutput(Session session) {
        primary.setOutput(session);
        if (secondary != null) {
            secondary.setOutput(session);
        }
    }

    /**
     * Message type 17 carries the other track as its payload: the primary is sent to the
     * secondary, or the secondary to the primary. Both branches require a secondary.
     */
    public void sendEndOfStream(boolean toSecondary) {
        if (toSecondary) {
            assert this.secondary != null;
            secondary.send(17, this.primary);
        } else {
            Objects.requireNonNull(secondary);
            primary.send(17, secondary);
        }
    }

    public void sendConfig(Config config) {
        if (getTrackType() == 2) {
            primary.send(7, config);
            MessageTarget secondary = this.secondary;
            if (secondary != null) {
                secondary.send(7, config);
            }
        }
    }

    /**
     * Only applies to track type 2. The payload goes to the secondary in states 1 and 4, and to
     * the primary otherwise.
     */
    public void sendBuffer(Object payload) {
        if (getTrackType() != 2) {
            return;
        }
        if (state != 4 && state != 1) {
            this.primary.send(1, payload);
        } else {
            final Track secondary = this.secondary;
            assert secondary != null;
            secondary.send(1, payload);
        }
    }

    /**
     * Only applies to track type 1, where the speed is sent to both tracks.
     */
    public void setSpeed(float speed) {
        if (getTrackType() != 1) {
            return;
        }
        primary.send(2, speed);
        if (secondary != null) {
            secondary.send(2, speed);
        }
    }
}
