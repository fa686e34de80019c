/*
 * Moves each region's comma-separated zones value into separate region_zone rows and then drops
 * the zones column, both after the upgrade. The group returns two triggers in this order. First,
 * UpgradeRegionsVersionTrigger reads id, regionType and zones from the region table and emits one
 * INSERT per zone. Second, a DropColumnVersionTrigger removes zones from the table named prodId +
 * "_region". The insert trigger's checks both need the zones column, so it does work only while
 * that column is still present.
 */
package com.elnovio.pl.system.database.schema.triggergroups;

import com.elnovio.pl.domain.assignment.Region;
import com.elnovio.pl.domain.assignment.RegionZone;
import com.elnovio.pl.domain.community.tl.RegionType;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.AbstractDMLVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.DropColumnVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.ExecutionTime;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.typelist.tl.Country;
import typekey.SQLStatementType;

import gw.entity.TypeKey;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Moves the comma-separated zones of each region into region_zone rows and then drops the old zones column.
 */
public class UpgradeRegionsVersionTriggerGroup extends VersionTriggerGroupBase {

  private String _strProdId;

  public UpgradeRegionsVersionTriggerGroup(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, String prodId) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    _strProdId = prodId;
    // Makes VersionTriggerGroupBase.isApplicable also accept an upgrade by the platform datamodel
    // version, not only by the datamodel version.
    setApplicableToPlatform(true);
  }

  public VersionTrigger[] getVersionTriggers(Upgrader upgrader) {
    return new VersionTrigger[] {
        new UpgradeRegionsVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, _strProdId),
        getDropZonesColumnTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, _strProdId) };
  }

  protected ExecutionTime getExecuteTime() {
    return ExecutionTime.AFTER_UPGRADE;
  }

  /**
   * Static, so the drop trigger can be built without a group instance; it targets the zones column
   * of the table named prodId followed by "_region".
   */
  public static DropColumnVersionTrigger getDropZonesColumnTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, String prodId) {
    DropColumnVersionTrigger trigger = new DropColumnVersionTrigger(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion, prodId + "_region", "zones", ExecutionTime.AFTER_UPGRADE);
    trigger.setApplicableToPlatform(true);
    return trigger;
  }

  public static class UpgradeRegionsVersionTrigger extends AbstractDMLVersionTrigger {

    static final String REGIONZONE_TABLE_NAME = getTableName(RegionZone.TYPE.get());

    private Integer countryId;
    private String prodId ;

    /**
     * Placeholders by position are: id, public id, bean version, code, lower-cased code, zone type
     * key id, country key id and region id. The two string slots sit inside single quotes, so any
     * quote in them must be doubled first.
     */
    private static final String INSERT_SQL =
            "INSERT INTO " + REGIONZONE_TABLE_NAME + "(id,publicid,beanversion,code,codedenorm,zonetype,country,regionid)"
                    + " VALUES(%1$d,'%2$s',%3$d,'%4$s','%5$s',%6$d,%7$d,%8$d)";

    public UpgradeRegionsVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, String prodId) {
      super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
      setApplicableToPlatform(true);
      // Every inserted row gets the default country's typekey id, looked up once when the trigger
      // is built.
      Country country = PLDependencies.getCommonDependencies().getDefaultCountry();
      countryId = getTypeKeyId(country);
      this.prodId = prodId;
    }

    public boolean shouldExecute(Upgrader upgrader, SchemaVersion oldVersion, SchemaVersion upgradingToVersion) {
      // Runs only when region_zone exists and the region table still has both the RegionType and
      // zones columns, so once zones is dropped this trigger does nothing.
      return super.shouldExecute(upgrader, oldVersion, upgradingToVersion) && tableExists(REGIONZONE_TABLE_NAME)
              && columnExists(getTableName(Region.TYPE.get()), "RegionType") && columnExists(getTableName(Region.TYPE.get()), "zones");
    }

    public String getDescription() {
      return "Create region_zone entries for regions.";
    }

    public WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
      List<Object[]> regions = getRegions();
      List<WrappedSQLStatement> statements = new ArrayList<WrappedSQLStatement>();
      // Ids start at 1 for the whole run and are not reset per region, so each row made by one
      // call gets a distinct id and public id.
      int regionZoneId = 1;
      for (Object[] region : regions) {
        // Row layout follows getRegions: index 0 is the region id, 1 is the region type id and 2
        // is the zones string.
        Integer zoneTypeKeyId = getRegionTypeKeyId((Integer) region[1]);
        // A null zones value becomes an empty string and yields no rows. Split also skips empty
        // tokens, so "A, B,,C" gives "A", " B" and "C".
        String[] zones = StringUtils.split(StringUtils.defaultString((String) region[2]), ",");
        Integer regionId = (Integer) region[0];

        for (String zone : zones) {
          // Strips surrounding whitespace, so the example above yields codes A, B and C with ids
          // 1, 2 and 3.
          zone = StringUtils.strip(zone);
          // escape quotes so the zone code stays a single SQL string literal
          String escapedZone = zone.replace("'", "''");
          // The public id is the trigger's prefix followed by the same counter, and codedenorm
          // holds the lower-cased escaped code.
          String s = String.format(INSERT_SQL, regionZoneId, (getPublicIDPrefix() + regionZoneId), 0, escapedZone, escapedZone.toLowerCase(), zoneTypeKeyId, countryId, regionId);
          statements.add(new WrappedSQLStatement(s, getDescription(), SQLStatementType.TC_INSERT, REGIONZONE_TABLE_NAME));
          regionZoneId++;
        }
      }

      return statements.toArray(new WrappedSQLStatement[statements.size()]);
    }

    protected ExecutionTime getExecuteTime() {
      return ExecutionTime.AFTER_UPGRADE;
    }

    private Integer getRegionTypeKeyId(Integer regionTypeId) {
      // Maps the region's type to the zone type with the same code; that zone type's typekey id
      // goes into each row.
      RegionType rt = (RegionType) DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyByID(RegionType.TYPE.get(), regionTypeId);
      return getTypeKeyId(ZoneType.getTypeKey(rt.getCode()));
    }

    private Integer getTypeKeyId(TypeKey tk) {
      return DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(tk);
    }

    /**
     * returns a List containing region info in array form. The first element
     * is the ID, the second the region type ID, and the third is the
     * comma-separated string of zones.
     */
    private List<Object[]> getRegions() {
      Class[] types = {Integer.class, Integer.class, String.class};
      return DatabaseDependencies.getDatabase().read(types, "SELECT id, regionType, zones FROM " + getTableName(Region.TYPE.get()));
    }

    /**
     * DML is only necessary if the table contains rows.
     */
    protected boolean isDMLNecessary(Upgrader upgrader, SQLInstrumentor sqlInstrumentor) {
      StringBuffer sql = new StringBuffer("FROM ").append(getTableName(Region.TYPE.get()));
      // Skips the DML when the region table has no rows or the zones column has already been
      // dropped.
      return rowFound(upgrader.getUpgraderContext().getInstrumentation(), sql.toString(), getTableName(Region.TYPE.get())) &&
              columnExists(getTableName(Region.TYPE.get()), "zones");
    }

  }

}
