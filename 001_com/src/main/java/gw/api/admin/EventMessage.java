/*
 * Serializable holder for the metadata of one queued message: its id, send time, name,
 * destination, order, sender reference, status, response, description, and whether it can be
 * skipped or retried. Callers fill it through setters; nothing here validates or links the fields.
 * getId hands out a key only for skippable messages, and getMessage loads the full MessageBase by
 * id through the messaging helper whenever it is called.
 */
package gw.api.admin;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.pl.system.service.data.Idable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;
import java.util.Date;

/**
 * A simple, serializable POJO class to hold metadata about a given {@link MessageBase}.
 */
@PublishInGosu
public class EventMessage
    implements Idable, Serializable
{

  /**
   * Besides its getter, this flag also decides whether getId returns a key or null.
   */
  private boolean _isSkipable;
  private boolean _isRetryable;
  /**
   * The only link back to the stored message: getId formats it and getMessage looks it up by it.
   */
  private int _messageId;
  private Date _sendTime;
  private String _messageName;
  private int _destId;
  private String _destinationName;
  private int _order;
  private String _senderRef;
  private String _status;
  private String _response;
  private String _description;

  @Scriptable ( ScriptabilityModifier.ALL )
  public boolean isSkipable()
  {
    return _isSkipable;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public void setSkipable( boolean isSkipable )
  {
    _isSkipable = isSkipable;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public boolean isRetryable()
  {
    return _isRetryable;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public void setRetryable( boolean isRetryable )
  {
    _isRetryable = isRetryable;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public int getMessageId()
  {
    return _messageId;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public void setMessageId( int id )
  {
    _messageId = id;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public Date getSendTime()
  {
    return _sendTime;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public void setSendTime( Date sendTime )
  {
    _sendTime = sendTime;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public String getMessageName()
  {
    return _messageName;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public void setMessageName( String messageName )
  {
    _messageName = messageName;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public int getDestId()
  {
    return _destId;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public void setDestId( int id )
  {
    _destId = id;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public String getDestinationName()
  {
    return _destinationName;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public void setDestinationName( String name )
  {
    _destinationName = name;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public int getOrder()
  {
    return _order;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public void setOrder( int order )
  {
    _order = order;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public String getSenderRef()
  {
    return _senderRef;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public void setSenderRef( String ref )
  {
    _senderRef = ref;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public String getStatus()
  {
    return _status;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public void setStatus( String status )
  {
    _status = status;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public String getResponse()
  {
    return _response;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public void setResponse( String response )
  {
    _response = response;
  }

  /**
   * Skippable messages return their id as text, so message 42 yields "42". Every other message
   * returns null, so callers must handle a missing key.
   */
  @Override
  @Scriptable ( ScriptabilityModifier.ALL )
  public String getId()
  {
    if ( this.isSkipable() ) {
      return Integer.toString( getMessageId() );
    } else {
      return null;
    }
  }

  /**
   * Goes to the messaging helper on each call and keeps no reference, so the serialized form holds
   * only the id and two calls can return different objects.
   */
  @Scriptable ( ScriptabilityModifier.ALL )
  public MessageBase getMessage() {
    final MessageBase message = PLDependencies.getMessagingHelper().getMessage(this._messageId);
    return message;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public String getDescription()
  {
    return _description;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public void setDescription( String description )
  {
    _description = description;
  }
}
