package gw.plugin.management;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>This class is returned by {@link GWMBean#getMBeanInfo()} and
 * provides a description of the management interface exposed by a
 * MBean.</p>
 *
 * <p>Note that a particular MBeanInfo instance may describe only the properties,
 * methods, and events that the current principal has permission to access; it
 * need not describe all the properties, methods, and events provided by a particular
 * MBean.</p>
 */
@PublishInGosu
public class GWMBeanInfo
{

  /**
   * <p>A list of {@link AttributeInfo} objects that describe each
   * attribute exposed by the MBean.  Empty if there are none.</p>
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public List<AttributeInfo> _attributes;

  /**
   * <p>A list of {@link OperationInfo} objects that describe each
   * operation exposed by the MBean.  Empty if the plugin has no
   * operations.</p>
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public List<OperationInfo> _operations;

  /**
   * <p>A list of {@link NotificationInfo} objects that describe each
   * notification type exposed by the MBean.  Empty if the plugin has
   * no notifications.</p>
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public List<NotificationInfo> _notifications;

  private String _name;
  private String _description;

  /**
   * Constructs an <tt>MBeanInfo</tt> instance with empty lists of notifications and operations.
   *
   * @param name the plugin instance's human-readable name (basically arbitrary)
   * @param description a <tt>String</tt> giving a human readable description of this list of attributes.
   * @param attributes a list of {@link AttributeInfo}.  Can be empty or <tt>null</tt>.
   */

  @Scriptable(ScriptabilityModifier.ALL)
  public GWMBeanInfo(String name, String description,
                     List<AttributeInfo> attributes) {
    // Passes null for both notifications and operations; the full constructor turns each into an
    // empty list.
    this(name, description, attributes, null, null);
  }

  /**
   * Constructs an <tt>MBeanInfo</tt> instance with an empty list of operations.
   *
   * @param name the plugin instance's human-readable name (basically arbitrary)
   * @param description a <tt>String</tt> giving a human readable description of this list of attributes.
   * @param attributes a list of {@link AttributeInfo}.  Can be empty or <tt>null</tt>.
   * @param notifications a list of {@link NotificationInfo}.  Can be empty or <tt>null</tt>.
   */

  @Scriptable(ScriptabilityModifier.ALL)
  public GWMBeanInfo(String name, String description,
                     List<AttributeInfo> attributes, List<NotificationInfo> notifications) {
    // Note the argument order: notifications come before operations here and in the full
    // constructor, so two lists of the wrong element type would not compile, but swapping
    // positions with raw lists would.
    this(name, description, attributes, notifications, null);
  }
  
  /**
   * Constructs an <tt>MBeanInfo</tt> instance which includes a list of operations.
   * Any <tt>null</tt> list is replaced by an empty one.
   *
   * @param name the plugin instance's human-readable name (basically arbitrary)
   * @param description a <tt>String</tt> giving a human readable description of this list of attributes.
   * @param attributes a list of {@link AttributeInfo}.  Can be empty or <tt>null</tt>.
   * @param notifications a list of {@link NotificationInfo}.  Can be empty or <tt>null</tt>.
   * @param operations a list of {@link OperationInfo}.  Can be empty or <tt>null</tt>.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public GWMBeanInfo(String name, String description,
                     List<AttributeInfo> attributes, List<NotificationInfo> notifications, List<OperationInfo> operations) {

    // Name and description are stored as given and may be null; only the three lists are
    // normalized.
    _name = name;
    _description = description;

    // A null list becomes a new empty ArrayList with capacity 0, so every getter returns a
    // non-null list after construction. A non-null list is stored as the same reference, not
    // copied, so later changes the caller makes to it show up here.
    _attributes = (attributes != null ? attributes
                                         : new ArrayList<AttributeInfo>(0));
    _notifications = (notifications != null ? notifications
                                                    : new ArrayList<NotificationInfo>(0));
    _operations = (operations != null ? operations
                                         : new ArrayList<OperationInfo>(0));

  }


  /**
   * Returns the list of attributes exposed for management, or an empty list if there are none.
   *
   * @return the list of attributes exposed for management
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public List<AttributeInfo> getAttributes() {
    // Returns the live list held in the public field, not a copy; changes made through it alter
    // this info object, and the getters return whatever those public fields currently hold.
    return _attributes;
  }

  /**
   * Returns the list of operations exposed for management, or an empty list if there are none.
   *
   * @return the list of operations exposed for management
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public List<OperationInfo> getOperations() {
    return _operations;
  }

  /**
   * Returns the list of notifications emitted, or an empty list if there are none.
   *
   * @return the list of notifications emitted
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public List<NotificationInfo> getNotifications() {
    return _notifications;
  }

  /**
   * <p>Returns the plugin instance's human-readable name.  This can be any string that
   * a human would recognize as associated with this plugin instance, 
   * e.g. "Medical Only Integration Plugin"</p>
   *
   * @return the plugin instance's name
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getName()
  {
    return _name;
  }

  /**
   * <p>Returns the plugin's human-readable description.  This can be any string
   * describing the plugin.</p>
   *
   * @return the plugin's human-readable description
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getDescription()
  {
    return _description;
  }

}
