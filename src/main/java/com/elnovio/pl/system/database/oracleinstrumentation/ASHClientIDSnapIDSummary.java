package com.elnovio.pl.system.database.oracleinstrumentation;

/**
 * The number of ASH samples of one client id in one AWR snapshot.
 */
public class ASHClientIDSnapIDSummary {

  private final String _clientID;
  private final Integer _snapID;
  private final Integer _numSamples;

  public ASHClientIDSnapIDSummary(String clientID, Integer snapID, Integer numSamples) {
    _clientID = clientID;
    _snapID = snapID;
    _numSamples = numSamples;
  }

  public String getClientID() {
    return _clientID;
  }

  public Integer getSnapID() {
    return _snapID;
  }

  public Integer getNumSamples() {
    return _numSamples;
  }
}
