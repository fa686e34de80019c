/*
 * Serves LDAP over a Netty channel. channelRead collects incoming bytes in a per-connection
 * buffer, decodes every complete ASN.1 object it holds, and submits each one to the server's
 * executor. There processRequest, guarded by a one-permit fair semaphore, wraps the object in an
 * LdapMessage and dispatches on its request type to bind, search, unbind or abandon handling.
 * Responses go to an in-memory stream that is sent to the channel as one write. The _bound flag is
 * set by a successful bind and cleared by a failed bind or an unbind, and it decides whether a
 * search is answered.
 */
package com.elnovio.commons.system.ldapserver;

import com.elnovio.commons.system.ldapserver.filter.LdapFilter;
import com.elnovio.commons.system.ldapserver.ldaptree.LdapNode;
import com.elnovio.commons.system.ldapserver.ldaptree.LdapUserNode;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.util.StreamUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;

public class LdapChannelHandler extends ChannelInboundHandlerAdapter
{
  private final Logger _logger = PLLoggerCategory.LDAP;
  private final LdapServer _ldapServer;
  /**
   * Only bind and unbind handling change this; while it is false every search gets an
   * invalidCredentials bind response instead of results.
   */
  private boolean _bound;
  /**
   * One fair permit makes executor tasks for this connection run processRequest one at a time, so
   * responses to different requests are not interleaved and _bound updates are seen in order.
   */
  private final Semaphore _semaphore = new Semaphore( 1, true );
  /**
   * Holds received bytes that do not yet form a complete request; it is only touched from
   * channelRead.
   */
  private final ByteArrayOutputStream _buffer = new ByteArrayOutputStream();

  @Override
  public void channelRegistered( ChannelHandlerContext ctx ) throws Exception
  {
    // Adds every registered connection to the server's channel group before passing the event on.
    _ldapServer.getChannelGroup().add( ctx.channel() );
    super.channelRegistered( ctx );
  }

  public LdapChannelHandler( LdapServer ldapServer )
  {
    _ldapServer = ldapServer;
  }

  private void processRequest( final AsnObject object, Channel channel )
    throws IOException, InterruptedException
  {
    // The permit is released in the finally block even when processing throws.
    _semaphore.acquire();
    try
    {
      // Each request's responses are gathered here first, so a search with several entries goes
      // out in one write; nothing is sent when the channel is being closed or no bytes were
      // produced.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      if( processRequest( baos, object ) )
      {
        // Unbind and abandon close the connection without sending a reply.
        channel.close();
      }
      else
      {
        byte[] bytes = baos.toByteArray();
        if( bytes.length > 0 )
        {
          channel.writeAndFlush( Unpooled.wrappedBuffer( bytes ) );
        }
      }
    }
    finally
    {
      _semaphore.release();
    }
  }

  /**
   * @return true if the channel should be closed.
   */
  private boolean processRequest( OutputStream out, AsnObject object ) throws IOException
  {
    // Only a universal SEQUENCE is treated as an LDAP message; anything else is logged and
    // ignored, and the connection stays open.
    if( object.getMessageClass() == AsnConstants.MessageClass.UNIVERSAL &&
      object.getUniversalType() == AsnConstants.UniversalType.SEQUENCE )
    {
      if( _logger.isDebugEnabled() )
      {
        _logger.debug( "\n" + object );
      }
      LdapMessage request = new LdapMessage( object );
      if( _logger.isDebugEnabled() )
      {
        _logger.debug( "\n" + request );
      }

      LdapObject requestObject = request.getRequest();
      if( requestObject instanceof LdapBindRequest )
      {
        processBindRequest( out, request );
        return false;
      }
      else if( requestObject instanceof LdapSearchRequest )
      {
        if( _bound )
        {
          processSearchRequest( out, request );
        }
        else
        {
          unboundResponse( out, request );
        }
        return false;
      }
      else if( request.getRequest() instanceof LdapUnbindRequest )
      {
        processUnbindRequest();
        // Returning true tells the caller to close the channel.
        return true;
      }
      else if( request.getRequest() instanceof LdapAbandonRequest )
      {
        processAbandonRequest();
        return true;
      }
      else
      {
        // Unknown request types throw; the task in channelRead catches this, logs it and closes
        // the channel.
        throw new RuntimeException( "Unhandled LDAP request class: " + request.getRequest().getClass() );
      }
    }
    else
    {
      _logger.warn( "Expected an instance of [UNIVERSAL SEQUENCE], but received " + object );
      return false;
    }
  }

