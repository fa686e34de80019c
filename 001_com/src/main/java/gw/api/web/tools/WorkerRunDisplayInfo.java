/*
 * Presents one instrumented worker task, a single run, for display. Each getter passes straight
 * through to the task: start and end times, whether it ran to completion, processed and failed
 * item counts, orphans adopted and failed, and the batch job key.
 */
package gw.api.web.tools;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.workqueue.InstrumentedWorkerTask;

import java.util.Date;

public class WorkerRunDisplayInfo {
  private InstrumentedWorkerTask _task;

  public WorkerRunDisplayInfo(InstrumentedWorkerTask task) {
    _task = task;
  }

  public Date getStartTime() {
    return _task.getStartTime();
  }

  public Date getEndTime() {
    return _task.getEndTime();
  }

  public Boolean wasSuccess() {
    return _task.isRanToCompletion();
  }

  public Integer getProcessedCount() {
    return _task.getWorkitemsProcessed();
  }

   public Integer getExceptionCount() {
    return _task.getWorkitemsFailed();
  }

  /**
   * Returns the task's instrumented batch job key under the name writer ID.
   */
  public Key getWriterID() {
    return _task.getInstrumentedBatchJobID();
  }

  public Integer getOrphansReclaimedCount() {
    return _task.getOrphansAdopted();
  }

  public Integer getOrphansFailedCount() {
    return _task.getOrphansFailed();
  }

}
