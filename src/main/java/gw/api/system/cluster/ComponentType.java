/*
 * Lists the kinds of background component tracked in the cluster, each returning its localized
 * label through a DisplayKey lookup. BATCH_PROCESS also changes how ComponentState.STOPPED is
 * labelled, and sets of these values filter ClusterStateProvider.getComponents.
 */
package gw.api.system.cluster;

import gw.api.locale.DisplayKey;
import gw.lang.PublishInGosu;

@PublishInGosu
public enum ComponentType {
  WORK_QUEUE() {
    @Override
    public String getDisplayName() {
      return DisplayKey.get("Web.InternalTools.ClusterComponents.Type.WorkQueue");
    }
  },
  SYSTEM() {
    @Override
    public String getDisplayName() {
      return DisplayKey.get("Web.InternalTools.ClusterComponents.Type.System");
    }
  },
  BATCH_PROCESS() {
    @Override
    public String getDisplayName() {
      return DisplayKey.get("Web.InternalTools.ClusterComponents.Type.BatchProcess");
    }
  },
  STARTABLE_PLUGIN() {
    @Override
    public String getDisplayName() {
      return DisplayKey.get("Web.InternalTools.ClusterComponents.Type.StartablePlugin");
    }
  },
  MESSAGE_DESTINATION() {
    @Override
    public String getDisplayName() {
      return DisplayKey.get("Web.InternalTools.ClusterComponents.Type.MessageDestination");
    }
  },
  MESSAGE_PREPROCESSOR() {
    @Override
    public String getDisplayName() {
      return DisplayKey.get("Web.InternalTools.ClusterComponents.Type.MessagePreprocessor");
    }
  };

  /**
   * Abstract so each constant supplies its own label; a new constant without one fails to compile.
   */
  public abstract String getDisplayName();
}
