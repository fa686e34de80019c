/*
 * Builds a single UPDATE that fills a null organization link column on the given entity's table.
 * It sets the column to the id of the organization whose master admin flag is true. The table and
 * column names come from the entity type and link property passed in, so one trigger class serves
 * any entity with such a link.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.domain.activity.ActivityPatternBase;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.system.database.SQLUtil;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

/**
 * Used to set a null organization to an organization id
 */
public class DecentralizedEntityOrganizationVersionTrigger extends AbstractDMLVersionTrigger {
    private IEntityType _type;
    private ILinkPropertyInfo _property;

    public DecentralizedEntityOrganizationVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, IEntityType type, ILinkPropertyInfo property) {
        super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
        _type = type;
        _property = property;
    }

    public String getDescription() {
        return "Ensure that Organization is non-null";
    }

    public static void getSQLGenerated() {
        // Builds a trigger for ActivityPatternBase with every version set to zero and prints the
        // first generated statement. The null upgrader passed here is not used by
        // getDMLStatements.
        DecentralizedEntityOrganizationVersionTrigger trig = new DecentralizedEntityOrganizationVersionTrigger(0, 0, 0, ActivityPatternBase.TYPE.get(), ActivityPatternBase.ORGANIZATION_PROP.get());
        WrappedSQLStatement[] test = trig.getDMLStatements(null);
        System.out.println(test[0].getSql());
    }

    protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
        String tableName = getTableName(_type);
        String columnName = getColumnName(_property);
        // The scalar subquery must return at most one row. With no master admin organization it
        // yields NULL, so the rows stay null; with more than one, the database rejects the
        // statement.
        String sql = "UPDATE " + tableName + " SET " + columnName + " = (SELECT "
            + getColumnName(OrganizationBase.ID_PROP.get())
            + " FROM " + getTableName(OrganizationBase.TYPE.get()) + " " +
            "WHERE " + getColumnName(OrganizationBase.MASTERADMIN_PROP.get()) + " = "
            + SQLUtil.getSQLStringValue(Boolean.TRUE) + ") "
            + " " + getWhereClause();
        return new WrappedSQLStatement[]{new WrappedSQLStatement(sql,
            getDescription(),
            SQLStatementType.TC_UPDATE,
            tableName)};
    }

    /**
     * Get the SQL where clause that will encapsulate all rows that the migration needs to look at
     *
     * @return the SQL where clause
     */
    private String getWhereClause() {
        String columnName = getColumnName(_property);
        // Only rows whose column is null are updated, so rows that already have an organization
        // keep it, and a rerun after all rows are filled changes nothing.
        return " WHERE " + columnName + " " + getDBSupport().getValueIsNullSQL();
    }
}
