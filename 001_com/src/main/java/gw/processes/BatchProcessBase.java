package gw.processes;

import com.elnovio.pl.system.batchprocessing.ProcessHistory;
import com.elnovio.pl.system.batchprocessing.SinglePhaseBatchProcess;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.ServerNotInMaintenanceModeException;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.typelist.tl.BatchProcessTypeUsage;

import gw.api.system.server.Runlevel;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public abstract class BatchProcessBase extends SinglePhaseBatchProcess {

  /**
   * Constructor. Must set process type
   */
  @Scriptable
  protected BatchProcessBase(BatchProcessType batchProcessType) {
    super(batchProcessType);
    // Some batch processes requires maintenance mode!
    if (batchProcessType.hasCategory(BatchProcessTypeUsage.TC_MAINTENANCEONLY.get())) {
      Runlevel runlevel = ServerDependencies.getClusteredInitTabComponent().getClusterRunlevels().getHighestRunlevel();
      if (runlevel.isLater(Runlevel.NODAEMONS))
        throw new ServerNotInMaintenanceModeException();
    }
  }

  /**
   * Main process. Override to implement functionality.
   */
  @Scriptable
  protected abstract void doWork();

  /**
   * Final and hidden from Gosu, so subclasses cannot replace the inherited history handling.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public final ProcessHistory getProcessHistory() {
    return super.getProcessHistory();
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public final void setProcessHistory(ProcessHistory processHistory) {
    super.setProcessHistory(processHistory);
  }

  /**
   * Description of the work performed by this batch process. Defaults to the description of the process type.
   */
  @Scriptable
  protected String getDescription() {
    return getType().getDescription();
  }

}
