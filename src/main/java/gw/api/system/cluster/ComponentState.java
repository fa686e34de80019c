/*
 * Each constant maps itself to a localized label through DisplayKey by overriding the abstract
 * getDisplayName. STOPPED is the only constant that reads the ComponentInfo argument; every other
 * constant ignores it. Callers must therefore pass a non-null info whenever the state may be
 * STOPPED, because that branch calls methods on it.
 */
package gw.api.system.cluster;

import gw.api.locale.DisplayKey;
import gw.lang.PublishInGosu;

/**
 * Defines the states in the life cycle of a background task on a cluster member.
 *
 */
@PublishInGosu
public enum ComponentState {

  UNASSIGNED() {
    @Override
    public String getDisplayName(ComponentInfo info) {
      return DisplayKey.get("Web.InternalTools.ClusterComponents.State.Unassigned");
    }
  },
  ASSIGNED() {
    @Override
    public String getDisplayName(ComponentInfo info) {
      return DisplayKey.get("Web.InternalTools.ClusterComponents.State.Assigned");
    }
  },
  LEASE_EXPIRED() {
    @Override
    public String getDisplayName(ComponentInfo info) {
      return DisplayKey.get("Web.InternalTools.ClusterComponents.State.LeaseExpired");
    }
  },
  STOPPED() {
    @Override
    public String getDisplayName(ComponentInfo info) {
      // Three outcomes: no replacement and type BATCH_PROCESS gives Completed, no replacement and
      // any other type gives Stopped, and a non-null replacement gives Ended whatever the type,
      // e.g. a work queue with replacement "x" shows Ended.
      if(info.getReplacementId() == null) {
        if(info.getType() == ComponentType.BATCH_PROCESS) {
          return DisplayKey.get("Web.InternalTools.ClusterComponents.State.Completed");
        } else {
          return DisplayKey.get("Web.InternalTools.ClusterComponents.State.Stopped");
        }
      }
      return DisplayKey.get("Web.InternalTools.ClusterComponents.State.Ended");
    }
  },
  TRANSFERRED() {
    @Override
    public String getDisplayName(ComponentInfo info) {
      return DisplayKey.get("Web.InternalTools.ClusterComponents.State.Transferred");
    }
  },
  FAILED() {
    @Override
    public String getDisplayName(ComponentInfo info) {
      return DisplayKey.get("Web.InternalTools.ClusterComponents.State.Failed");
    }
  },

  /**
   * The failover process has started.
   */
  FAILOVER_IN_PROGRESS() {
    @Override
    public String getDisplayName(ComponentInfo info) {
      // ClusterStateProvider.completeFailedFailover acts on components in this state.
      return DisplayKey.get("Web.InternalTools.ClusterComponents.State.FailoverInProgress");
    }
  },

  /**
   * A failover has been postponed.
   */
  FAILOVER_POSTPONED() {
    @Override
    public String getDisplayName(ComponentInfo info) {
      return DisplayKey.get("Web.InternalTools.ClusterComponents.State.FailoverPostponed");
    }
  },

  /**
   * Manual intervention is required.
   */
  REQUIRES_MANUAL_INTERVENTION() {
    @Override
    public String getDisplayName(ComponentInfo info) {
      return DisplayKey.get("Web.InternalTools.ClusterComponents.State.RequiresManualIntervention");
    }
  },

  /**
   * A restart has been postponed.
   */
  RESTART_POSTPONED() {
    @Override
    public String getDisplayName(ComponentInfo info) {
      return DisplayKey.get("Web.InternalTools.ClusterComponents.State.RestartPostponed");
    }
  },

  /**
   * The component was terminated by a server restart.
   */
  TERMINATED_BY_SERVER_RESTART() {
    @Override
    public String getDisplayName(ComponentInfo info) {
      return DisplayKey.get("Web.InternalTools.ClusterComponents.State.TerminatedByServerRestart");
    }
  },

  /**
   * The component was terminated by an automatic failover.
   */
  TERMINATED_BY_AUTOMATIC_FAILOVER() {
    @Override
    public String getDisplayName(ComponentInfo info) {
      return DisplayKey.get("Web.InternalTools.ClusterComponents.State.TerminatedByAutomaticFailover");
    }
  },

  /**
   * The component was terminated by a manual failover.
   */
  TERMINATED_BY_MANUAL_FAILOVER() {
    @Override
    public String getDisplayName(ComponentInfo info) {
      return DisplayKey.get("Web.InternalTools.ClusterComponents.State.TerminatedByManualFailover");
    }
  },
  
  /**
   * The last attempted failover of the component was deemed complete.
   */
  FAILED_FAILOVER_COMPLETION() {
    @Override
    public String getDisplayName(ComponentInfo info) {
      // The key ends in FailedFailoverCompleted, not the constant's own wording, so renaming
      // either side needs the other checked.
      return DisplayKey.get("Web.InternalTools.ClusterComponents.State.FailedFailoverCompleted");
    }
  };

  /**
   * Abstract, so every new constant must supply its own label body or the enum will not compile;
   * the parameter exists for STOPPED's branching.
   */
  public abstract String getDisplayName(ComponentInfo info);
}
