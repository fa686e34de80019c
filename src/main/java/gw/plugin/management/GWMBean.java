package gw.plugin.management;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;

/**
 * The GWMBean interface describes a plugin's <i>management plane</i>, modelled on
 * JMX (Java Management Extensions) MBeans.
 *
 * <p>The management plane can be queried at runtime through {@link #getMBeanInfo()}
 * to discover the <i>attributes</i>, <i>operations</i>, and <i>notifications</i>
 * that a plugin supports.</p>
 *
 * <p>The term <i>attribute</i> is used to describe a facet in a plugin's state.
 * Attribute values can be read (queried) and written (set).</p>
 *
 * <p>The term <i>operation</i> is used to describe an action a plugin can perform.</p>
 *
 * <p>The term <i>notification</i> is used to describe an event a plugin may emit describing a
 * notable change in state or environment.  Notifications include a notification
 * type, a source, a message, and a sequence number.</p>
 *
 * <p>Permission checks may be delegated to a {@link ManagementAuthorizationCallbackHandler}.</p>
 */

@PublishInGosu
public interface GWMBean {

  /**
   * Retrieves and returns the <tt>GWMBeanInfo</tt> object that describes the set of
   * attributes, operations, and notifications, that the plugin currently exposes
   * through its management plane to the current principal.
   *
   * @return the <tt>GWMBeanInfo</tt> object describing this mbean
   */
  @Scriptable(ScriptabilityModifier.ALL)
  GWMBeanInfo getMBeanInfo();

  /**
   * Retrieves and returns a readable name for the plugin (e.g. "Contact Address Book"
   * or "Claim Transfer" or "Approval").
   *
   * @return a name which is visible to the user
   */
  @Scriptable(ScriptabilityModifier.ALL)
  String getBeanName();

  /**
   * Retrieves an attribute's value if the current principal has permission to read the attribute.
   *
   * @param name the name of the attribute
   * @return an object representing the attribute value
   * @throws com.elnovio.pl.plugin.management.AttributeNotFoundException if no attribute with
   * a name matching <tt>name</tt> is found, or if the current principal's permissions
   * do not allow reading the attribute
   */
  @Scriptable(ScriptabilityModifier.ALL)
  Object getAttribute(String name) throws AttributeNotFoundException;

  /**
   * Sets a writable attribute's value to a provided value if the the current principal
   * has permission to write the attribute.  The plugin's implementation of this method
   * should not return until the plugin has definitely and irrevocably accepted the new value.
   *
   * @param attribute an {@link Attribute} object encoding, as a name/value pair, the value that the attribute is to be set to
   * @throws com.elnovio.pl.plugin.management.AttributeNotFoundException if no attribute with
   * a name matching <tt>attribute.getName()</tt> is found.
   * @throws com.elnovio.pl.plugin.management.InvalidAttributeValueException if the name or value of the new attribute is not legal
   */
  @Scriptable(ScriptabilityModifier.ALL)
  void setAttribute(Attribute attribute)
    throws AttributeNotFoundException, InvalidAttributeValueException;

  /**
   * Retrieves the values of a list of attributes.
   *
   * @param names the list of attribute names that might be present in the plugin's management plane to the current principal
   * @return a list containing each attribute's name paired with its value; names with no matching attribute are silently skipped
   */
  @Scriptable(ScriptabilityModifier.ALL)
  List<Attribute> getAttributes(String[] names);

  /**
   * Sets a list of writable attributes to their corresponding values.  The plugin's
   * implementation of this method should not return until the plugin has definitely and
   * irrevocably accepted all new values.
   *
   * @param attributes a list encoding, as name/value pairs, the values that the attributes are to be set to
   * @return a list containing representations of only those attributes that were attempted to be set to new values; attributes that could not be set are not included
   */
  @Scriptable(ScriptabilityModifier.ALL)
  List<Attribute> setAttributes(List<Attribute> attributes);

  /**
   * Invokes one of the operations the plugin exposes through its management plane.
   *
   * @param name the name of the operation
   * @param parameters the arguments, in the order of the operation's input parameters
   * @return the operation's result
   */
  @Scriptable(ScriptabilityModifier.ALL)
  Object executeOperation(String name, Object[] parameters);


}
