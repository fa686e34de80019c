/*
 * Models a foreign key on one column that points at a DBPrimaryKey, and builds SQL consistency
 * checks for it. Construction registers the key in its primary key's referencing list.
 * addFKConsistencyCheck adds a missing-reference check when the database creates no FK
 * constraints. It adds a subtype check when the foreign entity has a supertype. Both checks take
 * their SQL from getFKConsistencyCheckSQL, and the subtype variant appends the predicate built by
 * getNotInSubtypeSQL.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.typelist.SubtypeKeyUtil;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.checker.NoMatchConsistencyCheck;

import gw.entity.IEntityType;
import gw.entity.TypeKey;

import java.util.ArrayList;
import java.util.List;

import typekey.ConsistencyCheckType;

/**
 * Represents the database foreign key constraint on a single column.
 */
public class DBForeignKey {

  private AbstractDBTable _table;
  private SourceColumn _referencingColumn;
  private DBPrimaryKey _primaryKey;

  DBForeignKey(AbstractDBTable table, SourceColumn referencingColumn, DBPrimaryKey primaryKey) {
    _table = table;
    _referencingColumn = referencingColumn;
    _primaryKey = primaryKey;
    // Registering here lets the primary key list every foreign key aimed at it, so foreign keys
    // must be built before that key's notifyFullGraphBuilt copies its list.
    _primaryKey.addReferencingFK(this);
  }

  public AbstractDBTable getTable() {
    return _table;
  }

  public SourceColumn getReferencingColumn() {
    return _referencingColumn;
  }

  public DBPrimaryKey getPrimaryKey() {
    return _primaryKey;
  }

  /*
   * Create the consistency checks for this foreign key.
   */
  public void addFKConsistencyCheck(ConsistencyCheckList list) {
    boolean riEnforced = DatabaseDependencies.getDatabase().createForeignKeyConstraints();
    // When the database enforces FK constraints, orphaned references can't be stored, so only the
    // subtype check may be added.
    if (!riEnforced) {
      list.add(new NoMatchConsistencyCheck(
            getFKConsistencyCheckSQL(false).toString(),
            ConsistencyCheckType.TC_FKCHECK.get().getDescription(),
            _table,
            ConsistencyCheckType.TC_FKCHECK.get(),
            null));
    }

    // Skip subtype check if the foreign entity has no supertype; no referenced row can be of a wrong subtype.
    if(_referencingColumn.getForeignEntity().getSupertype_Entity() == null) {
      return;
    }

    list.add(new NoMatchConsistencyCheck(
            getFKConsistencyCheckSQL(true).toString(),
            ConsistencyCheckType.TC_FKSUBTYPECHECK.get().getDescription(),
            _table,
            ConsistencyCheckType.TC_FKSUBTYPECHECK.get(),
            null));
  }
  
  /**
   * The plain variant counts non-null referencing rows with no matching referenced row. The
   * subtype variant drops NOT and counts rows whose match has a disallowed subtype. A consistent
   * table yields zero either way.
   */
  private StringBuffer getFKConsistencyCheckSQL(boolean isSubtypeCheck) {
    StringBuffer sqlSB = new StringBuffer();
    sqlSB.append("SELECT COUNT(*) FROM ").append(_table.getName()).append(" fktable WHERE ")
      .append(_referencingColumn.getName()).append(" IS NOT NULL AND ");
    if(!isSubtypeCheck) {
      sqlSB.append("NOT ");
    }
    sqlSB.append("EXISTS (SELECT * FROM ").append(_primaryKey.getTable().getName()).append(" pktable")
      .append(" WHERE fktable.").append(_referencingColumn.getName()).append(" = pktable.");

    // Account for eff dated table reference
    if(_referencingColumn.isEffDatedForeignKey()) {
      // Effective-dated references match on FixedID plus an equal BranchID instead of on the
      // primary key column.
      sqlSB.append("FixedID").append(" AND fktable.").append("BranchID").
        append(" = pktable.").append("BranchID");
    } else {
      sqlSB.append(_primaryKey.getKeyColumn().getName());
    }

    // Match only referenced rows whose subtype lies outside the foreign entity's hierarchy.
    if(isSubtypeCheck) {
      sqlSB.append(" AND ").append(getNotInSubtypeSQL(_referencingColumn.getForeignEntity(),"pktable.subtype"));
    }

    sqlSB.append(")");

    return sqlSB;
  }

  private String getNotInSubtypeSQL (IEntityType type, String subtypeColumnName) {
    // The allowed set is the foreign entity plus all its subtypes, so a size of one means there
    // are no subtypes and the shorter <> form suffices.
    List<IEntityType> allValidTypes = new ArrayList<IEntityType>(type.getAllSubtypes());
    allValidTypes.add(type);

    if(allValidTypes.size() == 1) {
      TypeKey subtypeKey = SubtypeKeyUtil.getSubtypeKeyForSubType(type);
      Integer subTypeValue = DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(subtypeKey);
      return subtypeColumnName + " <> " + subTypeValue;
    }

    String subTypePred = subtypeColumnName + " NOT IN ( ";

    // IDs 3, 7 and 9 give "pktable.subtype NOT IN ( 3, 7, 9 )", with a comma after every value but
    // the last.
    for(int i = 0; i < allValidTypes.size(); i++) {
      TypeKey subtypeKey = SubtypeKeyUtil.getSubtypeKeyForSubType(allValidTypes.get(i));
      Integer subTypeValue = DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(subtypeKey);
      subTypePred += subTypeValue;
      if(i < allValidTypes.size()-1) {
        subTypePred += ", ";
      }
    }

    subTypePred += " )";
    return subTypePred;
  }
}
