package com.elnovio.pl.system.batchprocessing;

import gw.api.locale.DisplayKey;
import gw.api.profiler.ProfilerTag;
import gw.lang.PublishInGosu;

import java.util.Collections;
import java.util.List;

import typekey.BatchProcessType;

/**
 * Template for batch processes with a single phase. When using this, simply implement doWork instead of
 * covering multiple phases.
 */
@PublishInGosu
public abstract class SinglePhaseBatchProcess extends MultiPhaseBatchProcess {

  protected SinglePhaseBatchProcess(BatchProcessType batchProcessType) {
    super(batchProcessType);
  }

  @Override
  protected final List<BatchProcessAction> setup() {
    BatchProcessAction singleAction = new BatchProcessAction() {
      @Override
      public void act() {
        doWork();
      }

      @Override
      public ProfilerTag getProfilerTag() {
        return ProfilerTag.BATCH_PROCESS_DO_WORK;
      }

      @Override
      public String getDescription() {
        // For example, a type description "Purge" and a description "old rows" give "Purge: old
        // rows". With a null description only "Purge" is shown.
        String additionalDescription = SinglePhaseBatchProcess.this.getDescription();
        return SinglePhaseBatchProcess.this.getType().getDescription() + (additionalDescription != null ? ": " + additionalDescription : "");
      }
    };
    return Collections.singletonList(singleAction);
  }

  /**
   * The single internal action done by this process
   */
  protected abstract void doWork();

  /**
   * Passes the termination request on, but always reports that it did not succeed.
   *
   * @return false always
   */
  @Override
  public boolean requestTermination() {
    // The request still reaches the parent, but its result is dropped.
    super.requestTermination();
    return false;
  }

  /**
   * Shows progress as completed out of expected operations when the expected count is known.
   */
  @Override
  public String getProgress() {
    int expected = getOperationsExpected();
    // A count of zero or less means the total is not known, so the parent's progress text is used
    // instead.
    if (expected > 0) {
      return DisplayKey.get("Java.BatchProcess.XOutOfY", this.getOperationsCompleted(), expected);
    } else {
      return super.getProgress();
    }
  }

}
