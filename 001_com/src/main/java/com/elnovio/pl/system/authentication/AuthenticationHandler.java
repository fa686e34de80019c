/*
 * Lets a node confirm that a session ID belongs to an authenticated user somewhere in the cluster.
 * authenticate is the asking side: when this node is the only member it checks its own active
 * service tokens, and otherwise it broadcasts an AuthenticationRequest through
 * AuthenticationOperation and accepts the first non-null reply. handle is the answering side, run
 * on each node that receives the request, and it replies from the same local token check. start
 * and stop add and remove the handler on the cluster channel only when clustering is enabled.
 */
package com.elnovio.pl.system.authentication;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.cluster.ClusterChannelGetter;
import com.elnovio.pl.system.cluster.ClusterChannelGetterImpl;
import com.elnovio.pl.system.cluster.ClusterChannelUtil;
import com.elnovio.pl.system.cluster.ClusterMessageHandler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.service.context.ServiceTokenManager;

import gw.api.system.PLConfigParameters;

import java.util.Map;
import java.util.Set;

import org.jgroups.Address;
import org.jgroups.ChannelClosedException;
import org.jgroups.ChannelNotConnectedException;
import org.jgroups.util.Rsp;
import org.jgroups.util.RspList;

/**
 * Handles cluster messages for authenticating users.  These messages are sent when a user
 * creates a session on one node, but browser requests to access that session arrive on a
 * different node.  We broadcast the messages for a user to all other nodes in the cluster,
 * so that other nodes can verify a sessionID, as long as users connect to the same database.
 * A login is allowed if one or more nodes in the cluster returns a non-null response.
 */
public class AuthenticationHandler implements Startable, ClusterMessageHandler {
  /**
   * Retry count handed to ClusterChannelUtil.runChannelOperation, together with 200, when the
   * request is broadcast.
   */
  private static final int MAX_RETRIES = 10 ;
  /**
   * Source of the cluster channel used for registration, the member count and the broadcast; set
   * once by the constructor.
   */
  private ClusterChannelGetter _channelGetter ;

  /**
   * Installs a handler backed by ClusterChannelGetterImpl as the server-wide authentication
   * handler; it receives requests only after start has registered it.
   */
  public static void init() {
    ServerDependencies.setAuthenticationHandler( new AuthenticationHandler( new ClusterChannelGetterImpl() ) );
  }

  public void start() throws Exception {
    if ( PLConfigParameters.ClusteringEnabled.getValue() ) {
      _channelGetter.getClusterChannel().registerMessageHandler( AuthenticationRequest.class, this );
    }
  }

  public void stop() throws Exception {
    if ( PLConfigParameters.ClusteringEnabled.getValue() ) {
      _channelGetter.getClusterChannel().unregisterMessageHandler( this );
    }
  }

  /**
   * Package-private; init is the public path and passes a ClusterChannelGetterImpl.
   */
  AuthenticationHandler( ClusterChannelGetter channelGetter ) {
    _channelGetter = channelGetter ;
  }

  /**
   * {@inheritDoc}
   */
  public Object handle( Object object, Address source ) {
    // Any message that is not an AuthenticationRequest falls through to the null return, the same
    // reply given for an unknown session.
    if ( object instanceof AuthenticationRequest ) {
      AuthenticationRequest authReqest = (AuthenticationRequest)object ;
      String sessionID = authReqest.getSessionID();
      if ( isDebugEnabled() ) {
        PLLoggerCategory.SERVER_CLUSTER.debug(
          "Attempting to authenticate sessionID: " + sessionID
          + ( source == null ? "" : " from cluster address: " + source.toString() ) );
      }
      // Looks only at this node's service tokens; a null result means this node cannot vouch for
      // the session, and the asking node then reads null for this member.
      String response = authenticateSession( sessionID );
      if ( response != null ) {
        if ( isDebugEnabled() ) {
          PLLoggerCategory.SERVER_CLUSTER.debug( "Returning authentication response" );
        }
        // Built with the one-argument constructor, so the reply carries an empty roles array.
        return new AuthenticationResponse( response );
      }
      else {
        if ( isDebugEnabled() ) {
          PLLoggerCategory.SERVER_CLUSTER.debug( "Returning unauthentication response (null value)" );
        }
      }
    }
    return null ;
  }

