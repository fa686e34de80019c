/*
 * Describes the rows to lock as an entity type plus a map from property to value. The constructors
 * fill the map from a Key, from a caller's map, or from a bean (its ID if keyable, otherwise its
 * unique columns' values). Each one records the type's locking column when the table metadata
 * marks the table lockable. Equality and hash use only the value map, so DBLockManager's sets can
 * tell which locks are already held.
 */
package com.elnovio.pl.system.transaction;

import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBLock {
  private Map<IEntityPropertyInfo, Object> _valueMap = new HashMap<IEntityPropertyInfo, Object>();
  private IEntityPropertyInfo _lockableColumn = null;
  private IEntityType _type;

  public DBLock(Key key) {
    _type = key.getType();
    // The Key object itself is stored as the ID property's value.
    _valueMap.put(_type.getIDProperty(), key);
    TableMetadata tableMetadata = TableMetadata.getTableMetadata(_type);
    if (tableMetadata.isLockable()) {
      // _lockableColumn stays null for tables that are not lockable.
      _lockableColumn = com.elnovio.commons.entity.Bean.LOCKINGCOLUMN_DYNPROP.get(_type);
    }
  }

  public DBLock(IEntityType eit, Map<IEntityPropertyInfo, Object> valueMap) {
    _type = eit;
    // The caller's map is kept by reference, not copied, so later changes to it change this lock's
    // equality and hash.
    _valueMap = valueMap;
    TableMetadata tableMetadata = TableMetadata.getTableMetadata(_type);
    if (tableMetadata.isLockable()) {
      _lockableColumn = com.elnovio.commons.entity.Bean.LOCKINGCOLUMN_DYNPROP.get(_type);
    }
  }

  public DBLock(Bean bean) {
    _type = bean.getIntrinsicType();
    TableMetadata tableMetadata = TableMetadata.getTableMetadata(_type);
    if (_type.isKeyable()) {
      _valueMap.put(_type.getIDProperty(), ((KeyableBean) bean).getID());
    } else {
      // Non-keyable beans are identified by the values of their unique columns
      List<DBColumnMetadata> uniqueColumns = tableMetadata.getUniqueColumns();
      // Each unique column's property is resolved against the bean's intrinsic type, and the
      // bean's current value for it becomes the identifying value.
      for (DBColumnMetadata columnMetadata : uniqueColumns) {
        _valueMap.put(columnMetadata.getPropertyInfo(bean.getIntrinsicType()), bean.getFieldValue(columnMetadata.getPropertyInfo(bean.getIntrinsicType())));
      }
    }
    if (tableMetadata.isLockable()) {
      _lockableColumn = com.elnovio.commons.entity.Bean.LOCKINGCOLUMN_DYNPROP.get(_type);
    }
  }

  public Map<IEntityPropertyInfo, Object> getValueMap() {
    return _valueMap;
  }

  public IEntityPropertyInfo getLockableColumn() {
    return _lockableColumn;
  }

  public IEntityType getType() {
    return _type;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof DBLock)) {
      return false;
    }

    final DBLock dbLock = (DBLock) o;

    // _type and _lockableColumn are not compared, so two locks with equal value maps are equal
    // even when their types differ.
    if (!_valueMap.equals(dbLock._valueMap)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return _valueMap.hashCode();
  }

  @Override
  public String toString() {
    return "DBLock{" +
        "_valueMap=" + _valueMap +
        '}';
  }
}
