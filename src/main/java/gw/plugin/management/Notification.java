package gw.plugin.management;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * An instance of this class represents a live "push" notification
 * emitted through a plugin's management plane.
 */
@PublishInGosu
public class Notification {

  /**
   * There are no setters, so a notification is fixed once constructed.
   */
  private String _type;
  private Object _source;
  /**
   * Stored as given; nothing here assigns, orders or checks uniqueness of sequence numbers, so the
   * sender must supply values that sort as intended.
   */
  private long   _sequenceNumber;
  private String _message;
  private String _dateTime;

  /**
   * @param type the notification type
   * @param source the potential <b>source</b> of the event the notification describes (e.g. a contact address)
   * @param sequenceNumber a sequence number, perhaps for sorting notifications by time
   * @param message a message explaining the context behind the notification
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Notification(String type, Object source, long sequenceNumber, String message) {

    _type           = type;
    // The source may be any object, including null; it is kept by reference.
    _source         = source;
    _sequenceNumber = sequenceNumber;
    _message        = message;

  }

  /**
   * @param source the potential <b>source</b> of the event, e.g. the name of the bean that sends it
   * @param type the notification type
   * @param dateTime when the event happened, as text
   * @param sequenceNumber a sequence number, perhaps for sorting notifications by time
   * @param message a message explaining the context behind the notification
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Notification(Object source, String type, String dateTime, long sequenceNumber, String message) {
    this(type, source, sequenceNumber, message);
    _dateTime = dateTime;
  }

  /**
   * The notification type.
   * @return the notification type
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String  getType() { return _type;	}
  /**
   * The potential source of the event the notification describes.
   * @return the source
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Object  getSource() { return _source; }
  /**
   * Sequence number for time sorting, e.g. for sorting relative
   * to an individual management plane.
   * @return the sequence number
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public long    getSequenceNumber() { return _sequenceNumber; }
  /**
   * This message describes the context behind the event/notification.
   * @return the message
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getMessage() { return _message; }
  /**
   * When the event happened, as text; null if the notification was built without it.
   * @return the date and time of the event
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getDateTime() { return _dateTime; }
}
