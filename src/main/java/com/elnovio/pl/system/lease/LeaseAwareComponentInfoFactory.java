package com.elnovio.pl.system.lease;

import com.google.common.base.Supplier;
import com.elnovio.pl.system.cluster.ComponentInfoBuilder;

import gw.api.system.cluster.ComponentInfo;
import gw.api.system.cluster.ComponentState;
import gw.api.system.cluster.ComponentType;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import typekey.FailoverState;
import typekey.LeaseTerminationReason;

/**
 * Allow customizations of the various fields related to Lease Information in a ComponentInfo.
 * 
 */
public abstract class LeaseAwareComponentInfoFactory {
  /**
   * @return the type of component this factory supports.
   */
  public abstract ComponentType getComponentType();

  /**
   * Create the code for the component defined by the lease id.
   * 
   * @param leaseId the lease id to use to create the component code.
   * @return the component code.
   * @see ComponentInfo#getCode()
   */
  protected abstract String getComponentCode( LeaseId leaseId );

  /**
   * Create the name for the component defined by the lease id.
   * 
   * @param leaseId the lease id to use to create the component name.
   * @return the component name.
   */
  protected abstract String getComponentName( LeaseId leaseId );

  /**
   * Constructs a {@code Map} for the expected components. Each {@code Map.Entry} contains the component code, as the
   * key, and the component name, as the value.
   * 
   * @return the expected components.
   */
  protected Map<String, String> getExpectedComponents() {
    // By default there are no expected components, so addComponentsWithoutLease adds nothing
    // unless a subclass overrides this.
    return Collections.emptyMap();
  }

  /**
   * Constructs a {@link LeaseAwareComponentInfo} instance that includes the given {@link LeaseInfo} instance.
   * 
   * @param leaseInfo the lease information.
   * @param now the current time in milliseconds since the epoch.
   * @return the component information.
   */
  public final LeaseAwareComponentInfo createFromLease( final LeaseInfo leaseInfo, final long now ) {
    // The shared lease fields come from createComponentBuilder. The supplier makes build return a
    // LeaseAwareComponentInfo that holds this lease, so callers can reach it through getLeaseInfo.
    // The state depends on now: an unstarted lease whose expiry is before now reads as
    // LEASE_EXPIRED.
    return this.createComponentBuilder( leaseInfo ).withState( this.leaseToComponentState( leaseInfo, now ) )
        .withRetryFailover( this.toDate( leaseInfo.getRetryFailover() ) ).build(
            new Supplier<LeaseAwareComponentInfo>() {
              @Override
              public LeaseAwareComponentInfo get() {
                return new LeaseAwareComponentInfo( leaseInfo );
              }
            }
        );
  }

  /**
   * Constructs a {@link ComponentInfo} instance that includes the information from the given {@link LeaseHistoryInfo}
   * instance.
   * 
   * @param historyInfo the lease history information.
   * @return the component information.
   */
  public final ComponentInfo createFromHistory( final LeaseHistoryInfo historyInfo ) {
    // The replacement id is sent as the string form of its raw id, or as null when the lease had
    // no replacement. getTerminated returns a primitive long, so stopped is always set for history
    // entries.
    return this.createComponentBuilder( historyInfo )
        .withState( this.terminationReasonToComponentState( historyInfo.getTerminationReason() ) )
        .withStopped( this.toDate( historyInfo.getTerminated() ) )
        .withReplacementId( historyInfo.getReplacementId() != null ? historyInfo.getReplacementId().getId().toString() : null )
        .build();
  }

  /**
   * Examines the {@code components} and adds {@link ComponentInfo} instances, with
   * {@link ComponentState#STOPPED STOPPED} state, for the {@linkplain #getExpectedComponents() expected components}
   * that have no component which is not stopped.
   * 
   * @param components the component information that will be augmented with the expected, but missing, components.
   */
  public final void addComponentsWithoutLease( final Collection<ComponentInfo> components ) {
    // Works on a copy, so removing codes never touches the map the subclass returned, which may be
    // the immutable empty map.
    Map<String, String> expectedComponents = new HashMap<>( this.getExpectedComponents() );
    for ( ComponentInfo component : components ) {
      // Only components that are not stopped count as present. Example: with expected {A, B}, A
      // running and B stopped, only B gets a STOPPED placeholder, even though B is already listed.
      if ( component.getStopped() == null ) {
        expectedComponents.remove( component.getCode() );
      }
    }

    for ( Map.Entry<String, String> kv : expectedComponents.entrySet() ) {
      ComponentInfo startingComponent = new ComponentInfoBuilder().withType( this.getComponentType() )
          .withCode( kv.getKey() ).withName( kv.getValue() ).withState( ComponentState.STOPPED ).build();
      // This changes the caller's collection, so it must support add. A placeholder has only type,
      // code, name and state set.
      components.add( startingComponent );
    }
  }

