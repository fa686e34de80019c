package com.elnovio.pl.system.management.notification;

import gw.plugin.management.Notification;

import java.lang.reflect.Constructor;

/**
 * Abstract notification handler that constructs a notification
 * based on the metadata passed in as a constructor parameter,
 * but relies on subclasses for determining when to actually send
 * out a notification.
 */
public abstract class AbstractJMXNotificationHandler implements JMXNotificationHandler {

  protected JMXNotificationEventMetadata.Data _eventData;

  /**
   * Order must match the arguments passed at line 52: notification type, source, sequence number,
   * message. The long slot is primitive, so the boxed Long is unboxed on invocation.
   */
  public static final Class[] CONSTRUCTOR_PARAMS = {String.class, Object.class, long.class, String.class};

  private Constructor _constructor;

  /**
   * Starts at -1 so the first notification sent carries sequence number 0.
   */
  private long _sequenceNumber = -1;

  public AbstractJMXNotificationHandler(JMXNotificationEventMetadata.Data eventData) {
    //the notification class of the key must have a (String, Object, long, String) constructor
    _eventData = eventData;
    try {
      // Looked up once at construction, so a notification class without this constructor fails
      // here rather than on the first send.
      _constructor = _eventData.getKey().getNotificationClass().getConstructor(CONSTRUCTOR_PARAMS);
    } catch (NoSuchMethodException e) {
      throw new IllegalArgumentException("Class " + _eventData.getKey().getNotificationClass() + " does not have a constructor of the form (String, Object, long, String)");
    }
  }

  /**
   * Implements the common notification handling logic of constructing a notification
   * and determining whether a notification should be sent, but pushes the determination
   * of when to send a notification to the subclass.
   */
  public void processNotification(String messageContent, JMXNotificationSender sender, Object source) {
    Notification notification = constructNotificationIfNecessary(messageContent, source);
    if (notification != null) {
      // Sent outside the lock; only the decision and construction are serialized.
      sender.sendNotification(notification);
    }
  }

  /**
   * Synchronized so the send decision and the sequence increment are atomic; subclass state read
   * by shouldSendNotification is guarded by this lock.
   */
  private synchronized Notification constructNotificationIfNecessary(String messageContent, Object source) throws IllegalStateException {
    if (!shouldSendNotification()) {
      return null;
    } else {
      _sequenceNumber++;
      try {
        return (Notification) _constructor.newInstance(_eventData.getKey().getNotificationType(), source, new Long(_sequenceNumber), messageContent);
      } catch (Exception e) {
        // Undoes the increment so a failed construction leaves no gap in the numbering.
        _sequenceNumber--;
        throw new IllegalStateException("Constructor for class " + _constructor.getName() + " isn't accessible");
      }
    }

  }

  /**
   * Called only while holding this handler's lock; may update subclass state and returns true when
   * a notification should go out.
   */
  protected abstract boolean shouldSendNotification();

}
