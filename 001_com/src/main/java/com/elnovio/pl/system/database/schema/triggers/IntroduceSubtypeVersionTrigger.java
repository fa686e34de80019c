/*
 * Extends the add-column trigger so that the column it adds is the one named by the subtype
 * property of the given entity type. It then supplies a single DML statement that stamps every
 * existing row of the table with that subtype's type key ID.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.entity.Subtype;

import gw.entity.IEntityType;

/**
 * Adds the subtype column for a table and sets the value on all existing
 * rows to the given subtype.
 */
public class IntroduceSubtypeVersionTrigger extends BaseAddColumnVersionTrigger {
  protected final IEntityType _subtype;

  public IntroduceSubtypeVersionTrigger(
      int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion,
      IEntityType subtype) {
    super(
        schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion,
        Subtype.SUBTYPE_DYNPROP.get(subtype));
    _subtype = subtype;
    setApplicableToPlatform(true);
  }

  @Override
  public String getDescription() {
    return "Updates " + _tableName
        + ", moving all existing entries to subtype " + _subtype.getRelativeName();
  }
  @Override
  protected String[] getDMLStatementStrings(Upgrader upgrader) {
    // Resolves the subtype's type key to its numeric ID at upgrade time, so the literal written
    // into the SQL matches the database's typekey table.
    Integer subtypeTK = DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(_subtype.getSubtypeTypeKey());
    StringBuffer subtypeSQL = new StringBuffer(256);
    subtypeSQL.append("UPDATE ").append(_tableName).append(' ');
    // No WHERE clause is added, so every row in the table, whatever its current value, gets the
    // same subtype ID.
    subtypeSQL.append("SET ").append(_columnName).append(" = ").append(subtypeTK.intValue()).append(' ');
    return new String[] { subtypeSQL.toString() };
  }
}
