/*
 * Backs a page that lists loader SQL integrity checks. At construction it fetches the checks
 * twice, once for each value of the allow-refs flag, and indexes each set by load error type and
 * by staging table into four maps. The error-type lists are then sorted by staging table name, and
 * sorted arrays of staging tables and error types are built. The getters pick a map by the flag
 * and copy the list out as an array; download builds a zip of report pages through
 * LoadIntegrityCheckPagePrinter. The page data is a snapshot from construction, while download
 * fetches the checks again.
 */
package gw.api.tools;

import com.elnovio.commons.util.NameableComparator;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.CompoundLoaderSQLIntegrityCheck;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.system.typelist.tl.LoadErrorType;
import com.elnovio.pl.web.util.DirectoryPopulator;
import com.elnovio.pl.web.util.ZipFileDownloadAction;

import gw.api.database.WebStagingTable;
import gw.api.web.AbstractPageHelperImpl;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.cotta.TDirectory;

public class LoadIntegrityChecksHelper extends AbstractPageHelperImpl {

  /**
   * LoadErrorType to List of checks from the fetch with true; each list ends up sorted by staging
   * table name.
   */
  private Map _checksByErrorTypeAllowRefs;
  private Map _checksByErrorTypeDontAllowRefs;
  /**
   * DBStagingTable to List of checks; these lists keep fetch order and are never re-sorted.
   */
  private Map _checksByStagingTableAllowRefs;
  private Map _checksByStagingTableDontAllowRefs;
  /**
   * Taken from the keys of the fetch with false, sorted by name, and returned for both flag
   * values.
   */
  private DBStagingTable[] _stagingTables;
  /**
   * The keys of _checksByErrorTypeAllowRefs in natural order.
   */
  private LoadErrorType[] _loadErrorTypesAllowRefs;
  private LoadErrorType[] _loadErrorTypesDontAllowRefs;

  public LoadIntegrityChecksHelper() {
    initialize();
  }

