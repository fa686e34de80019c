/*
 * Base for a join between a parent table object and a child table object over one key property,
 * optionally outer. Subclasses supply the join keyword and condition text for SQL. They also
 * supply key extraction and matching rules that pair parent and child beans in memory. Equality
 * and hashing cover the child and parent table objects, the outer flag and the key property.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.entity.Bean;

import gw.entity.IEntityPropertyInfo;

import java.io.Serializable;

public abstract class JoinCondition implements Serializable {
  // The object to join to (the other sides of this join)
  protected TableObjectImpl _childTableObject;
  /**
   * The parent side of the join, which the key property is taken from.
   */
  TableObjectImpl _tableObject;
  private boolean _outer;
  /**
   * Join key property; equals and hashCode dereference it, so it must be non-null.
   */
  private IEntityPropertyInfo _keyProperty;

  public JoinCondition(TableObjectImpl tableObject,
                       TableObjectImpl childTableObject,
                       IEntityPropertyInfo keyProperty,
                       boolean isOuter) {
    _tableObject = tableObject;
    _childTableObject = childTableObject;
    _keyProperty = keyProperty;
    _outer = isOuter;
  }

  public TableObjectImpl getChildTableObject() {
    return _childTableObject;
  }

  public IEntityPropertyInfo getKeyPropertyInfo() {
    return _keyProperty;
  }

  public abstract String getJoinType();

  public abstract void appendJoinCondition(StringBuffer sb);

  public abstract Object getKey(Bean fromBean);
  public abstract Object getChildKey(Bean fromBean);

  public abstract boolean childBeanMatches(Bean bean, Bean childBean);
  public abstract boolean childBeanMatchesValue(Bean childBean, Object value);

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Uses instanceof, so equality here does not check subclass types; subclasses may tighten
    // that.
    if (!(o instanceof JoinCondition)) {
      return false;
    }

    JoinCondition joinCondition = (JoinCondition)o;

    if (_outer != joinCondition._outer) {
      return false;
    }
    if (_childTableObject != null ? !_childTableObject.equals(joinCondition._childTableObject) : joinCondition._childTableObject != null) {
      return false;
    }
    if (!_keyProperty.equals(joinCondition._keyProperty)) {
      return false;
    }
    if (_tableObject != null ? !_tableObject.equals(joinCondition._tableObject) : joinCondition._tableObject != null) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result;
    // Hashes the same four fields that equals compares, with null table objects counted as 0.
    result = (_childTableObject != null ? _childTableObject.hashCode() : 0);
    result = 29 * result + (_tableObject != null ? _tableObject.hashCode() : 0);
    result = 29 * result + (_outer ? 1 : 0);
    result = 29 * result + _keyProperty.hashCode();
    return result;
  }

  public String toString() {
    // The parent table object and the outer flag are not shown.
    return "fd=" + _keyProperty +
        ",toImpl=" + _childTableObject;
  }

  public boolean isOuter() {
    return _outer;
  }

  protected abstract IEntityPropertyInfo getParentProperty();

  protected abstract IEntityPropertyInfo getChildProperty();
}
