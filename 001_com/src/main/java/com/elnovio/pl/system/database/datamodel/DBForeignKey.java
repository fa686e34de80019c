package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.checker.NoMatchConsistencyCheck;
import com.elnovio.pl.system.typelist.tl.ConsistencyCheckType;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.List;

/**
 * A DBForeignKey object represents a foreign key constraint in a DBTable object.
 */
public class DBForeignKey {
  private AbstractDBTable _table;
  private SourceColumn _referencingColumn;
  private DBPrimaryKey _primaryKey;

  /**
   * Constructs a DBForeignKey object with the given arguments.
   *
   * @param table            The table to which this DBForeignKey object belongs.
   * @param referencingColumn The column in the table to which this DBForeignKey
   *                         object belongs.
   * @param primaryKey       The referenced DBPrimaryKey object.
   */
  DBForeignKey(AbstractDBTable table, SourceColumn referencingColumn, DBPrimaryKey primaryKey) {
    _table = table;
    _referencingColumn = referencingColumn;
    _primaryKey = primaryKey;
    // Constructing the key registers it with the referenced primary key. That key copies its list
    // into an array only once, in notifyFullGraphBuilt, so keys created after that call are not in
    // the array.
    _primaryKey.addReferencingFK(this);
  }

  /**
   * Returns the table to which this DBForeignKey object belongs.
   *
   * @return The table to which this DBForeignKey object belongs.
   */
  public AbstractDBTable getTable() {
    return _table;
  }

  /**
   * Returns the column in the table to which this DBForeignKey object belongs.
   *
   * @return The column in the table to which this DBForeignKey object belongs.
   */
  public SourceColumn getReferencingColumn() {
    return _referencingColumn;
  }

  /**
   * Returns the referenced DBPrimaryKey object.
   *
   * @return The referenced DBPrimaryKey object.
   */
  public DBPrimaryKey getPrimaryKey() {
    return _primaryKey;
  }

  /**
   * Adds FK consistency checks to a list.
   * For databases without foreign key constraints, two checks are added:
   * <ol>
   * <li>A partial foreign key check in which non-NULL FK key values must map to a PK key value.
   * <li>A subtype consistency check for a subtyped parent entity.
   * </ol>
   * For databases that enforce foreign key constraints, only the subtype consistency check is added.
   *
   * @param list The list of checks.
   */
  public void addFKConsistencyCheck(ConsistencyCheckList list) {
    // When the database creates real foreign key constraints, it already rejects orphan
    // references, so only the subtype check is added.
    boolean riEnforced = DatabaseDependencies.getDatabase().createForeignKeyConstraints();

    StringBuffer sqlSB = new StringBuffer();

    if (!riEnforced) {
      // Counts rows whose non-null reference has no matching primary key row. NULL references are
      // excluded on purpose.
      sqlSB.append("SELECT COUNT(*) FROM ").append(_table.getName()).append(" fktable WHERE ").append(_referencingColumn.getName()).append(" IS NOT NULL AND NOT EXISTS (SELECT * FROM ").append(_primaryKey.getTable().getName()).append(" pktable WHERE fktable.").append(_referencingColumn.getName()).append(" = pktable.").append(_primaryKey.getKeyColumn().getName()).append(")");

      list.add(new NoMatchConsistencyCheck(sqlSB.toString(), ConsistencyCheckType.TC_FKCHECK.get().getDescription(), _table, ConsistencyCheckType.TC_FKCHECK.get(), null));
    }

    // Add subtype consistency check.
    IEntityType foreignEntity = _referencingColumn.getForeignEntity();
    // A foreign entity with no supertype gets no subtype check.
    if (foreignEntity.getSupertype() == null) {
      return;
    }

    sqlSB = new StringBuffer();
    // Counts references to an existing row whose "pktable.subtype" value is neither the foreign
    // entity nor one of its subtypes. The primary key table needs a column named subtype.
    sqlSB.append("SELECT COUNT(*) FROM ").append(_table.getName()).append(" fktable WHERE ").append(_referencingColumn.getName()).append(" IS NOT NULL AND EXISTS (SELECT * FROM ").append(_primaryKey.getTable().getName()).append(" pktable WHERE fktable.").append(_referencingColumn.getName()).append(" = pktable.").append(_primaryKey.getKeyColumn().getName()).append(" AND ").append(getNotInSubtypeSQL(_referencingColumn.getForeignEntity(), "pktable.subtype")).append(")");

    list.add(new NoMatchConsistencyCheck(sqlSB.toString(), ConsistencyCheckType.TC_FKSUBTYPECHECK.get().getDescription(), _table, ConsistencyCheckType.TC_FKSUBTYPECHECK.get(), null));
  }

  /**
   * Abstract types are included here, unlike DBContainedSubTable. The type itself is added last,
   * so two subtypes with IDs 3 and 5 plus the type with ID 9 give "col NOT IN ( 3, 5, 9 )". A type
   * with no subtypes uses "<>".
   */
  private String getNotInSubtypeSQL(IEntityType type, String subtypeColumnName) {
    List allValidTypes = new ArrayList(type.getAllSubtypes());
    allValidTypes.add(type);

    if (allValidTypes.size() == 1) {
      SubtypeKey subtypeKey = SubtypeKey.getSubtypeKeyForSubType(type);
      Integer subTypeValue = DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(subtypeKey);
      return subtypeColumnName + " <> " + subTypeValue;
    }

    String subTypePred = subtypeColumnName + " NOT IN ( ";
    for (int i = 0; i < allValidTypes.size(); i++) {
      SubtypeKey subtypeKey = SubtypeKey.getSubtypeKeyForSubType((IEntityType) allValidTypes.get(i));
      Integer subTypeValue = DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(subtypeKey);
      subTypePred += subTypeValue;
      if (i < allValidTypes.size() - 1) {
        subTypePred += ", ";
      }
    }
    subTypePred += " )";
    return subTypePred;
  }

}
