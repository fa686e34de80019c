/*
 * Value pair of a city name and a State type key, with equality and hashing on both.
 */
package com.elnovio.pl.domain.assignment.impl;

import typekey.State;

public class CityStatePair
{
  private String _city;
  private State _state;

  public CityStatePair(String city, String state) {
    _city = city;
    // The state string is lower-cased before the type key lookup, so "CA" and "ca" give the same
    // key; a null string throws NullPointerException.
    _state = State.getTypeKey(state.toLowerCase());
  }

  public CityStatePair(String city, State state) {
    _city = city;
    _state = state;
  }

  public String getCity() {
    return _city;
  }

  public State getState() {
    return _state;
  }

  public String toString() {
    return _city + ", " + _state.getDisplayName();
  }

  public int hashCode() {
    int result = (_city != null ? _city.hashCode() : 0);
    // Standard 31-multiplier combination; a null field contributes 0.
    result = 31 * result + (_state != null ? _state.hashCode() : 0);
    return result;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof CityStatePair)) {
      return false;
    }
    CityStatePair other = (CityStatePair) obj;
    // Pairs are equal only when both fields are non-null on both sides and match, with the city
    // compared case-sensitively.
    if (getCity() == null || getState() == null || other.getCity() == null || other.getState() == null) {
      return false;
    }
    return getCity().equals(other.getCity()) && getState().equals(other.getState());
  }
}
