/*
 * Gathers component properties through fluent setters that each store one value and return the
 * builder, then copies them into a new ComponentInfo on build. The supplier overload allows a
 * subclass instance to be filled the same way. Type, code and state are required and are checked
 * when building, not when set. The start-requested date falls back to the started date when it was
 * not given.
 */
package com.elnovio.pl.system.cluster;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;

import gw.api.system.cluster.ComponentInfo;
import gw.api.system.cluster.ComponentState;
import gw.api.system.cluster.ComponentType;

import java.util.Date;

/**
 * Creates an instance of ComponentInfo.
 */
public final class ComponentInfoBuilder {

    /**
     * Stateless, so one shared supplier serves every builder.
     */
    private static final Supplier<ComponentInfo> _defaultNewInstanceSupplier = new Supplier<ComponentInfo>() {
        @Override
        public ComponentInfo get() {
            return new ComponentInfo();
        }
    };

    // component info properties
    private ComponentType _type;
    private String _uniqueId;
    private String _code;
    private String _name;
    private ComponentState _state;
    private String _serverId;
    private Date _startRequested;
    private Date _started;
    private Date _leaseExpiration;
    private Date _transferRequested;
    private String _transferTarget;
    private Date _terminateRequested;
    private Date _stopped;
    private Date _retryFailover;
    private String _replacementId;

    public ComponentInfoBuilder withType(ComponentType componentType) {
        _type = componentType;
        return this;
    }

    public ComponentInfoBuilder withUniqueId(String uniqueId) {
        _uniqueId = uniqueId;
        return this;
    }

    public ComponentInfoBuilder withCode(String code) {
        _code = code;
        return this;
    }

    public ComponentInfoBuilder withName(String name) {
        _name = name;
        return this;
    }

    public ComponentInfoBuilder withState(ComponentState state) {
        _state = state;
        return this;
    }

    public ComponentInfoBuilder withServerId(String serverId) {
        _serverId = serverId;
        return this;
    }

    public ComponentInfoBuilder withStartRequested(Date startRequested) {
        _startRequested = startRequested;
        return this;
    }

    public ComponentInfoBuilder withStarted(Date started) {
        _started = started;
        return this;
    }

    public ComponentInfoBuilder withLeaseExpiration(Date leaseExpired) {
        _leaseExpiration = leaseExpired;
        return this;
    }

    public ComponentInfoBuilder withTransferRequested(Date transferRequested) {
        _transferRequested = transferRequested;
        return this;
    }

    public ComponentInfoBuilder withTransferTarget(String restartTarget) {
        _transferTarget = restartTarget;
        return this;
    }

    public ComponentInfoBuilder withTerminateRequested(Date terminateRequested) {
        _terminateRequested = terminateRequested;
        return this;
    }

    public ComponentInfoBuilder withStopped(Date stopped) {
        _stopped = stopped;
        return this;
    }

    public ComponentInfoBuilder withRetryFailover(Date retryFailover) {
        _retryFailover = retryFailover;
        return this;
    }

    public ComponentInfoBuilder withReplacementId(String replacementId) {
        _replacementId = replacementId;
        return this;
    }

    /**
     * Builds a plain ComponentInfo; the builder keeps its values, so calling build again creates
     * another instance from the same settings.
     */
    public ComponentInfo build() {
        return build(_defaultNewInstanceSupplier);
    }

    /**
     * The supplier decides the concrete type T; fields are then set on whatever instance it
     * returns.
     */
    public <T extends ComponentInfo> T build(Supplier<T> newInstanceSupplier) {
        T info = newInstanceSupplier.get();
        // Required fields are checked in the order type, code, state; the first null one throws
        // NullPointerException partway through filling the instance.
        info.setType(Preconditions.checkNotNull(_type));
        info.setUniqueId(_uniqueId);
        info.setCode(Preconditions.checkNotNull(_code));
        info.setName(_name);
        info.setState(Preconditions.checkNotNull(_state));
        info.setServerId(_serverId);
        // With only withStarted(d) set, both start-requested and started become d, so sorting by
        // start-requested still has a value.
        info.setStartRequested(_startRequested != null ? _startRequested : _started);
        info.setStarted(_started);
        info.setLeaseExpiration(_leaseExpiration);
        info.setTransferRequested(_transferRequested);
        info.setTransferTarget(_transferTarget);
        info.setTerminateRequested(_terminateRequested);
        info.setStopped(_stopped);
        info.setRetryFailover(_retryFailover);
        info.setReplacementId(_replacementId);
        return info;
    }
}
