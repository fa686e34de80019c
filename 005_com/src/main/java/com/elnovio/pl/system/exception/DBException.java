package com.elnovio.pl.system.exception;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.controller.RootCauseToRender;

import java.sql.SQLException;

/**
 * Base class for any exceptions at the datasource level.
 */
public class DBException extends RuntimeException implements RootCauseToRender
{
  /**
   * Message keys, resolved through getTag when an exception is built.
   */
  public static final DisplayKey Nested = new DisplayKey("Java.Database.Nested");
  public static final DisplayKey MappingException = new DisplayKey("Java.Database.MappingException");
  public static final DisplayKey UnsupportedFieldType = new DisplayKey("Java.Database.UnsupportedFieldType");
  public static final DisplayKey UnsupportedNullType = new DisplayKey("Java.Database.UnsupportedNullType");

  /**
   * Whether the exception message is rendered in the UI; false by default.
   */
  private boolean _renderExceptionMessageOnUI = false;
  
  /**
   * Constructor.
   *
   * @param message The error message.
   */
  public DBException(String message, Throwable throwable)
  {
    super(message, throwable);
  }

  /**
   * Constructor.
   *
   * @param message The error message.
   */
  public DBException(String message )
  {
    this( message, null );
  }

  public DBException(DisplayKey messageKey)
  {
    // The message is localized once, at construction.
    this(gw.api.locale.DisplayKey.get(messageKey.getTag()));
  }

  public DBException(DisplayKey messageKey, Throwable throwable)
  {
    this(gw.api.locale.DisplayKey.get(messageKey.getTag()), throwable);
  }

  /**
   * A lone Throwable argument selects the two-argument overload, not this varargs one.
   */
  public DBException(DisplayKey messageKey, Object ... params)
  {
    this(messageKey, params, null);
  }

  public DBException(DisplayKey messageKey, Object[] params, Throwable throwable)
  {
    this(gw.api.locale.DisplayKey.get(messageKey.getTag(), params), throwable);
  }

  public DBException(SQLException throwable)
  {
    // The SQLException's toString becomes the only message parameter, and it is kept as the cause.
    this(Nested, new String[]{throwable.toString()}, throwable);
  }

  /**
   * Returns false by default; subclasses may override.
   */
  public boolean isDeadlockOrLockTimeOutException()
  {
    // Subclasses that detect deadlocks or lock timeouts override this.
    return false;
  }   
  
  /**
   * {@inheritDoc}
   */
  public boolean renderExceptionMessageOnUI()
  {    
    return _renderExceptionMessageOnUI;
  }  
  
  /**
   * Sets whether the exception message is rendered in the UI.
   */
  public void setRenderExceptionMessageOnUI(boolean renderExceptionMessageOnUI)
  {
    _renderExceptionMessageOnUI = renderExceptionMessageOnUI;
  } 

}
