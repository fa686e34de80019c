/*
 * Adds a new system permission to every role that already holds a given old permission, for each
 * old-to-new mapping registered through addPermMapping. isDMLNecessary queries role-privilege
 * counts to decide whether to run. getDMLStatements then builds one INSERT ... SELECT per mapping;
 * each copies the old permission's role rows under the new permission, with fresh IDs and public
 * IDs. The trigger runs after the upgrade. Mappings must be added before the upgrader asks for the
 * description, the check or the statements, since all three read the same map.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.security.RolePrivilege;
import com.elnovio.pl.system.security.tl.SystemPermissionType;
import typekey.SQLStatementType;

import gw.datatype.GWJdbcType;
import gw.entity.TypeKey;

import java.util.Iterator;
import java.util.Set;

import org.apache.commons.collections.map.LinkedMap;
import org.apache.commons.lang.StringUtils;

/**
 * Version trigger provides the ability to add a privilege to an existing role based on
 * the policy that a role with <oldPriv> should be added <newPriv> as well. This version
 * trigger can be configured with more than one policy.
 */
public class NewPermissionVersionTrigger extends AbstractDMLVersionTrigger{

  /**
   * Keyed by old permission, valued by new permission. LinkedMap keeps insertion order, so the
   * description and the statements follow the order mappings were added in. Adding the same old
   * permission twice replaces its earlier new permission.
   */
  private LinkedMap _permMappings;

  public NewPermissionVersionTrigger(
      int schemaMajorVersion,
      int platformDataModelSchemaVersion,
      int dataModelSchemaVersion) {
      super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
      _permMappings = new LinkedMap();
  }

  public void addPermMapping(SystemPermissionType oldPerm, SystemPermissionType newPerm) {
    _permMappings.put(oldPerm, newPerm);
  }

  /**
   * Lists each mapping as "(old -> new)" in insertion order. An empty map yields only the leading
   * sentence.
   */
  @Override
  public String getDescription() {
    StringBuffer desc = new StringBuffer();
    desc.append("Update roles by adding permission based on the following mappings: ");
    Set oldPerms = _permMappings.keySet();
    for (Iterator iterator = oldPerms.iterator(); iterator.hasNext();) {
      SystemPermissionType oldPerm = (SystemPermissionType) iterator.next();
      SystemPermissionType newPerm = (SystemPermissionType) _permMappings.get(oldPerm);
      desc.append("(").append(oldPerm.getCode()).append(" -> ").append(newPerm.getCode()).append(") ");
    }
    return desc.toString();
  }

  @Override
  protected ExecutionTime getExecuteTime() {
    return ExecutionTime.AFTER_UPGRADE;
  }

  /**
   * Returns true as soon as any mapping has at least one role with the old permission and none
   * with the new one. For example, 3 roles hold old and 0 hold new, so it returns true. If 3 hold
   * old and 1 holds new, that mapping is skipped. A null count, from an empty permission literal,
   * counts as zero for the new permission but never satisfies the old one.
   */
  @Override
  protected boolean isDMLNecessary(Upgrader upgrader, SQLInstrumentor sqlInstrumentor) {
    Set oldPerms = _permMappings.keySet();
    for (Iterator iterator = oldPerms.iterator(); iterator.hasNext();) {
      SystemPermissionType oldPerm = (SystemPermissionType) iterator.next();
      SystemPermissionType newPerm = (SystemPermissionType) _permMappings.get(oldPerm);

      //Check if we should add this policy
      //iff. there are some roles hold <oldPriv>
      //     and there are no roles hold <newPriv>
      Integer newCount = getRoleCountGrantedAPermission(newPerm);
      Integer oldCount = getRoleCountGrantedAPermission(oldPerm);
      if (oldCount != null && oldCount > 0) {
        if (newCount == null || newCount == 0) {
          return true;
        }
      }
    }
    return false;
  }

  private Integer getRoleCountGrantedAPermission(SystemPermissionType perm) {
    String permID = getSystemPermissionID(perm);
    // An empty SQL literal means there is no usable permission ID, so no count query is run.
    if (permID == null || StringUtils.isEmpty(permID)) return null;

    String SQL = "SELECT COUNT(*) FROM " +
      getTableName(RolePrivilege.TYPE.get()) +
      " WHERE " + getColumnName(RolePrivilege.PERMISSION_PROP.get()) + " = " + permID;

    return getDatabase().selectInteger(SQL);
  }

