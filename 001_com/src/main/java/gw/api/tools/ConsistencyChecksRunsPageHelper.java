/*
 * Backs a page that lists, downloads, deletes and starts database consistency check runs. When the
 * helper is built, its field initializers load the pickable check types, tables and table groups
 * and the default thread count. The page sets the description, thread count, table selection mode
 * and all-types flag through setters. submitBatch then copies these into a ConsistCheckRunParms,
 * adds the chosen tables and check types, and starts the consistency check batch process. Download
 * methods give one or more runs to ConsistencyChecksRunsPagePrinter, which writes them into a zip
 * download.
 */
package gw.api.tools;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.util.Nameable;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DBConsistCheckRun;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.TableGroup;
import com.elnovio.pl.system.database.TableGroups;
import com.elnovio.pl.system.database.checker.ConsistCheckRunParms;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.typelist.tl.ConsistencyCheckType;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.util.DirectoryPopulator;
import com.elnovio.pl.web.util.ZipFileDownloadAction;

import gw.api.database.ConsistCheckRunTableSelectType;
import gw.api.database.Query;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import net.sf.cotta.TDirectory;

/**
 * Helper for the consistency check runs page.
 */
public class ConsistencyChecksRunsPageHelper {
  private static final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";

  final String[] ALL_COLS_NO_ID = new String[]{"Table Name",
      "Entity Name",
      "Num Rows",
      "Num Retired Rows",
      "Num Rows Loaded Through Staging Tables",
      "Num Rows Updated",
      "Total Updates"};

  /**
   * Together with checkAllTypes, this defaults to all tables and all check types, so a submit with
   * no selections changed checks everything.
   */
  private ConsistCheckRunTableSelectType _tableSelectMode = ConsistCheckRunTableSelectType.ALL_TABLES;
  private boolean checkAllTypes = true;
  private Iterable<? extends Nameable> _consistCheckTypeCodes = ConsistencyCheckType.TYPE.get().getTypeKeys(false);
  private Iterable<? extends Nameable> _dbTableNames = Arrays.asList(DatabaseDependencies.getDatabase().getDataModel().getDBTables());
  private Iterable<? extends Nameable> _tableGroups = TableGroups.getInstance().getTableGroups();

  private String _description;
  /**
   * The default comes from the data model, and setNumberOfThreads can override it before
   * submitBatch reads it.
   */
  private int _numberOfThreads = DatabaseDependencies.getDatabase().getDataModel().getNumDBCheckerThreads();

  public Iterable<? extends Nameable> getConsistCheckTypeCodes() {
    return _consistCheckTypeCodes;
  }

  public Iterable<? extends Nameable> getDbTableNames() {
    return _dbTableNames;
  }

  public Iterable<? extends Nameable> getTableGroups() {
    return _tableGroups;
  }

  /**
   * The row's nameable must be a ConsistencyCheckType, or the cast throws ClassCastException.
   */
  public String getCheckTypeDescription(PickerRow row) {
    return ((ConsistencyCheckType) row.getNameable()).getDescription();
  }

  public String getCheckTypeCode(PickerRow row) {
    return ((ConsistencyCheckType) row.getNameable()).getCode();
  }

  /**
   * @return The description
   */
  public String getDescription() {
    return _description;
  }

  /**
   * @param description The description
   */
  public void setDescription(String description) {
    _description = description;
  }

  /**
   * @return The number of threads
   */
  public int getNumberOfThreads() {
    return _numberOfThreads;
  }

  /**
   * @param numberOfThreads The number of threads
   */
  public void setNumberOfThreads(int numberOfThreads) {
    _numberOfThreads = numberOfThreads;
  }

  /**
   * Runs through every run in descending start time and copies each one into a new list, so the
   * newest run comes first and an empty table gives an empty list.
   */
  public List<DBConsistCheckRun> getConsistCheckRunsByStartTime() {
    Iterator iterator = new Query<DBConsistCheckRun>(DBConsistCheckRun.TYPE.get()).select().orderByDescending(DBConsistCheckRun.STARTTIME_PROP.get()).iterator();
    List<DBConsistCheckRun> dbConsistCheckRuns = new ArrayList<DBConsistCheckRun>();
    while (iterator.hasNext()) {
      dbConsistCheckRuns.add((DBConsistCheckRun) iterator.next());
    }
    return dbConsistCheckRuns;
  }

  public void downloadConsistencyCheckRun(final DBConsistCheckRun dbConsistCheckRun) {

    // Wrapping the single run in an array lets the same printer serve one run or many.
    final DBConsistCheckRun[] checkRuns = new DBConsistCheckRun[]{dbConsistCheckRun};
    ZipFileDownloadAction action = new ZipFileDownloadAction("ConsistencyCheckRun");
    action.perform(new DirectoryPopulator() {
      public void populate(TDirectory directory) throws IOException {
        new ConsistencyChecksRunsPagePrinter(checkRuns, directory).print();
      }
    });
  }

