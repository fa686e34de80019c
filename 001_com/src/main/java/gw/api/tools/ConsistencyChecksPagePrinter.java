/*
 * Adapts consistency checks to the generic database-check report printer. The constructor hands
 * the check list and output directory to the base class and then installs a convertor, which reads
 * each check's type, table, description, SQL command and row-identifying query. A missing table,
 * description or query becomes an empty string. Per-table and per-type page names get fixed
 * suffixes and are encoded with ZipUtil, and the default check list comes from the data model.
 */
package gw.api.tools;

import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.checker.BaseConsistencyCheck;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.typelist.tl.ConsistencyCheckType;

import gw.api.database.ConsistencyCheck;

import java.util.List;

import net.sf.cotta.TDirectory;

public class ConsistencyChecksPagePrinter extends DatabaseCheckPagePrinter<ConsistencyCheck, ConsistencyCheckType> {

  private static String REPORT_NAME = "Consistency Checks";

  protected class ConsistencyCheckPrintConvertor extends DatabaseCheckPagePrinter<ConsistencyCheck, ConsistencyCheckType>.PrintConvertor<ConsistencyCheck, ConsistencyCheckType> {
    protected ConsistencyCheckPrintConvertor() {
      super();
    }

    @Override
    public ConsistencyCheckType getType(ConsistencyCheck check) {
      return check.getConsistencyCheckType();
    }

    @Override
    public String getTypeName(ConsistencyCheckType type) {
      return type.getName();
    }

    @Override
    public String getTableName(ConsistencyCheck check) {
      AbstractTable abstractTable = check.getAssociatedTable();
      if (abstractTable == null) {
        return "";
      }
      return abstractTable.getName();
    }

    @Override
    public String getDescription(ConsistencyCheck check) {
      String description = check.getDescription();
      return description != null ? description : "";
    }

    @Override
    public String getCommand(ConsistencyCheck check) {
      // Checks of the BaseConsistencyCheck kind report their SQL through getSqlString, and any
      // other check falls back to getCheckCommand.
      if (check instanceof BaseConsistencyCheck) {
        return ((BaseConsistencyCheck) check).getSqlString();
      } else {
        return check.getCheckCommand();
      }
    }

    @Override
    public boolean includeQueryToIdentifyRows() {
      // Turns on the row-identifying query for this report, and getQueryToIdentifyRows below
      // supplies its text.
      return true;
    }

    @Override
    public String getQueryToIdentifyRows(ConsistencyCheck check) {
      String query = check.getQueryToIdentifyRows();
      return query != null ? query : "";
    }
  }

  public ConsistencyChecksPagePrinter(List checks, TDirectory directory) {
    super(checks, directory);
    // The convertor is an inner instance of this printer, so it can only be created and installed
    // after the base constructor has returned.
    init(new ConsistencyCheckPrintConvertor());
  }

  @Override
  protected String getTableFilename(String name) {
    // A table named "ABC" becomes "ABC_table.html" before encoding.
    return ZipUtil.encodeFileName(name + "_table.html");
  }

  @Override
  protected List getDefaultChecks() {
    return DatabaseDependencies.getDatabase().getDataModel().getConsistencyChecks();
  }

  @Override
  protected String getReportName() {
    return REPORT_NAME;
  }

  @Override
  protected String getCheckTypeFilename(String checkName) {
    // The "_cCheck" suffix keeps a check-type page apart from a table page even when the two names
    // are the same.
    return ZipUtil.encodeFileName(checkName + "_cCheck.html");
  }
}
