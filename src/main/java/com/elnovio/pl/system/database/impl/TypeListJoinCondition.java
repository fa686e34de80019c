/*
 * Describes the join from a table to the typelist table of one typekey property, used when sorting
 * by that typekey. Its alias is the owning table's alias, then "tl", then the alias number. The
 * join condition equates the typelist table's ID column with the typekey's column on the owning
 * table, and the join is outer when that column allows null. The typelist table name is resolved
 * once, from the typekey's feature type.
 */
package com.elnovio.pl.system.database.impl;

import com.google.common.collect.Lists;
import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.sql.BooleanExpression;
import com.elnovio.pl.system.database.sql.ColumnReference;
import com.elnovio.pl.system.database.sql.builder.FieldExpressions;
import com.elnovio.pl.system.database.sql.builder.Predicates;

import entity.KeyableBean;

import gw.entity.ITypeList;
import gw.entity.ITypekeyPropertyInfo;

import java.util.List;

public class TypeListJoinCondition
{
  private ITypekeyPropertyInfo _typeKeyData;
  private TableObjectImpl _to;
  private String _tableName;
  private int _aliasNumber;

  public TypeListJoinCondition( TableObjectImpl to, ITypekeyPropertyInfo typeKeyData, int aliasNumber)
  {
    _aliasNumber = aliasNumber;
    _typeKeyData = typeKeyData;
    _to = to;
    // Computed only here; setTypeKeyData leaves the table name unchanged.
    _tableName = SchemaConstants.getConstants().getTypeListTableName((ITypeList)_typeKeyData.getFeatureType());
  }

  public ITypekeyPropertyInfo getTypeKeyData()
  {
    return _typeKeyData;
  }

  public void setTypeKeyData(ITypekeyPropInfoInternal typeKeyData)
  {
    _typeKeyData = typeKeyData;
  }

  public TableObject getTable()
  {
    return _to;
  }

  public int getAliasNumber()
  {
    return _aliasNumber;
  }

  public boolean isOuterJoin()
  {
    // An outer join keeps rows whose typekey column is null, which an inner join would drop.
    return DatabaseDependencies.getTableMetadataFactory().getColumn(_typeKeyData).isNullOK();
  }

  public List<BooleanExpression> getJoinCondition()
  {
    DBColumnMetadata column = DatabaseDependencies.getTableMetadataFactory().getColumn(_typeKeyData);

    // Left side: the ID column under this join's alias; right side: the typekey column under the
    // owning table's alias.
    ColumnReference left = FieldExpressions.createColumnReferenceByName(getAlias(), KeyableBean.ID_DYNPROP.toString());
    ColumnReference right = FieldExpressions.createColumnReferenceByName(_to.getTableAliasStore().getAlias(), column.getColumnName());
    return Lists.newArrayList(new BooleanExpression[]{Predicates.createComparisonPredicate(left, Relop.EQ_RELOP, right)});
  }

  public String getAlias()
  {
    // For an owning table aliased t1 and alias number 2, this gives t1tl2.
    return _to.getAlias() + "tl" + _aliasNumber;
  }

  public String getTableAlias()
  {
    // Table name, a space, then the alias, as written in a FROM clause.
    return _tableName + " " + getAlias();
  }

  public String getTableName()
  {
    return _tableName;
  }

}