  /**
   * The unique id is the string form of the raw id, while code and name come from the subclass.
   * Null timestamps stay null in the component.
   */
  private ComponentInfoBuilder createComponentBuilder( final LeaseInfoBase baseInfo ) {
    return new ComponentInfoBuilder().withType( this.getComponentType() )
        .withUniqueId( baseInfo.getId().getId().toString() ).withCode( this.getComponentCode( baseInfo.getId() ) )
        .withName( this.getComponentName( baseInfo.getId() ) ).withServerId( baseInfo.getOwner() )
        .withStartRequested( this.toDate( baseInfo.getCreated() ) ).withStarted( this.toDate( baseInfo.getAcquired() ) )
        .withLeaseExpiration( this.toDate( baseInfo.getExpired() ) )
        .withTransferRequested( this.toDate( baseInfo.getTransferRequested() ) )
        .withTransferTarget( baseInfo.getTransferTarget() )
        .withTerminateRequested( this.toDate( baseInfo.getExpireRequested() ) );
  }

  /**
   * {@link LeaseInfo} contains {@link FailoverState} instances which require translation before published. There is
   * no isomorphic mapping between {@link FailoverState} and {@link ComponentState}. This translation aims to make sense
   * of the failover states to make a best effort for understanding the component's state.
   */
  private ComponentState leaseToComponentState( final LeaseInfo leaseInfo, final long now ) {
    // Never null for LeaseInfoImpl, which requires it; a null here would throw
    // NullPointerException on equals below.
    final FailoverState failoverState = leaseInfo.getFailoverState();

    if ( failoverState.equals( FailoverState.TC_NOTSTARTED.get() ) ) {
      // The expiry check comes first, so an acquired lease past its expiry reports LEASE_EXPIRED,
      // not ASSIGNED. An expiry equal to now does not yet count as expired.
      if ( leaseInfo.getExpired() != null && leaseInfo.getExpired() < now ) {
        return ComponentState.LEASE_EXPIRED;
      }
      if ( leaseInfo.getAcquired() != null ) {
        return ComponentState.ASSIGNED;
      }
      return ComponentState.UNASSIGNED;
    } else if ( failoverState.equals( FailoverState.TC_INPROGRESS.get() ) ) {
      return ComponentState.FAILOVER_IN_PROGRESS;
    } else if ( failoverState.equals( FailoverState.TC_POSTPONED.get() ) ) {
      return ComponentState.FAILOVER_POSTPONED;
    } else if ( failoverState.equals( FailoverState.TC_FAILED.get() ) ) {
      // A failed failover with no retry time needs manual action; one with a retry time is waiting
      // to restart.
      if ( leaseInfo.getRetryFailover() == null ) {
        return ComponentState.REQUIRES_MANUAL_INTERVENTION;
      } else {
        return ComponentState.RESTART_POSTPONED;
      }
    }
    // Any failover state not handled above throws, so a new state needs its own branch here.
    throw new IllegalArgumentException( "Unsupported failover state: " + failoverState );
  }


  /**
   * Each termination reason maps to exactly one component state; an unlisted reason throws
   * IllegalArgumentException.
   */
  private ComponentState terminationReasonToComponentState( final LeaseTerminationReason reason ) {
    if ( reason.equals( LeaseTerminationReason.TC_GRACEFULTERMINATION.get() ) ) {
      return ComponentState.STOPPED;
    } else if ( reason.equals( LeaseTerminationReason.TC_FAILURE.get() ) ) {
      return ComponentState.FAILED;
    } else if ( reason.equals( LeaseTerminationReason.TC_TRANSFER.get() ) ) {
      return ComponentState.TRANSFERRED;
    } else if ( reason.equals( LeaseTerminationReason.TC_SERVERRESTART.get() ) ) {
      return ComponentState.TERMINATED_BY_SERVER_RESTART;
    } else if ( reason.equals( LeaseTerminationReason.TC_AUTOMATICFAILOVER.get() ) ) {
      return ComponentState.TERMINATED_BY_AUTOMATIC_FAILOVER;
    } else if ( reason.equals( LeaseTerminationReason.TC_MANUALFAILOVER.get() ) ) {
      return ComponentState.TERMINATED_BY_MANUAL_FAILOVER;
    } else if ( reason.equals( LeaseTerminationReason.TC_FAILEDFAILOVERCOMPLETION.get() ) ) {
      return ComponentState.FAILED_FAILOVER_COMPLETION;
    } else {
      throw new IllegalArgumentException( "Unsupported termination reason: " + reason );
    }
  }

  /**
   * Keeps null as null, so an unset timestamp leaves the component field empty.
   */
  private Date toDate( final Long timestamp ) {
    return timestamp != null ? new Date( timestamp ) : null;
  }

  /**
   * An {@link ComponentInfo} that also has the {@link LeaseInfo}.
   */
  public static class LeaseAwareComponentInfo extends ComponentInfo {

    /**
     * The lease this component was built from. createFromLease passes it in, so getLeaseInfo
     * returns that same lease.
     */
    private final LeaseInfo _leaseInfo;

    public LeaseAwareComponentInfo( LeaseInfo leaseInfo ) {
      _leaseInfo = leaseInfo;
    }

    public LeaseInfo getLeaseInfo() {
      return _leaseInfo;
    }
  }
}
