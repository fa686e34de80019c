/*
 * Declares a plugin with one method that builds a BatchProcess from a BatchProcessType and an
 * array of untyped parameters, exposed with ScriptabilityModifier.ALL.
 */
package gw.plugin.processing;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.processes.BatchProcess;

@PublishInGosu
public interface IProcessesPlugin extends InternalPlugin {

  @Scriptable(ScriptabilityModifier.ALL)
  public BatchProcess createBatchProcess(BatchProcessType processType, Object[] params);
}