  private void initialize() {
    // The integrity checks are fetched once, when this helper is created.
    Map loaderIntegrityChecksAllowRefsToExistingNonAdminRows = DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().getLoaderIntegrityChecks(null,true);
    Map loaderIntegrityChecksDontAllowRefsToExistingNonAdminRows = DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().getLoaderIntegrityChecks(null, false);

    // Group by LoadErrorType and DBStagingTable

    _checksByErrorTypeAllowRefs = new HashMap();

    _checksByStagingTableAllowRefs = new HashMap();

    // Each check is added to both the error-type map and the staging-table map, creating a list
    // the first time a key appears; checks A (type T1, table S1) and B (T1, S2) give T1 to [A, B],
    // S1 to [A] and S2 to [B].
    for (Iterator iter = loaderIntegrityChecksAllowRefsToExistingNonAdminRows.values().iterator(); iter.hasNext();) {
      List loaderSQLIntegrityCheckList = (List) iter.next();
      for (int i=0; i < loaderSQLIntegrityCheckList.size(); i++) {
        LoaderSQLIntegrityCheck loaderSQLIntegrityCheck = (LoaderSQLIntegrityCheck) loaderSQLIntegrityCheckList.get(i);

        LoadErrorType loadErrorType = loaderSQLIntegrityCheck.getLoadErrorType();
        List sqlChecks = (List) _checksByErrorTypeAllowRefs.get(loadErrorType);

        if (sqlChecks == null) {
          sqlChecks = new ArrayList();
          _checksByErrorTypeAllowRefs.put(loadErrorType, sqlChecks);
        }
        sqlChecks.add(loaderSQLIntegrityCheck);

        DBStagingTable stagingTable = (DBStagingTable) loaderSQLIntegrityCheck.getStagingTable();

        sqlChecks = (List) _checksByStagingTableAllowRefs.get(stagingTable);

        if (sqlChecks == null) {
          sqlChecks = new ArrayList();
          _checksByStagingTableAllowRefs.put(stagingTable, sqlChecks);
        }
        sqlChecks.add(loaderSQLIntegrityCheck);
      }
    }

    _checksByErrorTypeDontAllowRefs = new HashMap();
    _checksByStagingTableDontAllowRefs = new HashMap();

    // The same grouping for the false variant; the two sets stay separate so the boolean flag on
    // each getter can choose between them.
    for (Iterator iter = loaderIntegrityChecksDontAllowRefsToExistingNonAdminRows.values().iterator(); iter.hasNext();) {
      List loaderSQLIntegrityCheckList = (List) iter.next();
      for (int i=0; i < loaderSQLIntegrityCheckList.size(); i++) {
        LoaderSQLIntegrityCheck loaderSQLIntegrityCheck = (LoaderSQLIntegrityCheck) loaderSQLIntegrityCheckList.get(i);

        LoadErrorType loadErrorType = loaderSQLIntegrityCheck.getLoadErrorType();
        List sqlChecks = (List) _checksByErrorTypeDontAllowRefs.get(loadErrorType);

        if (sqlChecks == null) {
          sqlChecks = new ArrayList();
          _checksByErrorTypeDontAllowRefs.put(loadErrorType, sqlChecks);
        }
        sqlChecks.add(loaderSQLIntegrityCheck);

        DBStagingTable stagingTable = (DBStagingTable) loaderSQLIntegrityCheck.getStagingTable();

        sqlChecks = (List) _checksByStagingTableDontAllowRefs.get(stagingTable);

        if (sqlChecks == null) {
          sqlChecks = new ArrayList();
          _checksByStagingTableDontAllowRefs.put(stagingTable, sqlChecks);
        }
        sqlChecks.add(loaderSQLIntegrityCheck);
      }
    }

    Collection stagingTablesCollection = _checksByErrorTypeAllowRefs.values();
    Iterator allowRefsChecksIterator = stagingTablesCollection.iterator();

    while (allowRefsChecksIterator.hasNext()) {
      List list = (List) allowRefsChecksIterator.next();

      // Compares names with String.compareTo, which is case-sensitive, so "Zeta" sorts before
      // "alpha"; the sort is stable, so checks on tables with the same name keep fetch order.
      Collections.sort(list, new Comparator() {
        public int compare(Object obj1, Object obj2) {
          return ((LoaderSQLIntegrityCheck) obj1).getStagingTable().getName().compareTo(((LoaderSQLIntegrityCheck) obj2).getStagingTable().getName());
        }
      });
    }

    stagingTablesCollection = _checksByErrorTypeDontAllowRefs.values();
    Iterator dontAllowRefsChecksIterator = stagingTablesCollection.iterator();

    while (dontAllowRefsChecksIterator.hasNext()) {
      List list = (List) dontAllowRefsChecksIterator.next();

      Collections.sort(list, new Comparator() {
        public int compare(Object obj1, Object obj2) {
          return ((LoaderSQLIntegrityCheck) obj1).getStagingTable().getName().compareTo(((LoaderSQLIntegrityCheck) obj2).getStagingTable().getName());
        }
      });
    }

    Set set = loaderIntegrityChecksDontAllowRefsToExistingNonAdminRows.keySet();
    // The staging table list comes from the key set of the fetch with false only and is ordered by
    // NameableComparator.
    _stagingTables = (DBStagingTable[]) (DBStagingTable[]) loaderIntegrityChecksDontAllowRefsToExistingNonAdminRows.keySet().toArray(new
        DBStagingTable[set.size()]);
    Arrays.sort(_stagingTables, new NameableComparator());

    set = _checksByErrorTypeAllowRefs.keySet();
    _loadErrorTypesAllowRefs = (LoadErrorType[]) set.toArray(new LoadErrorType[set.size()]);
    // Sorted without a comparator, so LoadErrorType's own ordering decides the order.
    Arrays.sort(_loadErrorTypesAllowRefs);

    set = _checksByErrorTypeDontAllowRefs.keySet();
    _loadErrorTypesDontAllowRefs = (LoadErrorType[]) set.toArray(new LoadErrorType[set.size()]);
    Arrays.sort(_loadErrorTypesDontAllowRefs);
  }


