/*
 * Adapts the generic database-check page printer to loader SQL integrity checks, grouped by
 * LoadErrorType. The inner convertor tells the base class how to read each check's type, type
 * name, table, description and SQL. The outer overrides supply the report name and the file-name
 * patterns. getDefaultChecks flattens the loader support's per-key lists into one list.
 */
package gw.api.tools;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;

import gw.pl.util.FileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.cotta.TDirectory;

import typekey.LoadErrorType;

public class LoadIntegrityCheckPagePrinter extends DatabaseCheckPagePrinter<LoaderSQLIntegrityCheck, LoadErrorType>
{
  private static final String REPORT_NAME = "Load Integrity Checks";

  private final class LoadIntegrityCheckPrintConvertor extends DatabaseCheckPagePrinter<LoaderSQLIntegrityCheck, LoadErrorType>.PrintConvertor
  {
    @Override
    public LoadErrorType getType(LoaderSQLIntegrityCheck check)
    {
      return check.getLoadErrorType();
    }

    @Override
    public String getTypeName(LoadErrorType type)
    {
      return type.getDisplayName();
    }

    @Override
    public String getTableName(LoaderSQLIntegrityCheck check)
    {
      // A check with no associated table yields an empty string rather than null.
      AbstractTable abstractTable = check.getAssociatedTable();
      if (abstractTable == null)
      {
        return "";
      }
      return abstractTable.getName();
    }

    @Override
    public String getDescription(LoaderSQLIntegrityCheck check)
    {
      String description = check.getLoadErrorType().getDescription();
      // A missing description becomes an empty string.
      return description != null ? description : "";
    }
    @Override
    public String getCommand(LoaderSQLIntegrityCheck check)
    {
      // The command shown is the compound check's integrity query.
      return check.getCompoundIntegrityCheck().getIntegrityCheckQuery();
    }

    @Override
    public boolean includeQueryToIdentifyRows()
    {
      // No identify-rows query is offered for these checks, which is why getQueryToIdentifyRows
      // returns an empty string.
      return false;
    }

    @Override
    public String getQueryToIdentifyRows(LoaderSQLIntegrityCheck check)
    {
      return "";
    }
  }

  public LoadIntegrityCheckPagePrinter(List<LoaderSQLIntegrityCheck> checks, TDirectory directory)
  {
    super(checks, directory);
  }

  @Override
  protected PrintConvertor createConvertor()
  {
    return new LoadIntegrityCheckPrintConvertor();
  }

  @Override
  protected String getReportName()
  {
    return REPORT_NAME;
  }

  @Override
  protected String getCheckTypeFilename(String checkName)
  {
    // The suffix keeps check pages apart from table pages in the same directory. For example,
    // check "Foo" is encoded from "Foo_liCheck.html", while table "Foo" gives "Foo_table.html".
    return FileUtil.encodeFileName(checkName + "_liCheck.html");
  }

  @Override
  protected String getTableFilename(String tableName)
  {
    return FileUtil.encodeFileName(tableName + "_table.html");
  }

  protected List<LoaderSQLIntegrityCheck> getDefaultChecks()
  {
    List<LoaderSQLIntegrityCheck> checks = new ArrayList<LoaderSQLIntegrityCheck>();
    // Passes true as the third argument, the same position the helper fills with
    // allowRefsToExistingNonAdminRows. Each map value is cast to ArrayList and each element to
    // LoaderSQLIntegrityCheck, so any other type throws ClassCastException.
    final Map checksWithAdmin = DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().getLoaderIntegrityChecks(null, false, true);
    for (Object o : checksWithAdmin.values())
    {
      ArrayList list = (ArrayList) o;
      for (Object o2 : list)
      {
        checks.add((LoaderSQLIntegrityCheck) o2);
      }
    }
    return checks;
  }

}
