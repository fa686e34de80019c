package gw.api.webservice.maintenanceTools;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * This data object holds the statements that need to be run to update the statistics of a table.
 * They must be run in the order they are stored.
 */
@PublishInGosu
public class UpdateTableStatisticsData implements GWRemotable {
  private String tableName;
  private String[] statisticsUpdateStatements;

  /**
   * Returns a script: the table name as a comment line, followed by each statement terminated by a semicolon
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public String toString() {
    // Example: table T with statements {"A", "B"} gives "-- T\nA;\nB;\n". An empty array yields
    // only the comment line. A null table name is appended as "null".
    StringBuffer retVal = new StringBuffer();
    retVal.append("-- ");
    retVal.append(this.getTableName());
    retVal.append("\n");

    // A null statements array makes this loop throw NullPointerException.
    for (int cntr = 0; cntr < this.getStatisticsUpdateStatements().length; cntr++) {
      retVal.append(this.getStatisticsUpdateStatements()[cntr]);
      retVal.append(";\n");
    }

    return retVal.toString();
  }

  /**
   * Gets the name of the table to update.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getTableName() {
    return tableName;
  }

  /**
   * Sets the name of the table to update.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  /**
   * Gets the statements to run on the table.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getStatisticsUpdateStatements() {
    return statisticsUpdateStatements;
  }

  /**
   * Sets the statements to run on the table.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setStatisticsUpdateStatements(String[] statisticsUpdateStatements) {
    // The array is stored by reference, so later changes to the caller's array appear here and in
    // toString.
    this.statisticsUpdateStatements = statisticsUpdateStatements;
  }
}