  private void processAbandonRequest()
  {
    if( _logger.isDebugEnabled() )
    {
      _logger.debug( String.format(
        "finishing LdapAbandonRequest in Thread (%d) -------------------------------------------------------------------------", Thread.currentThread().getId() ) );
    }
  }

  private void processUnbindRequest()
  {
    _bound = false;
    if( _logger.isDebugEnabled() )
    {
      _logger.debug( String.format(
        "finishing LdapUnbindRequest in Thread (%d) -------------------------------------------------------------------------", Thread.currentThread().getId() ) );
    }
  }

  private void processBindRequest( OutputStream out, LdapMessage request ) throws IOException
  {
    LdapBindRequest bindRequest = (LdapBindRequest)request.getRequest();
    // The DN is resolved against the current root; a missing node, a non-user node and a wrong
    // password all produce the same invalidCredentials reply.
    LdapNode node = getRoot().getObjectByRelativeName( bindRequest.getDN() );
    LdapBindResponse bindResponse;
    if( node instanceof LdapUserNode && ((LdapUserNode)node).authenticate( bindRequest.getSimpleAuth() ) )
    {
      bindResponse = new LdapBindResponse( LdapConstants.ResultCode.success, "", "Success" );
      _bound = true;
    }
    else
    {
      bindResponse = new LdapBindResponse( LdapConstants.ResultCode.invalidCredentials, "",
        "Invalid username or password" );
      // A failed bind also drops any earlier successful binding.
      _bound = false;
    }
    LdapMessage response = new LdapMessage( request.getMessageId(), bindResponse );
    if( _logger.isDebugEnabled() )
    {
      _logger.debug( "\n" + response );
    }
    writeResponse( out, response );
    if( _logger.isDebugEnabled() )
    {
      _logger.debug( String.format(
        "finishing LdapBindRequest in Thread (%d) -------------------------------------------------------------------------", Thread.currentThread().getId() ) );
    }
  }

  /**
   * Answers a search made before a successful bind with a bind response carrying
   * invalidCredentials, reusing the search's message id.
   */
  private void unboundResponse( OutputStream out, LdapMessage request ) throws IOException
  {
    LdapBindResponse bindResponse = new LdapBindResponse( LdapConstants.ResultCode.invalidCredentials, "",
      "Invalid username or password" );
    LdapMessage response = new LdapMessage( request.getMessageId(), bindResponse );
    if( _logger.isDebugEnabled() )
    {
      _logger.debug( "\n" + response );
    }
    writeResponse( out, response );
  }

