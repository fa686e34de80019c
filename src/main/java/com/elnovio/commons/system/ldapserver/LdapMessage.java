/*
 * Turns a decoded LDAPMessage into a message ID plus a typed request, and wraps responses for
 * sending. The reading constructor checks the outer SEQUENCE, then picks the request class from
 * the operation's APPLICATION tag. The second constructor pairs an ID with a response, and
 * toAsnObject rebuilds the SEQUENCE for either kind.
 */
package com.elnovio.commons.system.ldapserver;

import java.io.IOException;

/**
 * LDAPMessage: a message ID and one protocol operation.
 */
public class LdapMessage
{
  private final int _messageId;
  private final LdapObject _request;

  /**
   * Reads a message sent by a client.
   */
  public LdapMessage( AsnObject asnObject ) throws IOException
  {
    // Optional controls after the operation are allowed and are not read.
    if( asnObject.getChildren().size() < 2 )
    {
      throw new IOException( "An LDAP message needs a message ID and an operation" );
    }
    _messageId = asnObject.getChild( 0 ).getInt();
    AsnObject operation = asnObject.getChild( 1 );
    if( operation.getMessageClass() != AsnConstants.MessageClass.APPLICATION )
    {
      throw new IOException( "Expected an APPLICATION tagged operation, but received " + operation );
    }
    // Only bind, unbind, search and abandon requests are understood; any other tag ends the read
    // with an IOException.
    switch( operation.getTag() )
    {
      case LdapConstants.BIND_REQUEST:
        _request = new LdapBindRequest( operation );
        break;
      case LdapConstants.UNBIND_REQUEST:
        _request = new LdapUnbindRequest( operation );
        break;
      case LdapConstants.SEARCH_REQUEST:
        _request = new LdapSearchRequest( operation );
        break;
      case LdapConstants.ABANDON_REQUEST:
        _request = new LdapAbandonRequest( operation );
        break;
      default:
        throw new IOException( "Unsupported LDAP operation [APPLICATION " + operation.getTag() + "]" );
    }
  }

  /**
   * A response to the message with the given ID.
   */
  public LdapMessage( int messageId, LdapObject response )
  {
    _messageId = messageId;
    // The same field holds a response here, so getRequest returns the response for messages built
    // this way.
    _request = response;
  }

  public int getMessageId()
  {
    return _messageId;
  }

  public LdapObject getRequest()
  {
    return _request;
  }

  public AsnObject toAsnObject()
  {
    // The message ID is written as a universal INTEGER ahead of the operation.
    return AsnObject.sequence( AsnObject.integer( _messageId ), _request.toAsnObject() );
  }

  @Override
  public String toString()
  {
    return "LdapMessage " + _messageId + ": " + _request;
  }
}
