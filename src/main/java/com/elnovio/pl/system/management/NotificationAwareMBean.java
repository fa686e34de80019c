/*
 * Collects notification handlers for an MBean and turns them into notification metadata.
 * Subclasses call registerHandler or registerSimpleHandler, usually while being constructed, and
 * the handlers go into a table keyed by notification class and notification type.
 * buildNotifications later reads that table and produces one NotificationInfo per notification
 * class. Each NotificationInfo lists all types registered under that class, with a combined
 * description.
 */
package com.elnovio.pl.system.management;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.google.common.collect.Table;
import com.google.common.collect.TreeBasedTable;
import com.elnovio.pl.system.management.notification.JMXNotificationHandler;
import com.elnovio.pl.system.management.notification.JMXNotificationSender;
import com.elnovio.pl.system.management.notification.SimpleJMXNotificationHandler;

import gw.plugin.management.Notification;
import gw.plugin.management.NotificationInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class NotificationAwareMBean extends AbstractMBean {
  /**
   * Rows are sorted by the class's toString and columns by the type string's natural order. Types
   * for one class therefore come out alphabetically. Registering a second handler with the same
   * class and type replaces the first one.
   */
  private final Table<Class<? extends Notification>, String, JMXNotificationHandler> _notificationHandlers =
      TreeBasedTable.create(Ordering.usingToString(), Ordering.natural());

  protected final JMXNotificationHandler registerHandler(JMXNotificationHandler handler) {
    // The handler returns its own row and column keys. The handler is returned so that subclasses
    // can keep it in a field.
    _notificationHandlers.put(handler.getNotificationClass(), handler.getNotificationType(), handler);
    return handler;
  }

  protected final JMXNotificationHandler registerSimpleHandler(JMXNotificationSender sender, String notificationType,
                                                               String description) {
    return registerHandler(new SimpleJMXNotificationHandler(getBeanName(), sender, notificationType, description));
  }

  /**
   * Builds one entry per row, so a class with three registered types yields one NotificationInfo
   * that holds three types. If no handler is registered, the result is an empty list.
   */
  protected final List<NotificationInfo> buildNotifications() {
    ImmutableList.Builder<NotificationInfo> result = ImmutableList.builder();
    for (Map.Entry<Class<? extends Notification>, Map<String, JMXNotificationHandler>> row : _notificationHandlers.rowMap().entrySet()) {
      result.add(buildNotificationInfo(row.getKey(), row.getValue().values()));
    }
    return result.build();
  }

  private NotificationInfo buildNotificationInfo(Class<? extends Notification> notificationClass, Collection<JMXNotificationHandler> handlers) {
    List<String> types = new ArrayList<>();
    StringBuilder descriptionBuilder = new StringBuilder();
    for (JMXNotificationHandler handler : handlers) {
      types.add(handler.getNotificationType());
      // A separator goes only between entries. For example, types a and b with descriptions X and
      // Y give "a: X; b: Y".
      if (descriptionBuilder.length() > 0) {
        descriptionBuilder.append("; ");
      }
      descriptionBuilder.append(handler.getNotificationType()).append(": ").append(handler.getDescription());
    }

    return new NotificationInfo(
        Iterables.toArray(types, String.class),
        notificationClass.getName(),
        descriptionBuilder.toString());
  }
}
