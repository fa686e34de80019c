/*
 * Describes one subtype whose rows live in a shared super table: which columns apply to it and how
 * to filter rows by subtype ID. The constructor reads the table's column metadata and keeps the
 * columns the predicate accepts for the subtype. It splits them into shared-subtype and
 * subtype-specific groups, then builds one combined array after the given supertype columns. The
 * SQL helpers turn the subtype and its concrete descendants into predicates on a subtype-ID
 * column, resolving each type's ID through the database type-key resolver.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.entity.type.predicate.AbstractEntityPredicate;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.predicate.RegularColumnsForTypePredicate;
import com.elnovio.pl.system.entity.Subtype;
import com.elnovio.util.Assert;

import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.functors.NotPredicate;
import org.apache.commons.collections.iterators.FilterIterator;

/**
 * A sub-table of a subtyped super table.
 */
public class DBContainedSubTable {
  private DBTable _superTable;
  private SourceColumn[] _subTableSpecificColumns;
  private SourceColumn[] _applicableColumns;
  private SourceColumn[] _sharedSubtypeColumns;
  private IEntityType _subTypeData;

  /**
   *
   * @param subTypeData The entity type of the subtype
   * @param superTypeColumns The non-subtyped columns of the super table
   */
  DBContainedSubTable(DBTable subTable, IEntityType subTypeData, SourceColumn[] superTypeColumns) {
    _superTable = subTable;
    _subTypeData = subTypeData;

    // Only columns accepted by RegularColumnsForTypePredicate for this subtype are visited, and
    // each is wrapped as a SourceColumn bound to the given table.
    Iterator it = new FilterIterator(subTable.getTableMetadata().getColumns().iterator(), new RegularColumnsForTypePredicate(subTypeData));
    List subTableColumns = new ArrayList();
    List sharedSubTypeColumns = new ArrayList();
    while (it.hasNext()) {
      DBColumnMetadata fieldData = (DBColumnMetadata) it.next();
      SourceColumn column = new SourceColumn(fieldData.getColumnName(), fieldData, subTable);

      // Shared subtype columns are kept apart so they can be placed after the subtype-specific
      // ones in the combined array.
      if (column.isSharedSubtypeColumn()) {
        sharedSubTypeColumns.add(column);
      } else {
        subTableColumns.add(column);
      }
    }

    _subTableSpecificColumns = (SourceColumn[]) subTableColumns.toArray(new SourceColumn[subTableColumns.size()]);
    _sharedSubtypeColumns = (SourceColumn[]) sharedSubTypeColumns.toArray(new SourceColumn[sharedSubTypeColumns.size()]);

    // The combined order is fixed: supertype columns, then specific, then shared. For example, 4
    // supertype, 2 specific and 1 shared column fill indices 0–3, 4–5 and 6, with base = 6.
    _applicableColumns = new SourceColumn[superTypeColumns.length + _subTableSpecificColumns.length + _sharedSubtypeColumns.length];
    for (int index = 0; index < superTypeColumns.length; index++) {
      _applicableColumns[index] = superTypeColumns[index];
    }

    for (int index = 0; index < _subTableSpecificColumns.length; index++) {
      _applicableColumns[superTypeColumns.length + index] = _subTableSpecificColumns[index];
    }

    int base = superTypeColumns.length + _subTableSpecificColumns.length;
    for (int index = 0; index < _sharedSubtypeColumns.length; index++) {
      _applicableColumns[base + index] = _sharedSubtypeColumns[index];
    }
  }

  /**
   * Returns the internal array itself, so a caller that writes into it changes this object's
   * column list.
   */
  public SourceColumn[] getApplicableSourceColumns() {
    return _applicableColumns;
  }

  public SourceColumn[] getSharedSubtypeColumns() {
    return _sharedSubtypeColumns;
  }

  /**
   * Names go into a HashSet, so a name appearing in more than one group is kept once and array
   * order is lost.
   */
  public Set getApplicableSourceColumnNameSet() {
    Set set = new HashSet();
    for (int ctr = 0; ctr < _applicableColumns.length; ctr++) {
      set.add(_applicableColumns[ctr].getName());
    }
    return set;
  }

