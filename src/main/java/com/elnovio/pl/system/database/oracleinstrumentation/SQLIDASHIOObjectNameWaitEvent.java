package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;

/**
 * A class extending SQLIDASHWaitEvent that tracks the approximate amount of DB Time spent performing IO on an object that we know
 * the name of.
 */
public class SQLIDASHIOObjectNameWaitEvent extends SQLIDASHWaitEvent {
    /**
     * Name of the object the I/O was done on. It may be null; the key below orders and hashes a
     * null name separately.
     */
    protected final String _objectName;

    /**
     * A wait class representing an I/O wait that mapped to a known object
     * @param oracleQuery The Oracle query that made this object
     * @param sessionState The Oracle session state identifying if the user from ASH was ON CPU or WAITING for an event or UNKNOWN
     * @param waitClass The Oracle wait class that identifies the type of wait using the wait event
     * @param event The Oracle wait event this represents
     * @param dbTime The approximate amount of DB Time spent with this wait
     * @param objectName The name of the object that the I/O was performed on
     */
    public SQLIDASHIOObjectNameWaitEvent(final OracleQuery oracleQuery, final String sessionState, final ASHWaitClass waitClass, final ASHWaitEvent event, final BigDecimal dbTime, final String objectName) {
        super(oracleQuery, sessionState, waitClass, event, dbTime);
        _objectName = objectName;
    }

    /**
     * Gets the name of the object
     * @return The name of the object
     */
    public String getObjectName() {
        return _objectName;
    }

    /**
     * Builds a fresh key from the object name and wait event on each call, so callers can sort or
     * group these events by that pair.
     */
    public Comparable getObjectNameWaitEventKey() {
        return new ObjectNameWaitEventKey(_objectName, getEvent());
    }

    /**
     * Every key with a null object name sorts before every key with a name. Keys with a name are
     * ordered by name and then by wait event; keys without one are ordered by wait event.
     */
    private static class ObjectNameWaitEventKey implements Comparable {
        private String _objectName;
        private ASHWaitEvent _waitEvent;

        ObjectNameWaitEventKey(final String objectName, final ASHWaitEvent waitEvent) {
            _objectName = objectName;
            _waitEvent = waitEvent;
        }

        public String getObjectName() {
            return _objectName;
        }

        public ASHWaitEvent getWaitEvent() {
            return _waitEvent;
        }

        @Override
        public int compareTo(final Object o) {
            // The cast throws ClassCastException when compared with anything other than another
            // key of this type.
            final ObjectNameWaitEventKey other = (ObjectNameWaitEventKey) o;
            if (_objectName == null && other.getObjectName() == null) {
                return _waitEvent.compareTo(other.getWaitEvent());
            } else if (_objectName != null && other.getObjectName() != null) {
                final int nameComparison = _objectName.compareTo(other.getObjectName());
                return nameComparison != 0 ? nameComparison : _waitEvent.compareTo(other.getWaitEvent());
            } else if (_objectName == null) {
                return -1;
            } else {
                return 1;
            }
        }

        @Override
        public int hashCode() {
            // A null name contributes 0, so the hash is then just the wait event's hash.
            final int objectNameHashCode = _objectName == null ? 0 : _objectName.hashCode();
            return _waitEvent.hashCode() + objectNameHashCode;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || this.getClass() != obj.getClass()) {
                return false;
            } else {
                final ObjectNameWaitEventKey other = (ObjectNameWaitEventKey) obj;
                if (_objectName == null ? other.getObjectName() == null : _objectName.equals(other.getObjectName())) {
                    return _waitEvent.equals(other.getWaitEvent());
                } else {
                    return false;
                }
            }
        }
    }
}
