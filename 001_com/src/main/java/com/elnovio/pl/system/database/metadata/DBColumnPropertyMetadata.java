/*
 * Implements the shared part of a column backed by one or more entity fields of the same name. The
 * constructor records the first field as the primary property, and addDBColumn appends more
 * holders. The column name, data type and the importable, extension and dependent flags all come
 * from that first field. Property infos and owner types are derived from the holder list on demand
 * and cached. The table type's relative name and the field name are kept as strings so readResolve
 * can look the column up again from table metadata.
 */
package com.elnovio.pl.system.database.metadata;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.IFieldNode;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.impl.EmptyProvider;
import com.elnovio.pl.system.database.impl.TableAliasProvider;

import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;
import gw.util.concurrent.LazyVar;

import java.util.ArrayList;
import java.util.List;

public abstract class DBColumnPropertyMetadata extends DBColumnMetadata {
  // These are Strings so we don't have to serialize the TableMetadata object.
  private String _entityType;
  private String _fieldName;

  private transient FieldNodeBase _fieldData;
  private transient TableMetadata _table;
  private List<PropertyHolder> _properties = new ArrayList<PropertyHolder>();
  /**
   * Built once on the first get, under the type system's global lock, by mapping each holder to
   * its property info in holder order.
   */
  private LazyVar<List<IEntityPropertyInfo>> _cachedProperties = new LazyVar<List<IEntityPropertyInfo>>(TypeSystem.getGlobalLock()) {
    protected List<IEntityPropertyInfo> init() {
      List ret = new ArrayList();
      for (PropertyHolder property : _properties) {
        ret.add(property.getProperty());
      }
      return (List) ret;
    }
  };
  /**
   * Volatile, so a thread that reads a non-null array also sees its filled contents. addDBColumn
   * resets it to null to force a rebuild on the next call.
   */
  transient volatile IEntityType[] _ownerType = null;
  private IDataType _dataType;

  public DBColumnPropertyMetadata(TableMetadata table, EntityNodeBase entity, FieldNodeBase fieldNode) {
    _entityType = table.getType().getRelativeName();
    _fieldName = fieldNode.getName();
    _fieldData = fieldNode;
    _table = table;
    _properties.add(new PropertyHolder(entity, fieldNode));

  }

  protected IFieldNode getFieldData() {
    return _fieldData;
  }

  void addDBColumn(EntityNodeBase entityNode, FieldNodeBase fieldNode) {
    for (PropertyHolder property : _properties) {
      // Every existing holder must carry the same field name as the new field. A mismatch throws
      // IllegalStateException before anything is added.
      if (!property.getField().getName().equals(fieldNode.getName())) {
        throw new IllegalStateException("All property must have same name");
      }
    }
    _properties.add(new PropertyHolder(entityNode, fieldNode));
    _ownerType = null;
  }

  public String getColumnName() {
    return _fieldData.getColumnName();
  }

  public TableMetadata getTable() {
    return _table;
  }

  public List<IEntityPropertyInfo> getPropertyInfos() {
    return _cachedProperties.get();
  }

  public IEntityPropertyInfo getPropertyInfo(IEntityType type) {
      // Walks from the given type up through its supertypes and returns the first property info
      // whose owner type is that exact type object. For example, with C extends B extends A and
      // the field owned by B, asking with C finds nothing at C and matches at B. Returns null when
      // no level matches, including when the type is null.
      for (IEntityType curr = type; curr != null; curr = (IEntityType) curr.getSupertype()) {
        for (IEntityPropertyInfo info : _cachedProperties.get()) {
          if (info.getOwnersType() == curr) {
            return info;
          }
        }
      }
      return null;
  }

  public boolean isOnSubtype() {
    // True when the primary field's entity type has a supertype, that is, when the column's first
    // owner is not a root type.
    return _properties.get(0).getType().getSupertype() != null;
  }

  public IEntityType[] getOwnersIntrinsicType() {
    if (_ownerType == null) {
      // The array is filled in a local variable and published with one volatile write, so readers
      // never see a half-filled array.
      synchronized (this) {
        IEntityType[] ownerType = new IEntityType[_properties.size()];
        int i=0;
        for (PropertyHolder property : _properties) {
          ownerType[i++] = property.getType();
        }
        _ownerType = ownerType;
      }
    }
    return _ownerType;
  }

  public void appendFullyQualifiedColumn(TableAliasProvider aliasProvider, StringBuffer sb) {
    sb.append(aliasProvider.getAlias()).append(".").append(getColumnName());
  }

  Object readResolve() {
    // Resolves the entity type from the stored name. It then asks the table metadata factory for
    // that type's table and for the column of the stored field name, and returns that object in
    // place of this one.
    IEntityType _entityIntrinsicType = MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(_entityType);
    return DatabaseDependencies.getTableMetadataFactory()
        .getTableMetadata(_entityIntrinsicType)
        .getColumn(_entityIntrinsicType.getTypeInfo().getProperty(_fieldName));
  }

  public IDataType getDataType() {
    if (_dataType == null) {
      // Cached on the first call from the primary property, so holders added later do not change
      // it.
      _dataType = DataTypes.get(getPrimaryProperty().getProperty());
    }
    return _dataType;
  }

  public boolean isSharedSubtypeColumn() {
    // More than one holder means the column is shared by fields from several entity nodes.
    return _properties.size() > 1;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    appendFullyQualifiedColumn(new EmptyProvider(getTable().getTableName()), sb);
    return sb.toString();
  }

  public boolean isImportable() {
    return getPrimaryProperty().getField().isLoadable();
  }

  public boolean isExtension() {
    return getPrimaryProperty().getField().isCustomerExtension();
  }

  public boolean isDependent() {
    return getPrimaryProperty().getField().isDependent();
  }

  public PropertyHolder getPrimaryProperty() {
    // The first holder is always the field passed to the constructor, because addDBColumn only
    // appends.
    return _properties.get(0);
  }

}
