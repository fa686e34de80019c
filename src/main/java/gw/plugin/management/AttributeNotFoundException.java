package gw.plugin.management;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * This class is thrown when there's an attempt to query a non-existent
 * attribute, or when the current principal's security permissions disallow
 * the querying of an attribute. 
 */
@PublishInGosu
public class AttributeNotFoundException extends Exception {

  /**
   * Constructs an <tt>AttributeNotFoundException</tt> with no detail message.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public AttributeNotFoundException() { }

  /**
   * Constructs an <tt>AttributeNotFoundException</tt> with the specified detail
   * message.
   *
   * @param msg  the detail message.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public AttributeNotFoundException(String msg) {
    // The message is kept as given and no cause is recorded; getCause() returns null unless
    // initCause is called later.
    super(msg);
  }

  /**
   * Constructs an <tt>AttributeNotFoundException</tt> that wraps an underlying
   * <tt>Throwable</tt> object.
   *
   * @param cause the underlying <tt>Throwable</tt> to wrap.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public AttributeNotFoundException(Throwable cause) {
    // Exception(Throwable) sets the detail message to cause.toString(), or to null when cause is
    // null.
    super(cause);
  }

  /**
   * Constructs an <tt>AttributeNotFoundException</tt> that wraps an underlying
   * <tt>Throwable</tt> object with the specified detail message.
   *
   * @param msg  the detail message.
   * @param cause the underlying <tt>Throwable</tt> to wrap.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public AttributeNotFoundException(String msg, Throwable cause) {
    // Message and cause are stored separately; the message is not derived from the cause here.
    super(msg, cause);
  }

}
