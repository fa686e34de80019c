/*
 * Builds SQL checks that find zones with duplicate codes and zones linked to more than one
 * containing zone. It hands them to the base class either as consistency checks or as loader
 * integrity checks against staging tables. Both entry points share getChecks, which differs only
 * in the CheckerSQLBuilder passed in: that builder supplies the table and column names and decides
 * how IDs and typekey values are written into the SQL. The containment checks come from each
 * country's zone-type granularity order in the zone configuration, so how many there are depends
 * on that configuration. A single shared instance is handed out by instance().
 */
package com.elnovio.pl.domain.geodata.zone.dbchecks;

import com.elnovio.pl.domain.geodata.zone.CountryZonesDefinition;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.ZoneLink;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.checker.CheckerSQLBuilder;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.checker.DBCheckBuilderBase;
import com.elnovio.pl.system.database.checker.SQLCheck;
import com.elnovio.pl.system.database.checker.StagingCheckerSQLBuilder;
import com.elnovio.pl.system.database.checker.StandardCheckerSQLBuilder;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.system.dependency.PLDependencies;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that adds consistency checks and integrity checks specific to Zones.
 */
public class ZoneCheckBuilder extends DBCheckBuilderBase {

    /**
     * Created on the first call to instance() and guarded by that method's synchronization.
     */
    private static ZoneCheckBuilder instance = null;

    /**
     * From CheckBuilder: Build the consistency checks for the specific entity type
     */
    public void buildConsistencyChecks(ConsistencyCheckList ccList) {
        // The standard builder compares typekeys by numeric typekey ID and joins zones on the ID
        // column; createZoneContainmentCheck shows where the two builders differ.
        List<SQLCheck> sqlList = getChecks(StandardCheckerSQLBuilder.INSTANCE);
        buildConsistencyChecks(ccList, sqlList);
    }

    /**
     * Synchronized so that two threads making the first call at the same moment cannot create two
     * instances.
     */
    public static synchronized ZoneCheckBuilder instance() {
        if (instance == null) {
            instance = new ZoneCheckBuilder();
        }
        return instance;
    }

    /**
     * Build the loader checks for the specific entity type
     */
    public void buildLoaderIntegrityChecks(DBStagingTable stagingTable, List<LoaderSQLIntegrityCheck> list, LoaderIntegrityCheckContainerContext lvcc) {
        // These are the same checks as the consistency path, but built with staging names: zones
        // are joined on their public ID column and typekeys are compared by quoted code.
        List<SQLCheck> sqlList = getChecks(StagingCheckerSQLBuilder.INSTANCE);
        buildIntegrityChecks(list, sqlList);
    }

    /**
     * The duplicate-code check always comes first, followed by zero or more containment checks.
     */
    private List<SQLCheck> getChecks(CheckerSQLBuilder builder) {
        List<SQLCheck> sqlList = new ArrayList<SQLCheck>();
        sqlList.add(createUniqueDenormZoneCode(builder));
        sqlList.addAll(createZoneContainmentCheck(builder));
        return sqlList;
    }

    private SQLCheck createUniqueDenormZoneCode(CheckerSQLBuilder builder) {
        String table = builder.getTableName(Zone.TYPE.get());
        String code = builder.getColumnName(Zone.CODE_PROP.get());
        String country = builder.getColumnName(Zone.COUNTRY_PROP.get());
        String zonetype = builder.getColumnName(Zone.ZONETYPE_PROP.get());

        StringBuffer sb = new StringBuffer(256);
        // Groups zones by the database's search-denorm form of the code together with zone type
        // and country, and any group with more than one row is a duplicate. Codes that differ only
        // in what the denorm function normalizes therefore count as the same code.
        sb.append("SELECT ").append(getDBSupport().getSearchDenormFunction()).append("(").append(code).append(") LowerCode,")
                .append(zonetype).append(",").append(country)
                .append(" FROM ").append(table)
                .append(" GROUP BY ").append(getDBSupport().getSearchDenormFunction()).append("(").append(code).append("),")
                .append(zonetype).append(",").append(country)
                .append(" HAVING COUNT(*) > 1");

        return new SQLCheck(sb.toString(), "There are duplicate codes", false, null, null, Zone.TYPE.get(), null);
    }

