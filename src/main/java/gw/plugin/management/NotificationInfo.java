package gw.plugin.management;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * This class is returned by {@link GWMBeanInfo} and provides a description
 * of a possible notification that plugins can send through the management
 * plane.  Instances of this class should not change after initialization.
 */
@PublishInGosu
public class NotificationInfo {

  /**
   * The array is stored and returned by reference, so keeping this object unchanged depends on
   * nobody modifying the array afterwards.
   */
  private String[] _notificationTypes;
  private String _name;
  private String _description;

  /**
   * Constructs a NotificationInfo object.
   *
   * @param notificationTypes an array of strings representing
   * the types of notification this object describes
   * @param name the empty string if no name available, otherwise, a display name suitable for UI
   * @param description the empty string or a description of the notification
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public NotificationInfo(String[] notificationTypes, String name, String description) {
    _notificationTypes = notificationTypes;
    // The empty-string convention for a missing name or description is not enforced; null is
    // stored as passed.
    _name = name;
    _description = description;
  }

  /**
   * Returns a String array containing the notification types
   * this object describes.
   *
   * @return the types of notification this object describes
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getNotificationTypes() {
    return _notificationTypes;
  }

  /**
   * Returns the empty string if no name is available, otherwise
   * a name to call this set of notifications
   * @return the name of the notification group
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getName() {
    return _name;
  }

  /**
   * Single or multi-sentence description of the notification.
   * Can be empty string if none available.
   *
   * @return the short description for this notification type
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getDescription() {
    return _description;
  }
}
