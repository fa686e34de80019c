/*
 * Runs three sub-wrappers under one load step, in this order: clearing overwritten rows, row
 * numbering, then integrity checking. persistBeans creates and commits the step, then keeps it
 * pushed while each sub-wrapper persists its own beans, and pops it afterwards. execute stamps the
 * step's start time and runs the sub-wrappers in list order. It keeps the last non-null result and
 * copies that result's error count onto the load command. It returns that result, or null if every
 * sub-wrapper returns null.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.staging.LoadCommand;
import com.elnovio.pl.system.staging.LoadStep;
import com.elnovio.pl.system.typelist.tl.LoadStepType;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class for the phase of executing integrity checks.
 * 
 * This consists of the work for clearing overwritten rows, the row number phase, and the integrity checking
 * phase, run in that order.
 */
public class DataModelIntegrityCheckPhaseWrapper extends DataModelStepWrapperBase {
  private LoadStep _step;
  private List _wrappers = new ArrayList();

  public DataModelIntegrityCheckPhaseWrapper(LoaderIntegrityCheckContainerContext container) {
    super(container);
  }

  public void persistBeans() {
    getLogger().info("Begin persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());

    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();
    // The step is committed before the sub-wrappers persist, and it is popped only after all three
    // have finished.
    _step = getContext().createAndPushStep(loadCommand, LoadStepType.TC_INTEGRITYCHECKED.get());
    getContext().commitBundleInSeparateTx(loadCommand);

    DataModelClearOverwrittenWrapper dmcoWrapper = new DataModelClearOverwrittenWrapper(getContext());
    _wrappers.add(dmcoWrapper);

    DataModelRowNumberWrapper dmrnWrapper = new DataModelRowNumberWrapper(getContext());
    _wrappers.add(dmrnWrapper);

    DataModelIntegrityCheckWrapper dmicWrapper = new DataModelIntegrityCheckWrapper(getContext());
    _wrappers.add(dmicWrapper);

    // List order sets both the persisting order here and the execution order in execute.
    for (int ctr = 0; ctr < _wrappers.size(); ctr++) {
      DataModelStepWrapperBase wrapper = (DataModelStepWrapperBase) _wrappers.get(ctr);
      wrapper.persistBeans();
    }

    getContext().popStep(_step);

    getLogger().info("End persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
  }

  public DBLoadResult execute() {
    getLogger().info("Begin execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());

    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();
    _step = getContext().addStepToBundle(loadCommand, _step);
    getContext().setStartTime(_step);
    getContext().commitBundleInSeparateTx(loadCommand);

    // Stays null unless some sub-wrapper returns a result.
    DBLoadResult result = null;

    for (int ctr = 0; ctr < _wrappers.size(); ctr++) {
      DataModelStepWrapperBase wrapper = (DataModelStepWrapperBase) _wrappers.get(ctr);

      DBLoadResult tmpResult = wrapper.execute();
      // Null results are skipped, and a later non-null result replaces an earlier one; a result
      // with 3 errors sets an error count of 3 on the load command created before the loop.
      if (tmpResult != null) {
        result = tmpResult;

        getContext().setErrorCount(loadCommand, result.getNumErrors());
        if (result.getNumErrors() > 0) {
          getLogger().info(result.getNumErrors() + " errors on " + wrapper.getWrapperNameForLogMessage() + ": " + tmpResult);
        }
        // The end time is set and committed each time a sub-wrapper returns a result, and then set
        // again once the loop ends.
        getContext().setAndCommitEndTime(_step);
      }
    }

    // The bundle from before the loop was committed, so the step is re-added to a new bundle to
    // record the final end time.
    loadCommand = getContext().getLoadCommandInNewBundle();
    _step = getContext().addStepToBundle(loadCommand, _step);
    getContext().setEndTime(_step);
    getContext().commitBundleInSeparateTx(loadCommand);

    getLogger().info("End execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());

    return result;

  }

  protected String getWrapperNameForLogMessage() {
    return "integrity check phase";
  }
}
