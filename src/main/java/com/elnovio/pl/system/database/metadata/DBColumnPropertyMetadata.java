/*
 * Implements column metadata for a column backed by entity field definitions, keeping one
 * PropertyHolder per entity whose field maps to this column. The constructor records the first
 * holder, which getPrimaryProperty treats as primary and from which the data type, importability
 * and extension flags are read. addDBColumn appends further holders when a supertype and subtype
 * share the column name. The property list and the owner type array are both derived from the
 * holders lazily, and the owner array is rebuilt after each added holder.
 */
package com.elnovio.pl.system.database.metadata;

import com.elnovio.commons.metadata.DenormColumnType;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.IFieldNode;
import com.elnovio.pl.system.database.impl.TableAliasStore;

import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.util.concurrent.LockingLazyVar;

import java.util.ArrayList;
import java.util.List;

public abstract class DBColumnPropertyMetadata extends DBColumnMetadata
{
  private String _entityType;
  private String _fieldName;
  private transient IFieldNode _fieldData;
  private transient TableMetadata _table;
  private List<PropertyHolder> _properties;
  /**
   * Built once, on the first get, from whatever holders exist at that moment; each entry is the
   * resolved property for one holder, in holder order.
   */
  private LockingLazyVar<List<IEntityPropertyInfo>> _cachedProperties = new LockingLazyVar<List<IEntityPropertyInfo>>() {
    protected List<IEntityPropertyInfo> init() {
      List<IEntityPropertyInfo> ret = new ArrayList<IEntityPropertyInfo>();
      for (PropertyHolder property : _properties) {
        ret.add(property.getProperty());
      }
      return ret;
    }
  };
  
  /**
   * Cached owner types, one per holder in holder order; null means the array must be rebuilt,
   * which addDBColumn forces after adding a holder.
   */
  transient volatile IEntityType[] _ownerType = null;
  private IDataType _dataType;

  public DBColumnPropertyMetadata(TableMetadata table, EntityNodeBase entity, IFieldNode fieldNode){
    _properties = new ArrayList<PropertyHolder>();
    _entityType = table.getType().getRelativeName();
    _fieldName = fieldNode.getName();
    _fieldData = fieldNode;
    _table = table;
    _properties.add(new PropertyHolder(entity, fieldNode));
    
  }

  protected IFieldNode getFieldData()
  {
    return _fieldData;
  }

  void addDBColumn(EntityNodeBase entityNode, FieldNodeBase fieldNode)
  {
    for(PropertyHolder property: _properties)
    {
      // Every existing holder must map to the same column name as the new field, so a mismatch
      // with any of them throws before the new holder is added.
      if (!property.getField().getColumnName().equals(fieldNode.getColumnName())) {
            throw new IllegalStateException("All shared subtype columns must have same column name");
      }
    }

    _properties.add(new PropertyHolder(entityNode,fieldNode));
    _ownerType = null;
  }

  public DenormColumnType getDenormColumnType()
  {
    return _fieldData.getDenormColumnType();
  }

  public String getSourceObjectColumnName()
  {
    IFieldNode sourceObjectField = _fieldData.getSourceObjectField();
    return sourceObjectField == null ? null : sourceObjectField.getColumnName();
  }

  public String getSourceColumnName()
  {
    IFieldNode sourceField = _fieldData.getSourceField();
    return sourceField == null ? null : sourceField.getColumnName();
  }

  public String getColumnName()
  {
	return _fieldData.getColumnName();
  }

  public TableMetadata getTable()
  {
    return _table;
  }

  public List<IEntityPropertyInfo> getPropertyInfos()
  {
    return _cachedProperties.get(); 
  }

  public IEntityPropertyInfo getPropertyInfo(IEntityType type) {
    // Make sure we search for the property with the correct supertype (ie most specific)
    for(IEntityType curr = type;curr != null;curr = curr.getSupertype_Entity()) {
      for(IEntityPropertyInfo info:_cachedProperties.get()) {
        IEntityType ownersIntrinsicType = info.getOwnersType_Entity();
        if (ownersIntrinsicType.equals(curr)) {
          return info;
        }
      }
    }
    return null;
  }

  public boolean isOnSubtype()
  {
    // Only the primary holder is checked; its type having a supertype means the column sits on a
    // subtype.
    return _properties.get(0).getType().getSupertype_Entity() != null;
  }

  public IEntityType[] getOwnersIntrinsicType()
  {
    // The volatile field lets readers skip the lock once the array is published, and the array is
    // filled locally and assigned only when complete.
    if (_ownerType == null)
    {
      synchronized(this)
      {
        IEntityType[] ownerType = new IEntityType[_properties.size()];
        int i = 0;
        for(PropertyHolder property: _properties)
        {
          ownerType[i++] = property.getType();
        }
        _ownerType = ownerType;
      }
    }
    return _ownerType;
  }

  public void appendFullyQualifiedColumn(TableAliasStore tableAliasStore, StringBuilder sb)
  {
    sb.append(tableAliasStore.getAlias()).append(".").append(getColumnName());
  }

  public IDataType getDataType()
  {
    if (_dataType == null)
    {
      _dataType = DataTypes.get(getPrimaryProperty().getProperty());
    }
    return _dataType;
  }

  public boolean isSharedSubtypeColumn()
  {
   // True once addDBColumn has added a second holder.
   return _properties.size() > 1;
  }

  public String toString()
  {
    return getTable().getTableName() + "." + getColumnName();
  }
  public boolean isImportable()   {
    return getPrimaryProperty().getField().isLoadable();
  }
  public boolean isLoadbleByCallback()
  {
    return getPrimaryProperty().getField().isLoadedByCallback();

  }

  /**
   * Returns true for columns which are customer extensions.
   *
   * @return true for extended columns, false otherwise
   */
  public boolean isExtension(){
    return getPrimaryProperty().getField().isCustomerExtension();
  }

  /**
   * Returns true if an initial value is allowed for this column during upgrade.
   *
   * @return true if allowInitialValueForUpgrade is true, false otherwise
   */
  public boolean allowInitialValueForUpgrade(){
    return false;
  }

  public PropertyHolder getPrimaryProperty()
  {
    return _properties.get(0);
  }
}
