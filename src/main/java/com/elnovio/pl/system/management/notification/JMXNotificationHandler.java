/*
 * Receives a JMX message with a second string and reports the notification's type, description and
 * class.
 */
package com.elnovio.pl.system.management.notification;

import gw.plugin.management.Notification;

public interface JMXNotificationHandler {
  void processNotification(String jmxMessage, String dateTimeMessage);
  Class<? extends Notification> getNotificationClass();
  String getNotificationType();
  String getDescription();

}