  private void processSearchRequest( OutputStream out, LdapMessage request ) throws IOException
  {
    LdapSearchRequest searchRequest = (LdapSearchRequest)request.getRequest();
    // A null result here is not an error: every scope then yields no entries and the final done
    // message reports noSuchObject.
    LdapNode baseObject = getRoot().getObjectByRelativeName( searchRequest.getBaseObject() );

    LdapFilter filter = searchRequest.getFilter();
    List<LdapNode> matchingChildren;
    switch( searchRequest.getScope() )
    {
      case baseObject:
        // The filter may return null, which counts as no match.
        Boolean matches = baseObject == null ? null : filter.matches( baseObject );
        if( matches != null && matches )
        {
          matchingChildren = Collections.singletonList( baseObject );
        }
        else
        {
          matchingChildren = Collections.emptyList();
        }
        break;
      case singleLevel:
        matchingChildren = baseObject == null ? Collections.<LdapNode>emptyList() : baseObject.findImmediateChildren( filter );
        break;
      case wholeSubtree:
        matchingChildren = baseObject == null ? Collections.<LdapNode>emptyList() : baseObject.findChildren( filter );
        break;
      default:
        throw new RuntimeException( "Unrecognized searchRequest scope: " + searchRequest.getScope() );
    }

    for( LdapNode matchingChild : matchingChildren )
    {
      Map<String, Set<String>> partialAttributeList = new HashMap<>();

      // Requested names are lowercased before lookup; "*" copies every non-null attribute under
      // the name the node reports. An empty selection still sends an entry, just with no
      // attributes.
      for( String attrName : searchRequest.getAttributeSelection() )
      {
        attrName = attrName.toLowerCase();
        if( attrName.equals( "*" ) )
        {
          for( String name : matchingChild.getAttributeNames() )
          {
            Set<String> attrValue = matchingChild.getAttribute( name );
            if( attrValue != null )
            {
              partialAttributeList.put( name, attrValue );
            }
          }
        }
        else
        {
          Set<String> attrValue = matchingChild.getAttribute( attrName );
          if( attrValue != null )
          {
            partialAttributeList.put( attrName, attrValue );
          }
        }
      }
      // One search result entry is written per matching node, followed by a single done message.
      LdapMessage response = new LdapMessage( request.getMessageId(),
        new LdapSearchResultEntry( matchingChild.getDistinguishedName(), partialAttributeList ) );
      if( _logger.isDebugEnabled() )
      {
        _logger.debug( "\n" + response );
      }
      writeResponse( out, response );
    }
    LdapSearchResultDone resultDone;
    if( baseObject == null )
    {
      resultDone = new LdapSearchResultDone( LdapConstants.ResultCode.noSuchObject, "", "Object not found" );
    }
    else
    {
      resultDone = new LdapSearchResultDone( LdapConstants.ResultCode.success, "", "Success" );
    }
    LdapMessage response = new LdapMessage( request.getMessageId(), resultDone );
    if( _logger.isDebugEnabled() )
    {
      _logger.debug( "\n" + response );
    }
    if( _logger.isDebugEnabled() )
    {
      _logger.debug( "\n" + response.toAsnObject() );
    }
    writeResponse( out, response );
    if( _logger.isDebugEnabled() )
    {
      _logger.debug( String.format(
        "finishing LdapSearchRequest in Thread (%d) -------------------------------------------------------------------------", Thread.currentThread().getId() ) );
    }
  }

  private void writeResponse( OutputStream out, LdapMessage response ) throws IOException
  {
    // Encodes the message as ASN.1 and writes it; in this handler out is the in-memory stream, so
    // nothing reaches the network until processRequest writes the collected bytes.
    AsnObject asnObject = response.toAsnObject();
    asnObject.writeTo( out );
    out.flush();
  }

  private LdapNode getRoot()
  {
    LdapNode currentRoot;
    // Reading the root under the server's lock means each request works on whichever tree the
    // server currently holds.
    synchronized( _ldapServer )
    {
      currentRoot = _ldapServer.getRoot();
    }
    return currentRoot;
  }

  public void channelRead( final ChannelHandlerContext ctx, Object msg ) throws Exception
  {
    ByteBuf buf = (ByteBuf)msg;
    try
    {
      // Appends all readable bytes, so a request split across several reads builds up here until
      // it is complete.
      buf.readBytes( _buffer, buf.readableBytes() );
      while( _buffer.size() != 0 )
      {
        // decode the request
        byte[] bytes = _buffer.toByteArray();
        // Each pass decodes one object from the start of the buffer; on success the leftover bytes
        // are copied back into the emptied buffer. For example, two requests arriving in one read
        // give two passes.
        ByteArrayInputStream bais = new ByteArrayInputStream( bytes );
        AsnObject ldapRequest;
        try
        {
          ldapRequest = AsnObject.decode( new DataInputStream( bais ) );
          _buffer.reset();
          StreamUtil.copy( bais, _buffer );
        }
        catch( EOFException ex )
        {
          // An EOFException means the buffered bytes are an incomplete request; they are kept, and
          // decoding is retried on the next read.
          break;
        }

        // process the request
        _ldapServer.getExecutorService().submit( () ->
        {
          try
          {
            processRequest( ldapRequest, ctx.channel() );
          }
          catch( Throwable t )
          {
            _logger.error( "Exception occurred while processing request", t );
            ctx.channel().close();
          }
        } );
      }
    }
    finally
    {
      // The handler consumes the ByteBuf and does not pass it on, so it must release it here.
      buf.release();
    }
  }

  public void exceptionCaught( ChannelHandlerContext ctx, Throwable cause )
  {
    _logger.error( "LDAP exception: ", cause );
    // Any pipeline exception is logged and ends the connection.
    ctx.close();
  }
}
