/*
 * Removes the role privilege rows that grant one system permission type, identified by its
 * typecode, as a data change during upgrade. getDMLStatements wraps a single DELETE whose WHERE
 * clause resolves the permission id through a subquery on the application's permission typelist
 * table.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.security.RolePrivilege;
import typekey.SQLStatementType;

public class DropPermissionVersionTrigger extends AbstractDMLVersionTrigger {
    /**
     * Prepended directly to tl_systempermissiontype to form the typelist table name used in the
     * subquery.
     */
    private final String _appCode;
    private final String _permissionToDelete;

    public DropPermissionVersionTrigger(int schemaMajorVersion,
                                        int platformDataModelSchemaVersion,
                                        int dataModelSchemaVersion,
                                        String appCode,
                                        String permissionToDelete) {
        super(schemaMajorVersion,
                platformDataModelSchemaVersion,
                dataModelSchemaVersion);
        _appCode = appCode;
        _permissionToDelete = permissionToDelete;
    }

    @Override
    protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
        return new WrappedSQLStatement[]{
                new WrappedSQLStatement(
                        createUpdateSQL(),
                        "Deletes from " + getTableName(RolePrivilege.TYPE.get()) + " rows with Permission " + _permissionToDelete,
                        SQLStatementType.TC_DELETE,
                        getTableName(RolePrivilege.TYPE.get()))
        };
    }

    /**
     * Builds a DELETE. With typecode X, the subquery selects the id whose TYPECODE is 'X'. When no
     * such row exists, the comparison matches nothing and no privilege rows are deleted.
     */
    private String createUpdateSQL() {
        return new StringBuilder()
                .append("DELETE FROM ")
                .append(getTableName(RolePrivilege.TYPE.get()))
                .append(" WHERE ")
                .append(getColumnName(RolePrivilege.PERMISSION_PROP.get()))
                .append(" = ")
                .append(" (SELECT id ")
                .append(  "  FROM ")
                .append(_appCode).append("tl_systempermissiontype")
                .append(" AS key1 ")
                .append(  "  WHERE (TYPECODE = '")
                .append(_permissionToDelete)
                .append("')) ")
                .toString();
    }

    @Override
    public String getDescription() {
        // Fixed text; the specific permission appears only in the description carried by the
        // generated statement.
        return "Deletes a systempermissiontype";
    }
}
