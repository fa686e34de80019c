/*
 * Adapts the generic database check report printer to loader SQL integrity checks, grouped by
 * LoadErrorType. The constructor hands the checks and the directory to the superclass, then
 * installs a convertor whose methods read a check's error type, table name, description and SQL.
 * The file-name overrides add fixed suffixes and pass the result through ZipUtil.encodeFileName.
 */
package gw.api.tools;

import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.system.typelist.tl.LoadErrorType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.cotta.TDirectory;

public class LoadIntegrityCheckPagePrinter extends DatabaseCheckPagePrinter<LoaderSQLIntegrityCheck, LoadErrorType> {
  public LoadIntegrityCheckPagePrinter(List<LoaderSQLIntegrityCheck> checks, TDirectory directory ) {
    super(checks, directory);
    init(new LoadIntegrityCheckPrintConvertor());
  }

  /**
   * A fixed English title, not a localized display key.
   */
  private static String REPORT_NAME = "Load Integrity Checks";
  @Override
  protected String getReportName() {
    return REPORT_NAME;
  }
  @Override
  protected String getCheckTypeFilename( String checkTypeName ) {
    // The "_liCheck" suffix differs from the "_table" suffix, so a check type and a table with the
    // same base name, such as "Foo", get different files.
    return ZipUtil.encodeFileName(checkTypeName + "_liCheck.html");
  }
  @Override
  protected String getTableFilename( String tableName ) {
    return ZipUtil.encodeFileName(tableName + "_table.html");
  }
  @Override
  protected List<LoaderSQLIntegrityCheck> getDefaultChecks() {
    // just get all the load integrity checks
    List<LoaderSQLIntegrityCheck> list = new ArrayList<LoaderSQLIntegrityCheck>();

    // Passes null and true, then flattens the map of per-table lists into one list, the same
    // result as the helper's getAllChecks(true); each value is cast to ArrayList, so any other
    // List type throws ClassCastException.
    Map listByDBStagingTable = DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().getLoaderIntegrityChecks(null,true);
    for (Object aListByDBStagingTable : listByDBStagingTable.values()) {
      ArrayList checksForTable = (ArrayList) aListByDBStagingTable;
      for (Object aChecksForTable : checksForTable) {
        LoaderSQLIntegrityCheck check = (LoaderSQLIntegrityCheck) aChecksForTable;
        list.add(check);
      }
    }

    return list;
  }

  protected class LoadIntegrityCheckPrintConvertor extends PrintConvertor<LoaderSQLIntegrityCheck, LoadErrorType> {
    protected LoadIntegrityCheckPrintConvertor() {
    }

    public LoadErrorType getType(LoaderSQLIntegrityCheck check) {
      return check.getLoadErrorType();
    }

    public String getTypeName(LoadErrorType type) {
      return type.getDisplayName();
    }

    public String getTableName(LoaderSQLIntegrityCheck check) {
      AbstractTable abstractTable = check.getAssociatedTable();
      // A check with no associated table reports an empty table name.
      if (abstractTable == null) {
        return "";
      }
      return abstractTable.getName();
    }

    public String getDescription(LoaderSQLIntegrityCheck check) {
      String text = check.getLoadErrorType().getDescription();
      // A null description becomes an empty string.
      return (text!=null) ? text : "";
    }

    public String getCommand(LoaderSQLIntegrityCheck check) {
      // The SQL shown is the compound integrity check's query.
      return check.getCompoundIntegrityCheck().getIntegrityCheckQuery();
    }

    @Override
    public boolean includeQueryToIdentifyRows() {
      // Reports false, and getQueryToIdentifyRows below returns an empty string to match.
      return false;
    }

    public String getQueryToIdentifyRows(LoaderSQLIntegrityCheck check) {
      return "";
    }
  }
}
