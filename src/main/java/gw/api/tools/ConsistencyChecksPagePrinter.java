/*
 * Supplies the consistency-check details to the generic DatabaseCheckPagePrinter: which checks it
 * prints by default, the report title, how per-table and per-check-type HTML file names are
 * formed, and how each check maps to the type, table, description, command and row-identifying
 * query that go on the pages. The inner convertor returns empty strings instead of null for a
 * missing table, description or query.
 */
package gw.api.tools;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.checker.BaseConsistencyCheck;
import com.elnovio.pl.system.database.datamodel.AbstractTable;

import gw.api.database.ConsistencyCheck;
import gw.pl.util.FileUtil;

import java.util.List;

import net.sf.cotta.TDirectory;

import typekey.ConsistencyCheckType;

public class ConsistencyChecksPagePrinter extends DatabaseCheckPagePrinter<ConsistencyCheck, ConsistencyCheckType> {

  private static final String REPORT_NAME = "Consistency Checks";

  public ConsistencyChecksPagePrinter(List<ConsistencyCheck> checks, TDirectory directory) {
    super(checks, directory);
  }

  @Override
  protected PrintConvertor createConvertor() {
    return new ConsistencyCheckPrintConvertor();
  }

  @Override
  protected String getTableFilename(String tableName) {
    // Appends "_table.html" before encoding, so table "cc_claim" becomes "cc_claim_table.html"
    // before it goes through FileUtil.encodeFileName.
    return FileUtil.encodeFileName(tableName + "_table.html");
  }

  @Override
  protected List<ConsistencyCheck> getDefaultChecks() {
    return DatabaseDependencies.getDatabase().getDataModel().getConsistencyChecks();
  }

  @Override
  protected String getReportName() {
    return REPORT_NAME;
  }

  @Override
  protected String getCheckTypeFilename(String checkTypeName) {
    // The "_cCheck" suffix keeps check-type page names apart from table page names, even when a
    // check type and a table share a name.
    return FileUtil.encodeFileName(checkTypeName + "_cCheck.html");
  }

  private final class ConsistencyCheckPrintConvertor extends PrintConvertor {

    @Override
    public ConsistencyCheckType getType(ConsistencyCheck check) {
      return check.getConsistencyCheckType();
    }

    @Override
    public String getTypeName(ConsistencyCheckType type) {
      return type.getName();
    }

    @Override
    public String getTableName(ConsistencyCheck item) {
      AbstractTable abstractTable = item.getAssociatedTable();
      if (abstractTable == null) {
        return "";
      }
      return abstractTable.getName();
    }

    @Override
    public String getDescription(ConsistencyCheck item) {
      String description = item.getDescription();
      return description != null ? description : "";
    }

    @Override
    public String getCommand(ConsistencyCheck item) {
      // BaseConsistencyCheck instances report their SQL text through getSqlString. Every other
      // check reports getCheckCommand.
      if(item instanceof BaseConsistencyCheck){
        return item.getSqlString();
      }
      return item.getCheckCommand();
    }

    @Override
    public boolean includeQueryToIdentifyRows() {
      // Asks the base printer to print the row-identifying query for every consistency check.
      return true;
    }

    @Override
    public String getQueryToIdentifyRows(ConsistencyCheck check) {
      String query = check.getQueryToIdentifyRows();
      return query != null ? query : "";
    }
  }

}