  public String authenticate( String sessionID ) throws ChannelClosedException, ChannelNotConnectedException {
    AuthenticationOperation operation = new AuthenticationOperation( sessionID, _channelGetter );

    // A member list of size one means no other node can answer, so the broadcast is skipped and
    // the local check decides; the operation built above goes unused in that case.
    if ( _channelGetter.getClusterChannel().getCurrentMemberList().size() == 1 ) {
      if ( isDebugEnabled() ) {
        PLLoggerCategory.SERVER_CLUSTER.debug(
          "Only this server, " + ServerDependencies.getClusterChannel().getLocalAddress()
          + ", currently in cluser: checking authentication for sessionID: " +  sessionID );
      }
      return authenticateSession( sessionID );
    }

    if ( isDebugEnabled() ) {
      PLLoggerCategory.SERVER_CLUSTER.debug(
        "Requesting authentication for sessionID: " + sessionID
        + " from " + ServerDependencies.getClusterChannel().getLocalAddress() );
    }
    // The result is cast to a JGroups RspList, which holds one Rsp per member address.
    RspList responses = (RspList)ClusterChannelUtil.runChannelOperation( operation, MAX_RETRIES, 200 );
    Set<Map.Entry<Address,Rsp>> entries = responses.entrySet();
    if ( isDebugEnabled() ) {
      PLLoggerCategory.SERVER_CLUSTER.debug( "Received " + entries.size() + " response(s)" );
    }
    // Replies are scanned in the list's order and the first non-null value wins; a node whose
    // handle returned null contributes nothing, so with three members where only one knows the
    // session, that member's user name is returned.
    for ( Map.Entry<Address,Rsp> entry : entries ) {
      Object value = entry.getValue().getValue();
      if ( value != null ) {
        // Non-null values are taken to be AuthenticationResponse, which is what handle returns.
        AuthenticationResponse castResponse = (AuthenticationResponse)value ;
        if ( isDebugEnabled() ) {
          PLLoggerCategory.SERVER_CLUSTER.debug(
            "Session " + sessionID + " authenticated by " + entry.getKey() );
        }
        // Roles are synced from the winning reply only when ShouldSynchUserRolesInLDAP is set; the
        // user name is returned either way.
        if ( PLConfigParameters.ShouldSynchUserRolesInLDAP.getValue()) {
          synchUserRoles( castResponse );
        }
        return castResponse.getUserName() ;
      }
    }
    if ( isDebugEnabled() ) {
      PLLoggerCategory.SERVER_CLUSTER.debug( "No authentication received, rejecting sessionID: " + sessionID );
    }
    // Reached when every reply value is null.
    return null ;
  }

  private boolean isDebugEnabled() {
    return PLLoggerCategory.SERVER_CLUSTER.isDebugEnabled();
  }

  /**
   * Looks up the user by the reply's user name and changes nothing if none is found; a null roles
   * array is treated as empty before it reaches syncRoles.
   */
  public static void synchUserRoles( AuthenticationResponse response ) {
    UserBase user = PLDependencies.getUserFinder().findByCredentialName( response.getUserName() );
    String[] responseRoles = response.getRoles() ;
    if( responseRoles == null )
      responseRoles = new String[0] ;
    if( user != null ){
      EntityBundle bundle = new EntityBundleImpl();
      // The user is added to a fresh bundle and the returned instance is the one changed, so the
      // commit below writes those changes.
      user = bundle.add( user );
      final boolean changedRole = user.syncRoles( responseRoles );
      // Commits only when syncRoles reports a change, so a sync that leaves roles as they were
      // writes nothing.
      if( changedRole ){
        bundle.commit();
        }
      }
    }


  /**
   * Linear scan of the active service tokens: the first token whose session ID equals the argument
   * and whose user is authenticated yields that user's credential name; a match with an
   * unauthenticated user is skipped, and no match gives null.
   */
  private String authenticateSession( String sessionID ) {
    ServiceTokenManager serviceTokenManager = PLDependencies.getServiceTokenManager();
    ServiceToken[] activeServiceTokens = serviceTokenManager.getActiveServiceTokens();
    for ( ServiceToken st: activeServiceTokens ) {
      if ( st.getSessionID().equals( sessionID ) &&
           st.isAuthenticatedUser() ) {
        return st.getUser().getCredential().getUserName();
      }
    }
    return null ;
  }

}
