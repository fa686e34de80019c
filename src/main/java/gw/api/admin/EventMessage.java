package gw.api.admin;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.service.data.Idable;

import entity.Message;

import gw.lang.PublishInGosu;

import java.io.Serializable;
import java.util.Date;

/**
 * A message row for the message admin screens. It has an id only when the message can be skipped.
 */
@PublishInGosu
public class EventMessage
    implements Idable, Serializable
{
  /**
   * Whether failed messages can be skipped.
   */
  public boolean isSkipable()
  {
    return _isSkipable;
  }

  /**
   * See {@link #isSkipable()}
   */
  public void setSkipable(boolean skipable)
  {
    this._isSkipable = skipable;
  }

  /**
   * Whether failed messages can be retried.
   */
  public boolean isRetryable()
  {
    return _isRetryable;
  }

  /**
   * See {@link #isRetryable()}
   */
  public void setRetryable(boolean retryable)
  {
    this._isRetryable = retryable;
  }

  /**
   * Id of message
   */
  public long getMessageId()
  {
    return _messageId;
  }

  /**
   * See {@link #getMessageId()}
   */
  public void setMessageId(long messageId)
  {
    this._messageId = messageId;
  }

  /**
   * Send time of message
   */
  public Date getSendTime()
  {
    return _sendTime;
  }

  /**
   * See {@link #getSendTime()}
   */
  public void setSendTime(Date sendTime)
  {
    this._sendTime = sendTime;
  }

  /**
   * Name of message
   */
  public String getMessageName()
  {
    return _messageName;
  }

  /**
   * See {@link #getMessageName()}
   */
  public void setMessageName(String messageName)
  {
    this._messageName = messageName;
  }

  /**
   * Id of destination
   */
  public int getDestId()
  {
    return _destId;
  }

  /**
   * See {@link #getDestId()}
   */
  public void setDestId(int destId)
  {
    this._destId = destId;
  }

  /**
   * Destination name
   */
  public String getDestinationName()
  {
    return _destinationName;
  }

  /**
   * See {@link #getDestinationName()}
   */
  public void setDestinationName(String destinationName)
  {
    this._destinationName = destinationName;
  }

  /**
   * Order of this message
   */
  public int getOrder()
  {
    return _order;
  }

  /**
   * See {@link #getOrder()}
   */
  public void setOrder(int order)
  {
    this._order = order;
  }

  /**
   * Senders reference id
   */
  public String getSenderRef()
  {
    return _senderRef;
  }

  /**
   * See {@link #getSenderRef()}
   */
  public void setSenderRef(String senderRef)
  {
    this._senderRef = senderRef;
  }

  /**
   * Status of message
   */
  public String getStatus()
  {
    return _status;
  }

  /**
   * See {@link #getStatus()}
   */
  public void setStatus(String status)
  {
    this._status = status;
  }

  /**
   * Response to the message
   */
  public String getResponse()
  {
    return _response;
  }

  /**
   * See {@link #getResponse()}
   */
  public void setResponse(String response)
  {
    this._response = response;
  }

  /**
   * Id of this message, or null if it cannot be skipped
   */
  @Override
  public String getId()
  {
    // Only skipability decides whether there is an id. Retryability has no effect. A message id of
    // 7 gives "7".
    if (this.isSkipable())
    {
      return Long.toString(this.getMessageId());
    }
    return null;
  }

  public Message getMessage()
  {
    // Looks the message up again on every call, using whatever _messageId holds at that time.
    return PLDependencies.getMessagingHelper().getMessage(this._messageId);
  }

  private boolean _isSkipable;
  private boolean _isRetryable;
  private long _messageId;
  private Date _sendTime;
  private String _messageName;
  private int _destId;
  private String _destinationName;
  private int _order;
  private String _senderRef;
  private String _status;
  private String _response;

  private String _description;

  public String getDescription() {
    return _description;
  }

  public void setDescription(String description) {
    this._description = description;
  }
}
