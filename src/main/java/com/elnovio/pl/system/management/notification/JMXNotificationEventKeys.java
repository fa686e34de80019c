/*
 * Builds a fixed registry of notification keys, each naming a Notification class, a type string
 * and a description. Every constant is created through key(), which constructs the Key and appends
 * it to a shared static list, so getAllKeys reports the keys in declaration order. A key's class
 * must also have the (String, Object, long, String) constructor that
 * AbstractJMXNotificationHandler looks up, or building a handler for it fails.
 */
package com.elnovio.pl.system.management.notification;

import gw.plugin.management.Notification;
import com.elnovio.util.ArgCheck;

import java.util.ArrayList;
import java.util.List;

public class JMXNotificationEventKeys {

  /**
   * Must stay declared above the constants, because static fields initialise in source order and
   * key() would otherwise add to a null list.
   */
  private static List _keyList = new ArrayList();

  public static class Key {
    private Class _notificationClass;
    private String _notificationType;
    private String _description;

    /**
     * Package-private, so only code in this package can create keys.
     */
    Key(Class notificationClass, String notificationType, String description) {
      ArgCheck.isAssignable(notificationClass, Notification.class, "notificationClass");
      _notificationClass = notificationClass;
      _notificationType = notificationType;
      _description = description;
    }

    public Class getNotificationClass() {
      return _notificationClass;
    }

    public String getNotificationType() {
      return _notificationType;
    }

    public String getDescription() {
      return _description;
    }
  }

  private static Key key(Class notificationClass, String notificationType, String description) {
    Key key = new Key(notificationClass, notificationType, description);
    _keyList.add(key);
    return key;

  }

  /**
   * Returns the registry list itself, not a copy.
   */
  public static List getAllKeys() {
    return _keyList;
  }


  public static final Key LOCKOUT_EVENT = key(Notification.class, "com.elnovio.pl.system.lockout",
      "User locked out");

  public static final Key SU_LOCKOUT_EVENT = key(Notification.class, "com.elnovio.pl.system.sulockout",
      "Super user account has reached lockout threshold");

  public static final Key CLUSTER_VIEW_CHANGED_EVENT = key(Notification.class, "com.elnovio.pl.system.clusterview",
      "Cluster membership has changed");

  public static final Key CLUSTER_MEMBER_SUSPECTED = key(Notification.class,
    "com.elnovio.pl.system.clustermembersuspected",
      "Cluster member is suspected");

  public static final Key GENERIC_EVENT = key(Notification.class, "com.elnovio.pl.system.general",
      "Generic Notification");

  public static final Key LOGGED_EVENT = key(Notification.class, "com.elnovio.pl.system.logging",
                                                    "Logged Notification");
}