  public SourceColumn[] getSubTableSpecificColumns() {
    return _subTableSpecificColumns;
  }

  public int getSubTableIdValue() {

    // The type key is looked up by the subtype's relative name in the typelist attached through
    // SUBTYPE_DYNPROP. Assert.check gets null when the key is found and the name as its message
    // otherwise.
    ITypeList typeList = Subtype.SUBTYPE_DYNPROP.get(_subTypeData).getTypeList();
    TypeKey subtypeKey = typeList.getTypeKey(_subTypeData.getRelativeName());

    Assert.check(subtypeKey != null ? null : _subTypeData.getRelativeName());
    // The resolved Integer is unboxed to int on return, so the resolver must return a value for
    // this key.
    Integer ret = DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(subtypeKey);

    return ret;
  }

  public boolean isSubTypeAbstract() {
    return _subTypeData.isAbstract();
  }

  public String getSubTypeName() {
    return _subTypeData.getRelativeName();
  }

  /**
   * Passes rows whose subtype column holds none of the concrete types' IDs. With IDs 3 and 7 and
   * the reference "t.subtype", it yields " t.subtype NOT IN (3, 7)". With only 3, it yields "
   * t.subtype <> 3". With no concrete types, every row passes.
   */
  public String getNotInSubtypeSQL(String subtypeColumnRef) {
    List subtypes = getConcreteSubtypes();
    String sql;

    if (subtypes.isEmpty()) {
      sql = " 1 = 1 ";  // all rows pass
    } else if (subtypes.size() == 1) {
      sql = " " + subtypeColumnRef + " <> " + getIntForSubtype((IEntityType)subtypes.get(0));
    } else {
      sql = " " + subtypeColumnRef + " NOT IN (";
      for (int i = 0; i < subtypes.size(); i++) {
        IEntityType subType = (IEntityType) subtypes.get(i);
        sql += getIntForSubtype(subType);
        if (i < subtypes.size() - 1) {
          sql += ", ";
        }
      }
      sql += ")";
    }
    return sql;
  }

  /**
   * Mirrors getNotInSubtypeSQL. IDs 3 and 7 yield " t.subtype IN (3, 7)", and an empty list yields
   * a predicate no row satisfies.
   */
  public String getInSubtypeSQL(String subtypeColumnRef) {
    List subtypes = getConcreteSubtypes();
    String sql;

    if (subtypes.isEmpty()) {
      sql = " 1 <> 1 ";  // no rows pass
    } else if (subtypes.size() == 1) {
      sql = " " + subtypeColumnRef + " = " + getIntForSubtype((IEntityType)subtypes.get(0));
    } else {
      sql = " " + subtypeColumnRef + " IN (";
      for (int i = 0; i < subtypes.size(); i++) {
        IEntityType subType = (IEntityType) subtypes.get(i);
        sql += getIntForSubtype(subType);
        if (i < subtypes.size() - 1) {
          sql += ", ";
        }
      }
      sql += ")";
    }
    return sql;
  }

  /**
   * Keeps the non-abstract types among all subtypes, then appends this type if it is concrete, so
   * its own ID comes last in the generated lists.
   */
  private List getConcreteSubtypes() {
    ArrayList result = new ArrayList();
    CollectionUtils.select(
        _subTypeData.getAllSubtypes(), NotPredicate.getInstance(AbstractEntityPredicate.INSTANCE), result);
    if (!_subTypeData.isAbstract()) {
      result.add(_subTypeData);
    }
    return result;
  }

  /**
   * Maps a type to its ID through its SubtypeKey rather than the typelist lookup used by
   * getSubTableIdValue.
   */
  private Integer getIntForSubtype(IEntityType subtype) {
    SubtypeKey key = SubtypeKey.getSubtypeKeyForSubType(subtype);
    return DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(key);
  }
}
