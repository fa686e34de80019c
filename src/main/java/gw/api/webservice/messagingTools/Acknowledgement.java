package gw.api.webservice.messagingTools;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;

import org.apache.commons.lang.ArrayUtils;

/**
 * This is a value object for use with the MessagingTools API
 */
@PublishInGosu
public class Acknowledgement
    implements GWRemotable
{
  /**
   * Construct an Acknowledgement object for the MessagingTools class, with an
   * initial message ID of -1. Call setMessageID to change.
   */
  public Acknowledgement() {
    // A message ID of -1 stands for one not yet assigned.
    this(-1);
  }

  /**
   * Construct an Acknowledgement object for the MessagingTools class, with a
   * message ID.
   *
   * @param messageID The ID of the message object.
   */
  public Acknowledgement(int messageID) {
    _messageID = messageID;

    // Initialize all other fields to null or false.
    _fieldChanges = null;
    _ackCode = null;
    _customEvents = null;
    _errorDescription = null;
    // The flags start false and the arrays start null, so the getters return null until something
    // is added or set.
    _retryable = false;
    _error = false;
    _duplicate = false;
  }


  /**
   * Return the message ID for the Acknowledgement object
   *
   * @return the message ID
   */
  public int getMessageID() {
    return _messageID;
  }


  /**
   * Set this Acknowledgement object's message ID
   *
   * @param messageID The ID of the message object.
   */
  public void setMessageID(int messageID) {
    _messageID = messageID;
  }


  /**
   * Set the acknowledgement code
   *
   * @param ackCode The acknowledgement code
   */
  public void setAckCode(String ackCode) {
    _ackCode = ackCode;
  }


  public String getAckCode() {
    return _ackCode;
  }


  public void setErrorDescription(String errorDescription) {
    _errorDescription = errorDescription;
  }


  public String getErrorDescription() {
    return _errorDescription;
  }


  /**
   * The flags and strings are read and written without synchronization, unlike the two arrays.
   */
  public boolean isRetryable() {
    return _retryable;
  }


  public void setRetryable(boolean retryable) {
    _retryable = retryable;
  }


  public boolean isDuplicate() {
    return _duplicate;
  }


  public void setDuplicate(boolean duplicate) {
    _duplicate = duplicate;
  }


  public boolean isError() {
    return _error;
  }


  public void setError(boolean error) {
    _error = error;
  }


  /**
   * Adds field and object information for an object in this acknowledgement.
   *
   * @param objectKey   The object key.
   * @param fieldValues The fields values (may be null).
   */
  public synchronized void addFieldChanges(String objectKey, FieldValue[] fieldValues) {
    // ArrayUtils.add builds a new array one longer, so each add is O(n), and a null _fieldChanges
    // becomes a one-element array. synchronized keeps concurrent adds from losing entries.
    _fieldChanges = (FieldChanges[]) ArrayUtils.add( _fieldChanges, new FieldChanges(objectKey, fieldValues) );
  }


  /**
   * Returns field and object information for this acknowledgement.
   *
   * @return An array of acknowledgement data or null if none was set.
   */
  public synchronized FieldChanges[] getFieldChanges() {
    // Returns the stored array, not a copy; a later add swaps in a new array and leaves this one
    // unchanged.
    return _fieldChanges;
  }


  /**
   * Returns custom event information for this acknowledgement.
   *
   * @return An array of acknowledgement data or null if none was set.
   */
  public synchronized CustomEvents[] getCustomEvents() {
    return _customEvents;
  }

  /**
   * Adds custom event information for this acknowledgement.
   *
   * @param objectKey - The key of the object to which the events are attached.
   * @param customEventTypes - an array of one or more event type names that are attached to the object
   */
  public synchronized void addCustomEvents( String objectKey, String[] customEventTypes)
  {
    // Grows the array the same way as addFieldChanges, starting a one-element array when it is
    // null.
    _customEvents = (CustomEvents[]) ArrayUtils.add(_customEvents, new CustomEvents(objectKey, customEventTypes));
  }

  public synchronized void setCustomEvents(CustomEvents[] customEventsList) {
    _customEvents = customEventsList;
  }


  /**
   * Replaces rather than appends; a later add copies this array, leaving the caller's own array
   * unchanged.
   */
  public synchronized void setFieldChanges(FieldChanges[] fieldChangesList) {
    _fieldChanges = fieldChangesList;
  }


  private int _messageID;
  private CustomEvents[] _customEvents;
  private FieldChanges[] _fieldChanges;
  private String _errorDescription;
  private String _ackCode;
  private boolean _error;
  private boolean _retryable;
  private boolean _duplicate;
}
