/*
 * Builds one DELETE that removes RolePrivilege rows whose permission column points at
 * SystemPermissionType rows with any of the given typecodes. It follows the same subquery pattern
 * as the batch-process trigger, but targets a single table and skips the existence check, so
 * exactly one statement is returned. getDescription walks the same code set, so the SQL and its
 * label agree on code order.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.security.RolePrivilege;
import com.elnovio.pl.system.security.tl.SystemPermissionType;
import typekey.SQLStatementType;

import java.util.Iterator;
import java.util.Set;

public class DeleteReferencesToSystemPermissionTypeKeyValuesVersionTrigger extends AbstractDMLVersionTrigger {
  private Set<String> _typeKeyCodes;

  public DeleteReferencesToSystemPermissionTypeKeyValuesVersionTrigger(int schemaMajorVersion,
                                                                   int platformDataModelSchemaVersion, 
                                                                   int dataModelSchemaVersion, 
                                                                   Set<String> typeKeyCodes) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    _typeKeyCodes = typeKeyCodes;
  }

  protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
    // Typelist table and typecode column names come from the data model, while the referencing
    // table and column come from RolePrivilege metadata.
    DBTypeListTable systemPermissionTypeList = getDatabase().getDataModel().getDBTypeListTable(SystemPermissionType.TYPE.get());
    String systemPermissionTypeTable = systemPermissionTypeList.getName();
    String typeCodeColumn = systemPermissionTypeList.getTypeCodeColumn().getName();
    // Unlike the batch-process variant, the referencing table is not checked with tableExists
    // here.
    String referencingTable = getTableName(RolePrivilege.TYPE.get());
    String referencingColumn = getColumnName(RolePrivilege.PERMISSION_PROP.get());
    StringBuffer sb = new StringBuffer();
    sb.append("DELETE FROM ");
    sb.append(referencingTable);
    sb.append(" WHERE ");
    sb.append(referencingColumn);
    sb.append(" IN (SELECT ID FROM ");
    sb.append(systemPermissionTypeTable);
    sb.append(" WHERE ");
    sb.append(typeCodeColumn);
    sb.append(" in (");
    // Codes are quoted as stored and joined with commas; a set holding only x produces in ('x').
    for (Iterator iter = _typeKeyCodes.iterator(); iter.hasNext();) {
      String code = (String)iter.next();
      sb.append("'").append(code).append("'");
      if (iter.hasNext())
        sb.append(", ");
    }
    // Closes the in list and then the subquery.
    sb.append("))");
    // Always a one-element array holding the delete, tagged with the role privilege table.
    return new WrappedSQLStatement[] {
      new WrappedSQLStatement(sb.toString(), getDescription(), SQLStatementType.TC_DELETE, referencingTable)
    };
  }

  /**
   * For codes {a, b} this yields "Delete references to the typekeys (a, b) from the typelist:
   * SystemPermissionType."
   */
  public String getDescription() {
    StringBuffer desc = new StringBuffer("Delete references to the typekeys (");
    for (Iterator iter = _typeKeyCodes.iterator(); iter.hasNext();) {
      String code = (String) iter.next();
      desc.append(code);
      if (iter.hasNext()) {
        desc.append(", ");
      }
    }
    desc.append(") from the typelist: SystemPermissionType.");
    return desc.toString();
  }

  @Override
  protected ExecutionTime getExecuteTime() {
    // Runs before schema inspection.
    return ExecutionTime.BEFORE_SCHEMA_INSPECTION;
  }
}
