/*
 * Builds the label/value rows of a database totals table. getDatabaseInfoTotals reads the shared
 * statistics once, then calls addResultRow seven times in a fixed order. Each call pairs a
 * localized display key with one counter rendered as a decimal string.
 */
package gw.api.tools;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.DatabaseStatistics;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import java.util.ArrayList;
import java.util.List;

public class DatabaseInfoTotalsRecord {
  private String _label;
  private String _value;

  /**
   * The rows in the returned array follow the order of the calls below, so reordering the calls
   * reorders the table. Each counter is read once, at call time.
   */
  public static DatabaseInfoTotalsRecord[] getDatabaseInfoTotals() {
    DatabaseStatistics databaseStatistics = DatabaseDependencies.getDatabaseStatistics();
    List results = new ArrayList();
    addResultRow(results, PLDisplayKeys.Web_InternalTools_InfoPages_DatabaseInfo_TotalsTable_NumReadRequests, databaseStatistics.getNumReadRequests());
    addResultRow(results, PLDisplayKeys.Web_InternalTools_InfoPages_DatabaseInfo_TotalsTable_NumWriteRequests, databaseStatistics.getNumWriteRequests());
    addResultRow(results, PLDisplayKeys.Web_InternalTools_InfoPages_DatabaseInfo_TotalsTable_NumDeadlocks, databaseStatistics.getNumDeadlocks());
    addResultRow(results, PLDisplayKeys.Web_InternalTools_InfoPages_DatabaseInfo_TotalsTable_NumLockTimeouts, databaseStatistics.getNumLockTimeouts());
    addResultRow(results, PLDisplayKeys.Web_InternalTools_InfoPages_DatabaseInfo_TotalsTable_NumReadRetries, databaseStatistics.getNumReadRetries());
    addResultRow(results, PLDisplayKeys.Web_InternalTools_InfoPages_DatabaseInfo_TotalsTable_NumSuccessfulReadRetries, databaseStatistics.getNumSuccessfulReadRetries());
    addResultRow(results, PLDisplayKeys.Web_InternalTools_InfoPages_DatabaseInfo_TotalsTable_NumReadSurrenders, databaseStatistics.getNumReadSurrenders());
    return (DatabaseInfoTotalsRecord[]) results.toArray(new DatabaseInfoTotalsRecord[results.size()]);
  }

  public DatabaseInfoTotalsRecord(String label, String value) {
    _label = label;
    _value = value;
  }

  public String getLabel() {
    return _label;
  }

  public String getValue() {
    return _value;
  }

  /**
   * The label is localized when the row is built, so it follows the locale in effect at that
   * moment. Long.toString adds no grouping, so 1234 becomes "1234".
   */
  private static void addResultRow(List results, DisplayKey key, long value) {
    results.add(new DatabaseInfoTotalsRecord(key.localize(), Long.toString(value)));
  }
}
