package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.datamodel.DBForeignKey;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.security.RolePrivilege;
import typekey.SQLStatementType;
import com.elnovio.util.Assert;

/**
 * This version trigger removes duplicates from the RolePrivilege table of the format:
 * <pre>
 * | id | roleid | permission
 * ---------------------------
 * |  1 |      1 |        21
 * |  2 |      1 |        21
 * |  3 |      1 |        21
 * |  4 |      2 |        21
 * |  5 |      2 |        21
 * |  6 |      3 |        22
 * </pre>
 *
 * It deletes the rows that the following query selects:
 * <pre>
 * SELECT * from RolePrivilege o
 * WHERE o.ID <> (SELECT min(i.ID) FROM RolePrivilege i WHERE i.RoleID = o.RoleID AND i.Permission = o.Permission)
 * ORDER BY o.ID ASC
 *
 * | id | roleid | permission
 * ---------------------------
 * |  2 |      1 |        21
 * |  3 |      1 |        21
 * |  5 |      2 |        21
 * </pre>
 *
 * The effect is that in any group of duplicates, the row with the lowest ID remains.
 */
public class EliminateDuplicatesInPrivilegeTableVersionTrigger extends AbstractDMLVersionTrigger {
  public EliminateDuplicatesInPrivilegeTableVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
  }

  protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
    final DBTable dbTable = getDBTable(RolePrivilege.TYPE.get());
    final DBPrimaryKey primaryKey = dbTable.getPrimaryKey();

    final DBForeignKey referencingFKs[] = primaryKey.getReferencingFKs();
    // A null message passes the check. Deleting rows is only done when no foreign key references
    // RolePrivilege, so no row can point at a deleted ID.
    Assert.check(referencingFKs.length == 0 ? null : "Unexpected referencing FKs for RolePrivilege table");

    StringBuffer sb = new StringBuffer();

    String tableName = getTableName(RolePrivilege.TYPE.get());
    sb.append("DELETE FROM ").append(tableName);
    // Deletes every row whose ID is not the minimum of its (RoleID, Permission) group. For IDs 1,
    // 2, 3 with role 1 and permission 21, rows 2 and 3 go. A group of one keeps its only row.
    sb.append(" WHERE ID <> ");
    sb.append("(SELECT MIN(ID) FROM ").append(tableName).append(" p2 ");
    sb.append("WHERE ").append(getQualifiedName(tableName, getColumnName(RolePrivilege.ROLE_PROP.get()))).append(" = ").append(getColumnName(RolePrivilege.ROLE_PROP.get())).append(" AND ");
    sb.append(getQualifiedName(tableName, getColumnName(RolePrivilege.PERMISSION_PROP.get()))).append(" = ").append(getColumnName(RolePrivilege.PERMISSION_PROP.get()));
    sb.append(")");

    // One DELETE statement covers the whole table.
    return new WrappedSQLStatement[] { new WrappedSQLStatement(sb.toString(), getDescription(), SQLStatementType.TC_DELETE, tableName) };
  }

  public String getDescription() {
    return "Eliminate duplicates of (RoleID, Permission) from RolePrivilege table.";
  }

}
