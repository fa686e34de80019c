/*
 * Adds ZoneType and Country typekey columns to the HolidayZone table and fills them from the Zone
 * table. The group applies only while the HolidayZone table exists and lacks at least one of the
 * two columns. Its triggers run in the listed order: the two column additions, then an update
 * copying ZoneType and Country from the single Zone row with the same code. A final update puts
 * the unknown type keys into every row still missing a value. The inner trigger classes share the
 * outer group's resolved names and unknown type key IDs.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.domain.calendar.HolidayZone;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.database.schema.triggergroups.VersionTriggerGroupBase;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.typelist.tl.Country;
import typekey.SQLStatementType;

/**
 * SchemaVersionTriggerGroup for changes to Holidays and Zones.
 */
public class HolidayZoneCodeVersionTriggerGroup extends VersionTriggerGroupBase {
  private final String holidayZoneTable = getTableName(HolidayZone.TYPE.get());
  private final String holidayZoneIDColumn = getColumnName(HolidayZone.ID_PROP.get());
  private final String holidayZoneCodeColumn = getColumnName(HolidayZone.CODE_PROP.get());
  private final String holidayZoneTypeColumn = getColumnName(HolidayZone.ZONETYPE_PROP.get());
  private final String holidayZoneCountryColumn = getColumnName(HolidayZone.COUNTRY_PROP.get());
  private final String zoneTable = getTableName(Zone.TYPE.get());
  private final String zoneCodeColumn = getColumnName(Zone.CODE_PROP.get());
  private final String zoneZoneTypeColumn = getColumnName(Zone.ZONETYPE_PROP.get());
  private final String zoneCountryColumn = getColumnName(Zone.COUNTRY_PROP.get());

  /**
   * Type key IDs of the unknown ZoneType and the unknown Country, resolved in the constructor and
   * written as literal numbers into the second update's SQL.
   */
  private Integer unknownZoneTypeTK;
  private Integer unknownCountryTK;

  // Construct the HolidayZoneCodeVersionTriggerGroup
  public HolidayZoneCodeVersionTriggerGroup(int schemaMajorVersion, int platformDataModelSchemaVersion, int minorSchemaVersion) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, minorSchemaVersion);
    unknownZoneTypeTK = DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(ZoneType.TC_UNKNOWN.get());
    unknownCountryTK  = DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(Country.TC_UNKNOWN.get());
    setApplicableToPlatform(true);
  }

  public boolean isApplicable(Upgrader upgrader, SchemaVersion oldVersion, SchemaVersion upgradingToVersion) {
    // Once both columns exist the group is no longer applicable, so a rerun after a completed
    // upgrade adds nothing.
    return super.isApplicable(upgrader, oldVersion, upgradingToVersion) &&
      tableExists(upgrader, holidayZoneTable) &&
        (!columnExists(upgrader, holidayZoneTable, holidayZoneTypeColumn) ||
         !columnExists(upgrader, holidayZoneTable, holidayZoneCountryColumn));
  }

  public VersionTrigger[] getVersionTriggers(Upgrader upgrader) {
    // The second update must come after the first, because it targets only the rows the first one
    // left with a null value.
    return new VersionTrigger[] {
         new AddSourceTableColumnVersionTrigger(
             _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion,
             holidayZoneTable,
             holidayZoneTypeColumn,
             PLDataTypes.typekey()),
        new AddSourceTableColumnVersionTrigger(
            _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion,
            holidayZoneTable,
            holidayZoneCountryColumn,
            PLDataTypes.typekey()),
        new HolidayZoneCodeVersionTrigger1(
            _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion),
        new HolidayZoneCodeVersionTrigger2(
            _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion)

    };
  }

  private class HolidayZoneCodeVersionTrigger1
      extends AbstractDMLVersionTrigger {
    public HolidayZoneCodeVersionTrigger1(
          int schemaMajorVersion, int platformDataModelSchemaVersion, int minorSchemaVersion) {
      super(schemaMajorVersion, platformDataModelSchemaVersion, minorSchemaVersion);
      setApplicableToPlatform(true);
    }

    public String getDescription() {
      return "Populates the new non-nullable columns, ZoneType and Country, on the HolidayZone table of those rows that have exactly one match by Code in the Zone table (with the ZoneType and Country values from the Zone table)";
    }

    protected ExecutionTime getExecuteTime() {
      return ExecutionTime.BEFORE_SCHEMA_INSPECTION;
    }

    protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
      // Each SET uses a correlated subquery on the Zone table by code, which returns a single
      // value only when that code occurs once in Zone. The WHERE clause enforces this by keeping
      // only rows whose code has a group of exactly one Zone row. For example, a code found once
      // in Zone copies that row's ZoneType and Country, while a code found twice or not at all
      // leaves both columns null for the next trigger.
      String sql =
            " UPDATE " + holidayZoneTable + " SET " +
            holidayZoneTypeColumn + " = " +
           "    ( SELECT z." + zoneZoneTypeColumn +
           "        FROM " + zoneTable + " z" +
           "       WHERE z." + zoneCodeColumn + " = " + holidayZoneTable + "." + holidayZoneCodeColumn + ") " +
            " , " +
            " " + holidayZoneCountryColumn + " = " +
           "    ( SELECT z." + zoneCountryColumn +
           "        FROM " + zoneTable + " z" +
           "       WHERE z." + zoneCodeColumn + " = " + holidayZoneTable + "." + holidayZoneCodeColumn + ") " +
           " WHERE " + holidayZoneCodeColumn + " IN " +
           "     ( SELECT z." + zoneCodeColumn +
           "         FROM " + zoneTable + " z " +
           "        WHERE z." + zoneCodeColumn + " = " + holidayZoneTable + "." + holidayZoneCodeColumn +
           "     GROUP BY z." + zoneCodeColumn +
           "       HAVING COUNT(*) = 1)";

      // The description doubles as the text recorded with the wrapped statement, which is typed as
      // an update on the HolidayZone table.
      return new WrappedSQLStatement[] {new WrappedSQLStatement(sql, getDescription(), SQLStatementType.TC_UPDATE, holidayZoneTable)};
    }
  }

  private class HolidayZoneCodeVersionTrigger2
      extends AbstractDMLVersionTrigger {
    public HolidayZoneCodeVersionTrigger2(
          int schemaMajorVersion, int platformDataModelSchemaVersion, int minorSchemaVersion) {
      super(schemaMajorVersion, platformDataModelSchemaVersion, minorSchemaVersion);
      setApplicableToPlatform(true);
    }

    public String getDescription() {
      return "Populates the new non-nullable columns, ZoneType and Country, on the HolidayZone table of those rows that have more than one match by Code in the Zone table with the value 'unknown'";
    }

    protected ExecutionTime getExecuteTime() {
      return ExecutionTime.BEFORE_SCHEMA_INSPECTION;
    }

    protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
      // Matches any row with either column null, which covers codes with several Zone matches,
      // codes with none, and Zone rows whose own values are null. Both columns are then set to
      // unknown, so a row with only one null loses its other value too.
      String sql = "UPDATE " + holidayZoneTable + " SET " +
        holidayZoneTypeColumn + " = " + unknownZoneTypeTK + ", " +
        holidayZoneCountryColumn + " = " + unknownCountryTK + " WHERE " +
        holidayZoneTypeColumn + " IS NULL OR " +
        holidayZoneCountryColumn + " IS NULL";

      return new WrappedSQLStatement[]{
          new WrappedSQLStatement(sql, getDescription(), SQLStatementType.TC_UPDATE, holidayZoneTable)
      };
    }
  }

}
