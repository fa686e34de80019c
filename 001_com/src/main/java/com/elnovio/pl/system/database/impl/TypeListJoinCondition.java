/*
 * Describes one join from a typelist table alias to the typekey column of a query table object,
 * and renders that join as SQL. The column metadata is looked up from the typekey property on
 * every call through DatabaseDependencies. Replacing the property with setTypeKeyData therefore
 * changes both the outer-join decision and the rendered condition.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;

import gw.entity.ITypekeyPropertyInfo;

/**
 *  Holds information about typelist join condition  
 */
public class TypeListJoinCondition {
    private ITypekeyPropertyInfo _typeKeyData;
    private TableAlias _tableAlias;
    private TableObjectImpl _to;
    
    public TypeListJoinCondition(TableObjectImpl to, ITypekeyPropertyInfo typeKeyData, TableAlias tableAlias)
    {
      _typeKeyData = typeKeyData;
      _tableAlias = tableAlias;
      _to = to;
    }

    public ITypekeyPropertyInfo getTypeKeyData() 
    {
        return _typeKeyData;
    }
    
    public void setTypeKeyData(ITypekeyPropInfoInternal typeKeyData) 
    {
        _typeKeyData = typeKeyData;
    }
    
    public TableAlias getTableAlias()
    {
      return _tableAlias;
    }

    public boolean isOuterJoin()
    {
      // A typekey column that allows nulls makes this an outer join.
      return DatabaseDependencies.getTableMetadataFactory().getColumn(_typeKeyData).isNullOK();
    }
    
    public void appendJoinCondition(StringBuffer sb)
    {
      final DBColumnMetadata column = DatabaseDependencies.getTableMetadataFactory().getColumn(_typeKeyData);
      _tableAlias.appendAliasName(sb);
      // For a table alias tl1 this writes tl1, then .<Keyable.ID_DYNPROP>=, then the typekey
      // column qualified through the table object.
      sb.append('.').append(Keyable.ID_DYNPROP).append('=');
      column.appendFullyQualifiedColumn(_to, sb);
    }
}
