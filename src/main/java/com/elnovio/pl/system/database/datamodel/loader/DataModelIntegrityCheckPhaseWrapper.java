/*
 * Runs the integrity check step as three sub-steps in a fixed order: clearing overwritten rows,
 * row numbering, then the integrity check, all sharing this context. persistBeans creates the
 * sub-wrappers and persists their beans. execute, timed under this step, runs each sub-step and
 * keeps the last non-null result. It copies that result's error count onto the load command when
 * the context holds one.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;

import entity.LoadCommand;
import entity.LoadStep;

import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.List;

import typekey.LoadStepType;

// wrap integrity check phase
public class DataModelIntegrityCheckPhaseWrapper extends DataModelStepWrapperBase {
  /**
   * Holds the sub-wrappers in run order; only persistBeans fills it, so execute does nothing
   * before persistBeans has run.
   */
  private List<DataModelStepWrapperBase> _wrappers;

  public DataModelIntegrityCheckPhaseWrapper(LoaderIntegrityCheckContainerContext context) {
    super(context, LoadStepType.TC_INTEGRITYCHECKED);
    _wrappers = new ArrayList<>();
  }

  @Override
  public void persistBeans() {
    try (PersistBeanOperation exec = new PersistBeanOperation()) {
      getLogger().info("Begin persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());

      DataModelClearOverwrittenWrapper dmcoWrapper = new DataModelClearOverwrittenWrapper(getContext());
      _wrappers.add(dmcoWrapper);

      DataModelRowNumberWrapper dmrnWrapper = new DataModelRowNumberWrapper(getContext());
      _wrappers.add(dmrnWrapper);

      DataModelIntegrityCheckWrapper dmicWrapper = new DataModelIntegrityCheckWrapper(getContext());
      _wrappers.add(dmicWrapper);

      // Each sub-wrapper's persistBeans runs inside this outer persist operation, in the order the
      // sub-wrappers were added.
      for (DataModelStepWrapperBase wrapper : _wrappers) {
        wrapper.persistBeans();
      }
      getLogger().info("End persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
    }
  }

  @Override
  public DBLoadResult execute() {
    try (ExecuteOperation<LoadStep> loadStepExec = new ExecuteOperation(getStep())) {
      getLogger().info("Begin execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());

      // Check for integrity errors
      DBLoadResult result = null;
      for (DataModelStepWrapperBase stepWrapper : _wrappers) {
        DBLoadResult tmpResult = stepWrapper.execute();
        if (tmpResult != null) {
          // A later non-null result replaces an earlier one, both as the return value and as the
          // load command's error count. For example, 3 errors from the first sub-step followed by
          // 0 from the check leaves 0.
          result = tmpResult;
          // Store the number of errors on the load command
          Key loadCommandID = getContext().getLoadCommandID();
          if (loadCommandID != null) {
            // The load command is loaded through the bundle of this step's timed bean, so the
            // error count is changed in that bundle.
            LoadCommand loadCommand = (LoadCommand) loadStepExec.getTimedLoaderObject().getBundle().loadBean(loadCommandID);
            loadCommand.setErrorCount(result.getNumErrors());
          }
          if (result.getNumErrors() > 0) {
            getLogger().info(result.getNumErrors() + " errors on " + stepWrapper.getWrapperNameForLogMessage() + ": " + tmpResult);
          }
        }
      }

      getLogger().info("End execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
      // Null when every sub-step returned null.
      return result;
    }
  }

  @Override
  protected String getWrapperNameForLogMessage() {
    return "integrity check phase";
  }
}
