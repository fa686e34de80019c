package com.elnovio.pl.web.widget;

/**
 * Enumerates the names of the top-level panels
 */
public enum TopLevelPanelName {
  NORTH("N"),
  WEST("W"),
  SOUTH("S"),
  CENTER("C");

  String _code;
  TopLevelPanelName( String code ) {
    _code = code;
  }

  /**
   * Returns the one-letter code rather than the constant name, so valueOf(toString()) does not
   * round-trip.
   */
  @Override
  public String toString() {
    return _code;
  }
}
