package com.elnovio.pl.system.batchprocessing;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Collections;
import java.util.List;

/**
 * A batch process with exactly one phase. Subclasses supply doWork and getDescription, and setup
 * wraps them as the only action.
 */
@PublishInGosu
public abstract class SinglePhaseBatchProcess extends MultiPhaseBatchProcess {

  protected SinglePhaseBatchProcess(BatchProcessType batchProcessType) {
    super(batchProcessType);
  }

  /**
   * Override the following to do the work.
   */
  protected abstract void doWork();

  /**
   * @return a short description of the phase of processing that we are currently in.
   */
  protected abstract String getDescription();

  /**
   * Final so subclasses cannot add phases. The single action forwards to doWork and to this
   * class's description.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  @Override
  protected final List<BatchProcessAction> setup() {
    BatchProcessAction singleAction = new BatchProcessAction() {
      public void act() {
        SinglePhaseBatchProcess.this.doWork();
      }

      public String getDescription() {
        return SinglePhaseBatchProcess.this.getDescription();
      }
    };
    return Collections.singletonList(singleAction);
  }

  /**
   * Request that the batch process terminate.
   * It should terminate as soon as it can, leaving its work in a consistent state.
   */
  @Override
  public boolean requestTermination() {
    // The request still reaches the superclass, but this method returns false whatever the
    // superclass returns.
    super.requestTermination();
    return false;
  }

  /**
   * @return a formatted value showing the progress of this batch process.  If the number of operations
   * expected is positive, it returns the completed operations out of the expected ones.  Otherwise it
   * returns the progress of the superclass.
   */
  public String getProgress() {
    final int expected = getOperationsExpected();
    // For example, with 40 operations completed and 200 expected, the display key gets 40 and 200.
    // When expected is zero or negative, the superclass text is used instead.
    if (expected > 0) {
      return PLDisplayKeys.Java_BatchProcess_XOutOfY.localize(Integer.valueOf(getOperationsCompleted()), Integer.valueOf(expected));
    } else {
      return super.getProgress();
    }
  }
}
