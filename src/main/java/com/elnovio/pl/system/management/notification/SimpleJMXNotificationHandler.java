/*
 * Turns each processed message into a Notification carrying the MBean name, type and a per-handler
 * sequence number, and passes it to the sender.
 */
package com.elnovio.pl.system.management.notification;

import gw.plugin.management.Notification;

public class SimpleJMXNotificationHandler implements JMXNotificationHandler{
  private final String _mBeanName;
  private final JMXNotificationSender _sender;
  private final String _notificationType;
  private final String _description;
  /**
   * Starts at -1 so the first notification carries sequence number 0.
   */
  private long _sequenceNumber = -1;

  /**
   * @param mBeanName Name of the MBean
   */
  public SimpleJMXNotificationHandler(String mBeanName, JMXNotificationSender jmxNotificationSender,  String notificationType, String description) {
    super();
    _mBeanName = mBeanName;
    _sender = jmxNotificationSender;
    _notificationType = notificationType;
    _description = description;
  }

  /**
   * Synchronized so the increment and the send happen together, giving each notification a
   * distinct, increasing sequence number.
   */
  public synchronized void processNotification(String jmxMessage, String dateTimeMessage) {
    _sequenceNumber++;
    _sender.sendNotification(new Notification(_mBeanName, _notificationType, dateTimeMessage, _sequenceNumber,  jmxMessage));
  }

  @Override
  public Class<? extends Notification> getNotificationClass() {
    return Notification.class;
  }

  @Override
  public String getNotificationType() {
    return _notificationType;
  }

  @Override
  public String getDescription() {
    return _description;
  }

}
