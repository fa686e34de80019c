package com.elnovio.pl.system.exception;

import com.elnovio.GWCheckedException;

import gw.pl.persistence.core.Key;

/**
 * An exception thrown during presave that indicates that the database bean version of the object we are trying to save
 * is out of date.
 */
public class DBVersionConflictException extends GWCheckedException {

  private Key _id;
  private Integer _beanVersion;

  public DBVersionConflictException(Key id, Integer beanVersion) {
    super("Database bean version conflict");

    _id = id;
    _beanVersion = beanVersion;
  }

  public Key getId() {
    return _id;
  }

  public Integer getBeanVersion() {
    return _beanVersion;
  }

  /**
   * Appends the key's type and value, for example " : <type>[42]". With no ID the suffix is " :
   * null[-1]".
   */
  public String getMessage() {
    StringBuilder builder = new StringBuilder(super.getMessage());
      String relativeName = (_id != null) && (_id.getType() != null)
        ? _id.getType().getRelativeName()
        : "null";
      long value = (_id == null)
        ? -1
        : _id.getValue();
      return builder.append(" : ").append(relativeName).append("[").append(value).append("]").toString();
  }
}
