/*
 * Checks, before an upgrade, whether a table's country column can become a Country typelist
 * column. If the table exists and its catalog layout is not upgrade compatible with the data model
 * table, it counts the rows whose value is not one of the Country typecodes. A nonzero count
 * becomes one problem message, added to the upgrader context, holding the count and a SELECT ID
 * query for those rows. The table name is resolved once in the constructor, while the list of
 * codes is rebuilt on every check.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.schema.AbstractVersionCheck;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.typelist.tl.Country;

import gw.entity.IEntityType;

import java.util.List;

/**
 * Version check that reports rows whose country column holds a value that is not a Country typecode.
 */
public class CountryToTypecodeVersionCheck extends AbstractVersionCheck {
    private String _tableName;
    private String _columnName;
    private IEntityType _eit;

    /**
     * Constructs a version check that references a column of a table
     *
     * @param schemaMajorVersion             passed to the superclass
     * @param platformDataModelSchemaVersion passed to the superclass
     * @param dataModelSchemaVersion         passed to the superclass
     * @param eit                            entity type of the table to check
     * @param columnName                     column holding the country values
     */
    public CountryToTypecodeVersionCheck(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, IEntityType eit, String columnName) {
        super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
        _eit = eit;
        _tableName = getTableName(eit);
        _columnName = columnName;
    }

    @Override
    public boolean shouldExecute(Upgrader upgrader, SchemaVersion oldVersion, SchemaVersion upgradingToVersion) {
        return super.shouldExecute(upgrader, oldVersion, upgradingToVersion);
    }

    protected boolean isTableUpgradeCompatible(IEntityType eit) {
        DBTable dbTable = getDatabase().getDataModel().getDBTable(eit);
        // The catalog layout is looked up by table name. A null result means no layout was found,
        // and the table is then treated as not compatible.
        TableSchema tmd = getDatabase().getDBCatalogSupport().buildTableSchema(getTableName(eit));

        if (tmd == null) {
            return false;
        } else {
            return tmd.isUpgradeCompatibleWithTable(dbTable);
        }
    }

    @Override
    public void verifyUpgradibilityCore(Upgrader upgrader) {
        Database db = getDatabase();

        StringBuffer problemSB = new StringBuffer();

        // tableExists is tested first, so the catalog is only asked about a table that is present.
        // When the table is missing or already compatible, no query runs and nothing is reported.
        if (tableExists(_tableName) && !isTableUpgradeCompatible(_eit)) {
            String countryCodesInClause = "(" + makeCountryCodesInClause() + ")";
            // With codes US and CA this gives WHERE <column> NOT IN ('US', 'CA'). Under SQL rules
            // a NULL value never satisfies NOT IN, so rows with a NULL country are not counted.
            String whereClause = " WHERE " + _columnName + " NOT IN " + countryCodesInClause;
            String sql = "SELECT COUNT(*) FROM " + _tableName + whereClause;
            Integer results = db.selectInteger(sql);
            if (results > 0) {
                // The same where clause is reused, so the reported query lists exactly the rows
                // that were counted.
                sql = "SELECT ID FROM " + _tableName + whereClause;

                problemSB.append("Cannot convert " + _tableName + "." + _columnName)
                    .append(" to use the Country typelist, because no typecode exists for the entry in ")
                    .append(results).append(" row(s). Please change the Country field in the violating rows to be a valid typecode.")
                    .append(" The SQL query to find the rows in question is:\n\t")
                    .append(sql).append("\n");
            }
        }

        // At most one problem is added per check, and only when the count was above zero.
        if (problemSB.length() > 0) {
            upgrader.getUpgraderContext().addVersionCheckProblem(problemSB.toString());
        }

    }

    private String makeCountryCodesInClause() {
        StringBuffer sb = new StringBuffer();
        List allCountries = Country.getAllTypeKeys();
        for (int i = 0; i < allCountries.size(); i++) {
            Country allCountry = (Country) allCountries.get(i);
            // The first code gets no leading separator, and each later one is preceded by a comma
            // and space.
            if (i != 0) {
                sb.append(", ");
            }
            // Each code is wrapped in single quotes so it compares as a string literal in the IN
            // list.
            sb.append("'").append(allCountry.getCode()).append("'");
        }
        return sb.toString();
    }
}