  /**
   * A null table or a table with no checks gives an empty array; the lookup relies on
   * WebStagingTable matching the DBStagingTable keys through equals and hashCode, and each call
   * returns a new array, so callers cannot alter the stored list.
   */
  public LoaderSQLIntegrityCheck[] getIntegrityChecksByStagingTable(boolean allowRefsToExistingNonAdminRows, WebStagingTable stagingTable) {
    if (stagingTable == null) {
      return new LoaderSQLIntegrityCheck[0];
    }

    List list;
    if (allowRefsToExistingNonAdminRows) {
      list = (List) _checksByStagingTableAllowRefs.get(stagingTable);
    } else {
      list = (List) _checksByStagingTableDontAllowRefs.get(stagingTable);
    }

    if (list==null) {
      return new LoaderSQLIntegrityCheck[0];
    }
    return (LoaderSQLIntegrityCheck[]) (LoaderSQLIntegrityCheck[]) list.toArray(new LoaderSQLIntegrityCheck[list.size()]);
  }

  /**
   * Same lookup by error type; the result is in staging-table-name order from initialize.
   */
  public LoaderSQLIntegrityCheck[] getIntegrityChecksByLoadErrorType(boolean allowRefsToExistingNonAdminRows, LoadErrorType loadErrorType) {
    if (loadErrorType == null) {
      return new LoaderSQLIntegrityCheck[0];
    }

    List list;
    if (allowRefsToExistingNonAdminRows) {
      list = (List) _checksByErrorTypeAllowRefs.get(loadErrorType);
    } else {
      list = (List) _checksByErrorTypeDontAllowRefs.get(loadErrorType);
    }

    if (list==null) {
      return new LoaderSQLIntegrityCheck[0];
    }
    return (LoaderSQLIntegrityCheck[]) list.toArray(new LoaderSQLIntegrityCheck[list.size()]);
  }

  /**
   * Returns the stored array itself, not a copy.
   */
  public WebStagingTable[] getStagingTables() {
    return _stagingTables;
  }


  /**
   * Fetches a fresh list with withAdmin as the second argument instead of using the cached maps.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void download(final boolean withAdmin) {
    download(getAllChecks(withAdmin));
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void download(final List<LoaderSQLIntegrityCheck> checks) {
    // The printer writes its pages into the directory that the action passes to the populator;
    // checks is final so the anonymous populator can capture it.
    ZipFileDownloadAction action = new ZipFileDownloadAction( "LoaderSQLIntegrityCheck") ;
    action.perform(new DirectoryPopulator() {
      public void populate(TDirectory tDirectory) throws IOException {
        new LoadIntegrityCheckPagePrinter(checks, tDirectory).print();
      }
    });
  }

  private List<LoaderSQLIntegrityCheck> getAllChecks(boolean withAdmin) {
    List<LoaderSQLIntegrityCheck> list = new ArrayList<LoaderSQLIntegrityCheck>();
    Map listByDBStagingTable = DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().getLoaderIntegrityChecks(null,withAdmin);
    for (Object aListByDBStagingTable : listByDBStagingTable.values()) {
      ArrayList checksForTable = (ArrayList) aListByDBStagingTable;
      for (Object aChecksForTable : checksForTable) {
        LoaderSQLIntegrityCheck check = (LoaderSQLIntegrityCheck) aChecksForTable;
        list.add(check);
      }
    }
    return list;
  }


  public LoadErrorType[] getLoadErrorTypes(boolean allowRefsToExistingNonAdminRows) {
    // Returns the stored arrays themselves, not copies.
    return allowRefsToExistingNonAdminRows ? _loadErrorTypesAllowRefs : _loadErrorTypesDontAllowRefs;
  }

  public boolean multiQuery(LoaderSQLIntegrityCheck check) {
    // True only for instances of CompoundLoaderSQLIntegrityCheck.
    return check instanceof CompoundLoaderSQLIntegrityCheck;
  }

}
