/*
 * Keeps at most one pending session per admin UUID in a concurrent map, each holding a crate ID
 * and an expiry taken from the injected clock plus the TTL. begin opens a session, or replaces an
 * existing one, on the primary thread for an active crate. consume takes the clicker's session out
 * of the map before any check, so a session gets one click whatever the outcome. cancel, onQuit
 * and clear only drop sessions.
 */
package com.quavaren.crates;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

/** One-shot, expiring sessions that bind the next NPC an admin clicks to a crate. */
public final class NpcBindingService {
    private final CrateRegistry registry;
    private final LongSupplier clockMillis;
    private final BooleanSupplier primaryThread;
    private final long ttlMillis;
    private final Map<UUID, Session> sessions = new ConcurrentHashMap<>();

    public NpcBindingService(CrateRegistry registry, LongSupplier clockMillis, BooleanSupplier primaryThread,
                             Duration ttl) {
        this.registry = Objects.requireNonNull(registry, "registry");
        this.clockMillis = Objects.requireNonNull(clockMillis, "clockMillis");
        this.primaryThread = Objects.requireNonNull(primaryThread, "primaryThread");
        this.ttlMillis = Objects.requireNonNull(ttl, "ttl").toMillis();
    }

    public NpcBindingStartResult begin(UUID adminId, String crateId) {
        if (!primaryThread.getAsBoolean()) return new NpcBindingStartResult(NpcBindingStartStatus.OFF_THREAD);
        if (!isActive(crateId)) return new NpcBindingStartResult(NpcBindingStartStatus.CRATE_UNAVAILABLE);
        // A second begin for the same admin replaces the earlier session and restarts its TTL;
        // with the clock at 1000 and a 30-second TTL, the expiry is 31000.
        sessions.put(adminId, new Session(crateId, clockMillis.getAsLong() + ttlMillis));
        return new NpcBindingStartResult(NpcBindingStartStatus.STARTED);
    }

    public boolean hasSession(UUID adminId) {
        Session session = sessions.get(adminId);
        // Expiry is exclusive, so at clock 31000 a session expiring at 31000 counts as gone here
        // and as EXPIRED in consume. An expired session stays in the map until it is consumed or
        // removed.
        return session != null && clockMillis.getAsLong() < session.expiresAtMillis();
    }

    /** Called for every NPC click; without a session it answers NO_SESSION and changes nothing. */
    public NpcBindingResult consume(UUID playerId, String npcId, BooleanSupplier stillPermitted) {
        // Removing first means that every later failure, OFF_THREAD included, still ends the
        // session, and the next click answers NO_SESSION.
        Session session = sessions.remove(playerId);
        if (session == null) return NpcBindingResult.of(NpcBindingStatus.NO_SESSION);
        if (!primaryThread.getAsBoolean()) return NpcBindingResult.of(NpcBindingStatus.OFF_THREAD);
        if (clockMillis.getAsLong() >= session.expiresAtMillis()) return NpcBindingResult.of(NpcBindingStatus.EXPIRED);
        // Permission is checked again through the caller's supplier at click time, because it can
        // differ from when the session began.
        if (!stillPermitted.getAsBoolean()) return NpcBindingResult.of(NpcBindingStatus.PERMISSION_DENIED);
        // The crate is checked again because it may have been removed or deactivated since begin.
        if (!isActive(session.crateId())) return NpcBindingResult.of(NpcBindingStatus.CRATE_UNAVAILABLE);
        try {
            CrateDefinition.validateNpcId(npcId, session.crateId());
        } catch (CrateValidationException invalid) {
            return NpcBindingResult.of(NpcBindingStatus.INVALID_NPC_ID);
        }
        try {
            registry.bindNpcAndSave(session.crateId(), npcId);
            return NpcBindingResult.bound(session.crateId());
        } catch (IOException | RuntimeException failure) {
            return NpcBindingResult.persistenceFailed(failure);
        }
    }

    public void cancel(UUID adminId) {
        sessions.remove(adminId);
    }

    public void onQuit(UUID playerId) {
        sessions.remove(playerId);
    }

    public void clear() {
        sessions.clear();
    }

    private boolean isActive(String crateId) {
        // An unknown crate ID and an inactive crate both count as unavailable.
        return registry.findById(crateId).filter(CrateDefinition::active).isPresent();
    }

    private record Session(String crateId, long expiresAtMillis) {
    }
}
