/*
 * Defines a runtime exception for database errors whose message is resolved from display keys when
 * it is built; every constructor chains down to the (String, Throwable) form. A mutable flag,
 * false unless set, tells the UI whether to show the message.
 */
package com.elnovio.pl.system.exception;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.controller.RootCauseToRender;

import java.sql.SQLException;

/**
 * Customer facing (Not a system exception) base class for all exceptions thrown by the
 * database systems.
 */
public class DBException extends RuntimeException implements RootCauseToRender
{
  /**
   * Shared keys for common database errors; Nested is the one the SQLException constructor uses.
   */
  public static final DisplayKey Nested = new DisplayKey("Java.Database.Nested");
  public static final DisplayKey MappingException = new DisplayKey("Java.Database.MappingException");
  public static final DisplayKey UnsupportedFieldType = new DisplayKey("Java.Database.UnsupportedFieldType");
  public static final DisplayKey UnsupportedNullType = new DisplayKey("Java.Database.UnsupportedNullType");
  
  /**
   * Starts false and changes only through the setter.
   */
  private boolean _renderExceptionMessageOnUI = false;
 
  public DBException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public DBException(String message)
  {
    this(message, null);
  }

  public DBException(DisplayKey message)
  {
    // Resolves the key's tag with no arguments, and the exception has no cause.
    this(gw.api.locale.DisplayKey.get(message.getTag()));
  }

  public DBException(DisplayKey message, Throwable cause)
  {
    this(gw.api.locale.DisplayKey.get(message.getTag()), cause);
  }

  /**
   * When the only argument is a Throwable, Java picks the (DisplayKey, Throwable) overload over
   * this varargs form, so that value becomes the cause and not a message argument.
   */
  public DBException(DisplayKey message, Object... msgArgs)
  {
    this(message, msgArgs, null);
  }

  public DBException(DisplayKey message, Object[] msgArgs, Throwable cause)
  {
    this(gw.api.locale.DisplayKey.get(message.getTag(), msgArgs), cause);
  }

  public DBException(SQLException cause)
  {
    // Uses the SQLException's toString as the single argument of the Nested message and also keeps
    // the exception as the cause.
    this(Nested, new String[]{cause.toString()}, cause);
  }
  
  @Override
  public boolean renderExceptionMessageOnUI()
  {
    return _renderExceptionMessageOnUI;
  }
  
  public void setRenderExceptionMessageOnUI(boolean renderExceptionMessageOnUI)
  {
    _renderExceptionMessageOnUI = renderExceptionMessageOnUI;
  }
}
