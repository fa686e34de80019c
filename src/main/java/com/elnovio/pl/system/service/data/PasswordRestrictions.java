package com.elnovio.pl.system.service.data;

import com.elnovio.pl.system.exception.InvalidPasswordException;

import gw.api.system.PLConfigParameters;

/**
 * The length limits a new password must meet, read from the MinPasswordLength and
 * MaxPasswordLength parameters when the restrictions are created.
 */
public class PasswordRestrictions {
  private final int _minLength;
  private final int _maxLength;

  public PasswordRestrictions() {
    _minLength = PLConfigParameters.MinPasswordLength.getValue();
    _maxLength = PLConfigParameters.MaxPasswordLength.getValue();
  }

  public int getMinLength() {
    return _minLength;
  }

  public int getMaxLength() {
    return _maxLength;
  }

  public String getMaxLengthString() {
    return Integer.toString(_maxLength);
  }

  /**
   * Throws when the password is shorter than the minimum or longer than the maximum; the
   * exception tells which.
   */
  public void checkPasswordValidity(char[] password) throws InvalidPasswordException {
    if (password.length < _minLength) {
      throw new InvalidPasswordException(Integer.toString(_minLength), getMaxLengthString(), true);
    }
    if (password.length > _maxLength) {
      throw new InvalidPasswordException(Integer.toString(_minLength), getMaxLengthString(), false);
    }
  }
}
