/*
 * Base for loader step wrappers: keeps the integrity-check context given at construction and hands
 * subclasses the database, data model, DB support, server-database logger and system clock time.
 * Subclasses implement persistBeans to create and commit their step records, execute to run the
 * step, and getWrapperNameForLogMessage to name themselves in log lines.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import java.util.Date;

public abstract class DataModelStepWrapperBase {

  /**
   * Set once in the constructor; no setter replaces it.
   */
  private LoaderIntegrityCheckContainerContext _context;

  protected DataModelStepWrapperBase(LoaderIntegrityCheckContainerContext context) {
    _context = context;
  }

  protected LoaderIntegrityCheckContainerContext getContext() {
    return _context;
  }

  protected DataModelLoaderSupport getDataModelLoaderSupport() {
    return getDataModel().getDataModelLoaderSupport();
  }

  protected DataModel getDataModel() {
    return getDatabase().getDataModel();
  }

  protected DBSupport getDBSupport() {
    return getDatabase().getDBSupport();
  }

  protected Database getDatabase() {
    // Looked up on every call rather than cached, so each getter in the chain reads the current
    // database.
    return DatabaseDependencies.getDatabase();
  }

  protected LoggerCategory getLogger() {
    return PLLoggerCategory.SERVER_DATABASE;
  }

  protected Date getSystemTime() {
    return PLDependencies.getSystemClock().getDateTime();
  }

  public abstract void persistBeans();

  public abstract DBLoadResult execute();

  protected abstract String getWrapperNameForLogMessage();

  /**
   * Empty by default; subclasses may override to extend the log message.
   */
  protected String getSuffixForBeginPersistingLogMessage() {
    return "";
  }

  /**
   * Empty by default; subclasses may override to extend the log message.
   */
  protected String getSuffixForEndExecutionLogMessage() {
    return "";
  }

}
