/*
 * Groups three sub-phases, clearing overwritten data, row numbering and integrity checking, under
 * one load step and runs them in that fixed order. persistBeans records the parent step, then has
 * each child persist its own step and operations while the parent step is still pushed. execute
 * times the parent step around the children's execute calls and passes back the last non-null load
 * result they return. persistBeans must run first, since it builds the child list and the step
 * that execute reuses.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;

import entity.LoadCommand;
import typekey.LoadStepType;

import java.util.ArrayList;
import java.util.List;

/**
 * For keeping track of state of a data model's integrity check phase while persisting
 * and executing.
 */
public class DataModelIntegrityCheckPhaseWrapper extends DataModelStepWrapperBase {

  /**
   * Raw list holding the child wrappers; its insertion order in persistBeans is the order execute
   * runs them.
   */
  private List _wrappers = new ArrayList();

  public DataModelIntegrityCheckPhaseWrapper (final LoaderIntegrityCheckContainerContext context) {
    super (context, LoadStepType.TC_INTEGRITYCHECKED.get());
  }

  public void persistBeans() {
    // Step1: Create a new bundle.
    getLogger().info("Begin persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();

    // Step 2: Create step for the DataModel phase.
    _step = getContext().createAndPushStep(loadCommand, LoadStepType.TC_INTEGRITYCHECKED.get());
    // The parent step is committed on its own before any child persists, and is popped only after
    // all children have persisted.
    getContext().commitBundleInSeparateTx(loadCommand);

    // Step 3: Create integrity check phase wrappers
    DataModelClearOverwrittenWrapper dmcoWrapper = new DataModelClearOverwrittenWrapper (getContext());
    _wrappers.add (dmcoWrapper);

    DataModelRowNumberWrapper dmrnWrapper = new DataModelRowNumberWrapper (getContext());
    _wrappers.add (dmrnWrapper);

    DataModelIntegrityCheckWrapper dmicWrapper = new DataModelIntegrityCheckWrapper(getContext());
    _wrappers.add (dmicWrapper);

    // Step 4: Persist beans for each wrapper
    for (int ctr = 0; ctr < _wrappers.size(); ctr++) {
      // Every element was added as a DataModelStepWrapperBase subclass, so the cast holds for each
      // entry.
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
    getContext().commitBundleInSeparateTx (loadCommand);

    // Stays null if every child returns null; the clear-overwritten child's execute always returns
    // null.
    DBLoadResult result = null;

    for (int ctr = 0; ctr < _wrappers.size(); ctr++) {
      DataModelStepWrapperBase wrapper = (DataModelStepWrapperBase) _wrappers.get(ctr);
      DBLoadResult tmpResult = wrapper.execute();
      // For each non-null result, its error count is set on the load command and the step's end
      // time is committed at once; a later non-null result overwrites both, so the returned result
      // is the last one.
      if (tmpResult != null) {
        result = tmpResult;
        getContext().setErrorCount(loadCommand, result.getNumErrors());
        if (result.getNumErrors() > 0) {
          getLogger().info(result.getNumErrors() + " errors on " + wrapper.getWrapperNameForLogMessage() + ": " + tmpResult);
        }
        getContext().setAndCommitEndTime(_step);
      }
    }

    // Create new command for newly created step to add step to bundle.
    loadCommand = getContext().getLoadCommandInNewBundle();
    _step = getContext().addStepToBundle(loadCommand, _step);
    // This end time replaces any end time committed inside the loop, so the step ends after the
    // last child finished.
    getContext().setEndTime(_step);

    // Save step, commit to database.
    getContext().commitBundleInSeparateTx(loadCommand);
    getLogger().info("End execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());

    // May be null when no child produced a result.
    return result;
  }

  protected String getWrapperNameForLogMessage() {
    return "integrity check phase";
  }
}
