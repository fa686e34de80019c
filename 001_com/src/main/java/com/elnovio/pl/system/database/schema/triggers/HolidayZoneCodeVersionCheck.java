/*
 * Verifies before an upgrade that each HolidayZone code also appears as a Zone code.
 * verifyUpgradibilityCore counts the HolidayZone rows whose code is not among the Zone codes. On a
 * nonzero count it records one problem message with the upgrader context, including a query that
 * lists the offending IDs, rather than failing at once.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.domain.calendar.HolidayZone;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.schema.AbstractVersionCheck;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;

/**
 * Version check that every HolidayZone code matches a code in the Zone table.
 */
public class HolidayZoneCodeVersionCheck extends AbstractVersionCheck {
  /**
   * Physical table and column names are resolved once, when the check is constructed, and reused
   * by both queries.
   */
  private String _holidayZoneTableName = getTableName(HolidayZone.TYPE.get());
  private String _holidayZoneCodeColumnName = getColumnName(HolidayZone.CODE_PROP.get());
  private String _zoneTableName = getTableName(Zone.TYPE.get());
  private String _zoneCodeColumnName = getColumnName(Zone.CODE_PROP.get());

  // Construct the HolidayZoneCodeVersionCheck
  public HolidayZoneCodeVersionCheck(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    setApplicableToPlatform(true);
  }

  @Override
  public boolean shouldExecute(Upgrader upgrader, SchemaVersion oldVersion, SchemaVersion upgradingToVersion) {
    // The Zone and HolidayZone tables are required, because the query below selects from them. If
    // either table is missing, the check is skipped entirely.
    return super.shouldExecute(upgrader, oldVersion, upgradingToVersion) &&
        tableExists(_zoneTableName) && tableExists(_holidayZoneTableName);
  }

  public void verifyUpgradibilityCore(Upgrader upgrader) {
    Database db = getDatabase();
    StringBuffer problemSB = new StringBuffer();

    String codesInZoneTableClause;
    String whereClause;
    String sql;
    Integer results;

    codesInZoneTableClause =
        "( SELECT " + _zoneCodeColumnName + " FROM " + _zoneTableName + " )";
    // The same WHERE clause feeds the count and the ID query, so the rows counted are exactly the
    // rows the message tells the user to look up. A row whose code is NULL is not counted, since
    // NOT IN with a NULL left side is never true.
    whereClause =
        " WHERE " +
            _holidayZoneCodeColumnName + " NOT IN " + codesInZoneTableClause;
    sql =
        "SELECT COUNT(*) FROM " + _holidayZoneTableName + whereClause;

    results = db.selectInteger(sql);

    if (results.intValue() > 0) {
      sql =
          "SELECT ID FROM " + _holidayZoneTableName + whereClause;

      // For a count of 3 the message begins with "3 row(s) in the" followed by the HolidayZone
      // table name, and it ends with the ID query.
      problemSB.append(results.intValue()).append(" row(s) in the ").append(_holidayZoneTableName).append(" table have ").
          append(_holidayZoneCodeColumnName).append(" columns that do not match any ").append(getColumnName(Zone.CODE_PROP.get())).append(" in the ").append(_zoneTableName).append(" table. ").
          append("Please change the ").append(_holidayZoneCodeColumnName).append(" field in the violating rows to be valid.").
          append(" The SQL query to find the rows in question is:\n\t").
          append(sql).append("\n");
    }

    if (problemSB.length() > 0) {
      upgrader.getUpgraderContext().addVersionCheckProblem(problemSB.toString());
    }
  }



}