  public void downloadMulitpleConsistencyCheckRuns(final DBConsistCheckRun[] consistCheckRuns) {
    ZipFileDownloadAction action = new ZipFileDownloadAction("ConsistencyCheckRun");
    action.perform(new DirectoryPopulator() {
      public void populate(TDirectory directory) throws IOException {
        new ConsistencyChecksRunsPagePrinter(consistCheckRuns, directory).print();
      }
    });
  }

  /**
   * A null run is ignored. Otherwise the removal is committed at once in its own new bundle.
   */
  public void deleteDBConsistCheckRun(DBConsistCheckRun dbConsistCheckRun) {
    EntityBundle bundle = new EntityBundleImpl();
    if (dbConsistCheckRun != null) {
      bundle.remove(dbConsistCheckRun);
      bundle.commit();
    }
  }

  public ConsistCheckRunTableSelectType getTableSelectMode() {
    return _tableSelectMode;
  }

  public void setTableSelectMode(ConsistCheckRunTableSelectType tableSelectMode) {
    _tableSelectMode = tableSelectMode;
  }

  public boolean isCheckAllTypes() {
    return checkAllTypes;
  }

  public void setCheckAllTypes(boolean checkAllTypes) {
    this.checkAllTypes = checkAllTypes;
  }

  /**
   * The description and thread count are copied first, then tables, then check types. A selection
   * error from either populate step is thrown before startBatchProcess, so no batch is submitted.
   */
  public void submitBatch(String[] chosenTables, PickerRow[] chosenTableGroups, PickerRow[] chosenConsistencyCheckTypes) {
    ConsistCheckRunParms consistCheckRunParms = new ConsistCheckRunParms();
    consistCheckRunParms.setRunDescription(getDescription());
    consistCheckRunParms.setNumberOfThreads(getNumberOfThreads());

    populateTablesToCheck(consistCheckRunParms, chosenTables, chosenTableGroups);
    populateCheckTypesToUse(consistCheckRunParms, chosenConsistencyCheckTypes);

    try {
      PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_DBCONSISTENCYCHECK.get(), new Object[]{consistCheckRunParms});
    } catch (AlreadyRunningException e) {
      // The underlying exception is replaced by a plain "Already running" message shown to the
      // user.
      throw new UserDisplayableException("Already running");
    }
  }

  private void populateCheckTypesToUse(ConsistCheckRunParms consistCheckRunParms, PickerRow[] chosenCheckNames) {
    // With all types on, chosenCheckNames is never read.
    if (isCheckAllTypes()) {
      consistCheckRunParms.setForAllCheckTypes(true);
    } else {
      consistCheckRunParms.setForAllCheckTypes(false);
      // An empty selection while all types is off is rejected with a localized error.
      if (chosenCheckNames.length == 0) {
        throw new UserDisplayableException(PLDisplayKeys.Java_Print_CSV_Error.localize());
      }
      int i = 0;
      // Each picked row becomes its type code in picking order, so two rows give a two-element
      // code array.
      String[] chosenCheckTypes = new String[chosenCheckNames.length];
      for (PickerRow pickerRow : chosenCheckNames) {
        chosenCheckTypes[i++] = ((ConsistencyCheckType) pickerRow.getNameable()).getCode();
      }
      consistCheckRunParms.setSelectedCheckTypeCodes(chosenCheckTypes);
    }
  }

  private void populateTablesToCheck(ConsistCheckRunParms consistCheckRunParms, String[] chosenTables, PickerRow[] chosenTableGroups) {
    // The mode decides which argument is read: SPECIFY_TABLES reads only chosenTables,
    // SPECIFY_TABLEGROUPS reads only chosenTableGroups, and ALL_TABLES reads neither.
    switch (_tableSelectMode) {
      case ALL_TABLES:
        consistCheckRunParms.setForAllTables(true);
        break;
      case SPECIFY_TABLES:
        if (chosenTables.length == 0) {
          throw new UserDisplayableException(PLDisplayKeys.Java_Print_CSV_Error.localize());
        }
        consistCheckRunParms.setForAllTables(false);
        consistCheckRunParms.setSelectedTableNames(chosenTables);
        break;
      case SPECIFY_TABLEGROUPS:
        if (chosenTableGroups.length == 0) {
          throw new UserDisplayableException(PLDisplayKeys.Java_Print_CSV_Error.localize());
        }
        consistCheckRunParms.setForAllTables(false);
        // The TreeSet merges the names of all groups, sorts them and drops duplicates, so groups
        // {B, A} and {A, C} give [A, B, C].
        TreeSet<String> chosenTableNamesTreeSet = new TreeSet<String>();
        for (PickerRow pickerRow : chosenTableGroups) {
          TableGroup group = (TableGroup) pickerRow.getNameable();
          chosenTableNamesTreeSet.addAll(group.getTableNames());
        }
        consistCheckRunParms.setSelectedTableNames(chosenTableNamesTreeSet.toArray(new String[chosenTableNamesTreeSet.size()]));
        break;
    }
  }

}
