package gw.plugin.management;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * This class is thrown when there's an attempt to set an attribute
 * to a value that has the wrong type or is otherwise invalid.
 */
@PublishInGosu
public class InvalidAttributeValueException extends Exception {

  /**
   * Constructs an <tt>InvalidAttributeValueException</tt> with no detail message.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public InvalidAttributeValueException() { }

  /**
   * Constructs an <tt>InvalidAttributeValueException</tt> with the specified detail
   * message.
   *
   * @param msg  the detail message.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public InvalidAttributeValueException(String msg) {
    super(msg);
  }

  /**
   * Constructs an <tt>InvalidAttributeValueException</tt> that wraps an underlying
   * <tt>Throwable</tt> object.
   *
   * @param cause the underlying <tt>Throwable</tt> to wrap.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public InvalidAttributeValueException(Throwable cause) {
    super(cause);
  }

  /**
   * Constructs an <tt>InvalidAttributeValueException</tt> that wraps an underlying
   * <tt>Throwable</tt> object with the specified detail message.
   *
   * @param msg  the detail message.
   * @param cause the underlying <tt>Throwable</tt> to wrap.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public InvalidAttributeValueException(String msg, Throwable cause) {
    super(msg, cause);
  }

}