    private ArrayList<SQLCheck> createZoneContainmentCheck(CheckerSQLBuilder builder) {
        ArrayList<SQLCheck> sqlList = new ArrayList<SQLCheck>();
        // An invalid zone configuration yields an empty list, so only the duplicate-code check is
        // built.
        if (!PLDependencies.getZoneConfiguration().isValid()) {
            return sqlList;
        }

        for (CountryZonesDefinition czd : PLDependencies.getZoneConfiguration().getCountryZonesDefinitions()) {

            // Copied before entries are removed, so the definition's own ordered list is left
            // untouched.
            ArrayList<ZoneType> granularityZoneTypes = new ArrayList<ZoneType>(czd.getZoneTypesOrderedByGranularity());
            // Country is dropped so that it is never chosen as the container type.
            granularityZoneTypes.remove(ZoneType.TC_COUNTRY.get());

            String zoneTable = builder.getTableName(Zone.TYPE.get());
            // Staging rows are joined on the public ID column and the other rows on the ID column.
            String zoneID = builder instanceof StagingCheckerSQLBuilder ?
                    builder.getColumnName(Zone.PUBLICID_DYNPROP.get(Zone.TYPE.get())) : builder.getColumnName(Zone.ID_PROP.get());
            String zoneOneID = builder.getColumnName(ZoneLink.ZONE1_PROP.get());
            String zoneTwoID = builder.getColumnName(ZoneLink.ZONE2_PROP.get());
            String zoneLinkTable = builder.getTableName(ZoneLink.TYPE.get());

            String code = builder.getColumnName(Zone.CODE_PROP.get());
            String country = builder.getColumnName(Zone.COUNTRY_PROP.get());
            String zonetype = builder.getColumnName(Zone.ZONETYPE_PROP.get());
            // In staging the country is compared as a quoted typekey code; otherwise it is
            // compared to its numeric typekey ID.
            String countryValue = builder instanceof StagingCheckerSQLBuilder ? "'" + czd.getCountry().getCode() + "'" :
                    Integer.toString(DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(czd.getCountry()));

            // With fewer than two non-country types there is no pair to relate, so this country
            // gets no containment check.
            if (granularityZoneTypes.size() >= 2) {

                // The last entry, the one with the highest granularity value, becomes the
                // container, and each remaining type is checked against it. Example: types ordered
                // A, B, C (country already removed) give container C and two queries each for A
                // and B, four checks in all.
                ZoneType containerZT = granularityZoneTypes.remove(granularityZoneTypes.size() - 1);
                Integer containerZTId = DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(containerZT);
                String containerZTValue = builder instanceof StagingCheckerSQLBuilder ? "'" + containerZT.getCode() + "'" :
                        Integer.toString(containerZTId);

                for (ZoneType zt : granularityZoneTypes) {
                    Integer ztId = DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(zt);
                    String ztValue = builder instanceof StagingCheckerSQLBuilder ? "'" + zt.getCode() + "'" :
                            Integer.toString(ztId);

                    //ZoneType gets linked
                    StringBuffer sb1 = new StringBuffer(256);
                    // Lists codes of type-zt zones that appear as zone1 in more than one link
                    // whose zone2 is a container-type zone of the same country, that is, zones
                    // with several parents.
                    sb1.append("SELECT z.").append(code)
                            .append(" FROM ").append(zoneTable).append(" z")
                            .append(" JOIN ").append(zoneLinkTable).append(" zl")
                            .append(" ON z.").append(zoneID).append("=").append("zl.").append(zoneOneID)
                            .append(" JOIN ").append(zoneTable).append(" z2")
                            .append(" ON z2.").append(zoneID).append("=").append("zl.").append(zoneTwoID)
                            .append(" WHERE z.").append(country).append("=").append(countryValue).append(" AND z.").append(zonetype).append("=").append(ztValue)
                            .append(" AND z2.").append(country).append("=").append(countryValue).append(" AND z2.").append(zonetype).append("=").append(containerZTValue)
                            .append(" GROUP BY z.").append(code).append(" HAVING COUNT(*) > 1");

                    sqlList.add(new SQLCheck(sb1.toString(), "There are zones contained by multiple parent zones in the hierarchy as defined by the granularity for country=" + country + " and zonetype=" + zt + " and container zone type=" + containerZT, false, null, null, Zone.TYPE.get(), null));

                    //gets linked
                    StringBuffer sb2 = new StringBuffer(256);
                    // The same query with the link sides swapped, so a parent link stored in
                    // either direction is caught.
                    sb2.append("SELECT z.").append(code)
                            .append(" FROM ").append(zoneTable).append(" z")
                            .append(" JOIN ").append(zoneLinkTable).append(" zl")
                            .append(" ON z.").append(zoneID).append("=").append("zl.").append(zoneTwoID)
                            .append(" JOIN ").append(zoneTable).append(" z2")
                            .append(" ON z2.").append(zoneID).append("=").append("zl.").append(zoneOneID)
                            .append(" WHERE z.").append(country).append("=").append(countryValue).append(" AND z.").append(zonetype).append("=").append(ztValue)
                            .append(" AND z2.").append(country).append("=").append(countryValue).append(" AND z2.").append(zonetype).append("=").append(containerZTValue)
                            .append(" GROUP BY z.").append(code).append(" HAVING COUNT(*) > 1");

                    sqlList.add(new SQLCheck(sb2.toString(), "There are zones contained by multiple parent zones in the hierarchy as defined by the granularity for country=" + country + " and zonetype=" + zt + " and container zone type=" + containerZT, false, null, null, Zone.TYPE.get(), null));
                }
            }
        }
        return sqlList;
    }
}
