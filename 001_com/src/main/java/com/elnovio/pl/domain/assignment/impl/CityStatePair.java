package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.system.typelist.tl.State;

/**
 * This class contains a pair of information structures: a city name and a
 * state type.
 *
 */
public class CityStatePair {
    private String _city;
    private State _state;

    /**
     * Constructor for the CityStatePair class.
     *
     * @param city the name of the city
     * @param state the string state code
     */
    public CityStatePair(String city, String state) {
        _city = city;
        // The code is lowercased before lookup, so upper- and lower-case codes resolve to the same
        // State. A null string throws NullPointerException.
        _state = State.getTypeKey(state.toLowerCase());
    }

    /**
     * Constructor for the CityStatePair class.
     *
     * @param city the name of the city
     * @param state the StateType
     */
    public CityStatePair(String city, State state) {
        _city = city;
        _state = state;
    }

    /**
     * Gets the city name.
     * @return The city.
     */
    public String getCity() {
        return _city;
    }

    /**
     * Gets the state code.
     * @return The StateType.
     */
    public State getState() {
        return _state;
    }

    /**
     * A string representation of the city/state pair.
     * @return The string in city, state format.
     */
    public String toString() {
        // This throws if the state is null.
        return _city + ", " + _state.getDisplayName();
    }

    /**
     * We want to be able to match the City / State pair no matter
     * which instances of the Strings were used to construct city and state,
     * hence must use a custom hash implementation and equals implementation.
     * @return The hash value for the pair
     */
    public int hashCode() {
        // Nulls are tolerated here, and pairs that are equal share city and state, so they hash
        // alike.
        int result;
        result = (_city != null ? _city.hashCode() : 0);
        result = 31 * result + (_state != null ? _state.hashCode() : 0);
        return result;
    }

    /**
     * We have to override the equals function because two CityStatePairs
     * created with the same state but different case strings should
     * consider each other equals.
     * @param obj The object to compare this with
     * @return True if the objects are the same
     */
    public boolean equals(Object obj) {
        // Comparison is by value, not by instance.
        if (!(obj instanceof CityStatePair)) {
            return false;
        } else {
            CityStatePair other = (CityStatePair) obj;
            // A pair with a null city or state equals nothing, not even itself, so it cannot be
            // found again in a hash set or map.
            if ((getCity() == null)
                    || (getState() == null)
                    || (other.getCity() == null)
                    || (other.getState() == null)) {
                return false;
            }
            // The city compare is case-sensitive. Only the state code is normalized, at
            // construction.
            return (getCity().equals(other.getCity())
                    && (getState().equals(other.getState())));
        }
    }
}
