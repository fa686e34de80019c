/*
 * Checked exception with no message of its own. It carries min and max strings and a too-short
 * flag, from which the catcher builds its own message.
 */
package com.elnovio.pl.system.exception;

import com.elnovio.GWCheckedException;

public class InvalidPasswordException extends GWCheckedException {
  private String _minString;
  private String _maxString;
  private boolean _tooShort;

  public InvalidPasswordException(String minString,
      String maxString,
      boolean tooShort) {
    _minString = minString;
    _maxString = maxString;
    _tooShort = tooShort;
  }

  public String getMinString() {
    return _minString;
  }

  public String getMaxString() {
    return _maxString;
  }

  public boolean isTooShort() {
    return _tooShort;
  }
}
