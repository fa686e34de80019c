package com.elnovio.pl.system.exception;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.controller.UserDisplayableException;

import java.sql.SQLException;

/**
 * Base class for all database-source exceptions.  All errors thrown by reading and writing of
 * data should be a subclass of this.
 *
 */
public class DBException extends UserDisplayableException {

  // Generic message.  Argument: detail message string.

  public static final DisplayKey Nested = PLDisplayKeys.Java_Database_Nested;
  public static final DisplayKey MappingException = PLDisplayKeys.Java_Database_MappingException;
  public static final DisplayKey UnsupportedFieldType = PLDisplayKeys.Java_Database_UnsupportedFieldType;
  public static final DisplayKey UnsupportedNullType = PLDisplayKeys.Java_Database_UnsupportedNullType;
  
  /**
   * The non-localized message, set only by the String-message constructors.
   */
  private String _nonLocalizedMessage;
  
  
  /**
   * Only the String constructors record a non-localized message. The DisplayKey forms leave
   * getNonLocalizedMessage null.
   */
  public DBException(String message, Throwable except) {
    super(message, except);
    _nonLocalizedMessage = message;
  }

  public DBException(String message) {
    super(message);
    _nonLocalizedMessage = message;
  }
  
  public static DBException byStringMessage(String message) {
    return new DBException(message); 
  }

  public DBException(DisplayKey message) {
    super(message);
  }
  
  public DBException(DisplayKey message, Throwable t) {
    super(message,t);
  }
  
  public DBException(DisplayKey message , Object... msgArgs ) {
    super(message, msgArgs);
  }
  public DBException(DisplayKey message , Object[] msgArgs, Throwable t) {
    super(message, msgArgs,t);
  }

  /**
   * Wraps the driver exception under the Nested key, with its toString as the only argument, and
   * keeps it as the cause.
   */
  public DBException(SQLException e) {
    this (Nested, new String[] { e.toString() }, e);
  }
  
  public String getNonLocalizedMessage() {
    return _nonLocalizedMessage;
  }

  /**
   * Default for database errors. The deadlock, lock-not-found and lock-timeout subclasses return
   * true.
   */
  public boolean isDeadlockOrLockTimeOutException() {
    return false;
  }
}