  /**
   * Build the insert statements, one per permission mapping.
   * @see AbstractDMLVersionTrigger#getDMLStatements(Upgrader)
   */
  @Override
  protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
    // Builds a statement for every mapping, including ones isDMLNecessary would skip. Repeat
    // inserts are avoided by the NOT IN clause in each statement, not here.
    Set oldPerms = _permMappings.keySet();
    WrappedSQLStatement[] statements = new WrappedSQLStatement[oldPerms.size()];
    int i = 0;
    for (Iterator iterator = oldPerms.iterator(); iterator.hasNext();) {
      SystemPermissionType oldPerm = (SystemPermissionType) iterator.next();
      SystemPermissionType newPerm = (SystemPermissionType) _permMappings.get(oldPerm);
      statements[i] = insertRolePrivilege(newPerm, oldPerm);
      i++;
    }
    return statements;
  }

  /**
   * The SELECT reads every privilege row that grants the old permission and keeps its role column.
   * For each of those rows it inserts a row with the new permission, a computed ID, a public ID
   * derived from that ID, and bean version 0.
   */
  private WrappedSQLStatement insertRolePrivilege(SystemPermissionType newPerm, SystemPermissionType oldPerm) {
    StringBuffer strBuf = new StringBuffer();
    String publicIDPrefix = getPublicIDPrefix();

    strBuf.append("INSERT INTO ").append(getTableName(RolePrivilege.TYPE.get())).append(" (");
    strBuf.append(getColumnName(RolePrivilege.ID_PROP.get())).append(", ");
    strBuf.append(getColumnName(RolePrivilege.PUBLICID_DYNPROP.get(RolePrivilege.TYPE.get()))).append(", ");
    strBuf.append(getColumnName(RolePrivilege.BEANVERSION_PROP.get())).append(", ");
    strBuf.append(getColumnName(RolePrivilege.ROLE_PROP.get())).append(", ");
    strBuf.append(getColumnName(RolePrivilege.PERMISSION_PROP.get())).append(" ) ");

    //Select the role that does not have <newPriv>
    strBuf.append("SELECT ");
    // The new ID is the table's current maximum ID plus a row number from the database support.
    // This gives rows inserted by one statement distinct IDs above the existing maximum.
    strBuf.append(getNewIDQueryString()).append(", ");
    // The public ID is the configured prefix joined to the same new-ID expression cast to a
    // string, so each public ID tracks its row's ID.
    strBuf.append(getDBSupport().getConcatenationSQL(
        getDatabase().getDBSupport().getSQLStringValue(publicIDPrefix, GWJdbcType.VARCHAR),
        getDBSupport().getCastIntExpressionToStringSQL(getNewIDQueryString()))).append(", ");
    strBuf.append("0").append(", ");
    strBuf.append(getColumnName(RolePrivilege.ROLE_PROP.get())).append(", ");
    strBuf.append(getSystemPermissionID(newPerm));

    strBuf.append(" FROM ").append(
        TableMetadata.getTableName(RolePrivilege.TYPE.get())).append(" WHERE ");

    strBuf.append(getColumnName(RolePrivilege.PERMISSION_PROP.get())).append(" = ");
    strBuf.append(getSystemPermissionID(oldPerm)).append(" AND ");

    strBuf.append(getColumnName(RolePrivilege.ROLE_PROP.get()));
    // Leaves out roles that already hold the new permission, so they get no duplicate privilege
    // row and a second run inserts nothing for them.
    strBuf.append(" NOT IN ( SELECT ").append(
        getColumnName(RolePrivilege.ROLE_PROP.get())).append(
        " FROM ").append(TableMetadata.getTableName(RolePrivilege.TYPE.get()));
    strBuf.append(" WHERE ");
    strBuf.append(getColumnName(RolePrivilege.PERMISSION_PROP.get())).append(" = ");
    strBuf.append(getSystemPermissionID(newPerm)).append(")");

    return new WrappedSQLStatement(strBuf.toString(), "Add privilege \"" + newPerm.getCode() +
        "\" for the all role that has privilege \"" + oldPerm.getCode() + "\".",
        SQLStatementType.TC_INSERT, getTableName(RolePrivilege.TYPE.get()));
  }

  /*
   * Compute the new PK ID
   */
  private String getNewIDQueryString() {
    // The maximum is taken over the whole role-privilege table inside the statement, so each
    // statement sees IDs added by earlier statements in the same run.
    StringBuffer sql = new StringBuffer();
    sql.append("(SELECT MAX(").append(RolePrivilege.ID_DYNPROP.getColumnName()).append(")").
        append(" FROM ").append(TableMetadata.getTableName(RolePrivilege.TYPE.get())).
        append(") + ").append(getDBSupport().getRowNumFunction(
        getColumnName(RolePrivilege.ROLE_PROP.get())));
    return sql.toString();
  }

  /**
   * Renders the permission typekey as the SQL literal the typekey persistent datatype would store,
   * for direct use in comparisons and inserts.
   */
  private String getSystemPermissionID(TypeKey permName) {

    String permID = PLDataTypes.typekey().asPersistentDataType().toSqlLiteral(permName);
    return permID;
  }
}
