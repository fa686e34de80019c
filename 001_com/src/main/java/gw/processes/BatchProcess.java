/*
 * Declares the Gosu-visible contract for a batch process: a precondition check and exclusivity
 * flag, an interruptible run and a termination request, counters and text for progress and status,
 * and an attached ProcessHistory.
 */
package gw.processes;

import com.elnovio.pl.system.batchprocessing.ProcessHistory;
import com.elnovio.pl.system.database.ChunkingProcessor;
import com.elnovio.pl.system.database.impl.IDChunkingProcessor;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface BatchProcess {

  /**
   * Hidden from Gosu and built with the argument 100; as an interface field it is implicitly
   * public static final, so every implementer shares this one instance.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  ChunkingProcessor BACKGROUND_PROCESS_DEFAULT_CHUNK_SIZE = new IDChunkingProcessor(100);

  boolean checkInitialConditions() ;

  boolean isExclusive() ;

  void run()
    throws java.lang.InterruptedException;

  boolean requestTermination() ;

  BatchProcessType getType() ;

  int getOperationsCompleted() ;

  int getOperationsExpected() ;

  int getOperationsFailed() ;

  boolean isFinished() ;

  String getProgress() ;

  String getDetailedStatus() ;

  ProcessHistory getProcessHistory() ;

  void setProcessHistory(ProcessHistory history) ;

}
