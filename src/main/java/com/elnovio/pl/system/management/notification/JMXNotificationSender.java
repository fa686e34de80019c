package com.elnovio.pl.system.management.notification;

import gw.plugin.management.Notification;

/**
 * Interface for sending notifications onto a JMX DynamicMBean
 * based on an incoming message.
 */
public interface JMXNotificationSender {

  /**
   * Called once for each notification the handler decided to send, outside the handler's lock.
   */
  public void sendNotification(Notification notification);

}
