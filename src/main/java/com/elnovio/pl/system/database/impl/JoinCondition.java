package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.query.impl.QueryHintUtil;
import com.elnovio.pl.system.database.sql.BooleanExpression;
import com.elnovio.pl.system.database.sql.JoinType;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * Links a parent table object to a child table object through a key property, either as an inner
 * or an outer join.
 */
public abstract class JoinCondition implements Serializable
{

  protected TableObjectImpl _childTableObject;
  TableObjectImpl _tableObject;
  private boolean _outer;
  private IEntityPropertyInfo _keyProperty;  // the key property on child bean
  // & parent bean
  // for single link this is the property on parent bean
  // last link for multilink

  public JoinCondition(TableObjectImpl aTableObject,
                       TableObjectImpl aChildTableObject,
                       IEntityPropertyInfo aKeyProperty,
                       boolean isOuter)
  {
    _tableObject = aTableObject;
    _childTableObject = aChildTableObject;
    _keyProperty = aKeyProperty;
    _outer = isOuter;
  }

  public TableObjectImpl getChildTableObject()
  {
    return _childTableObject;
  }

  public IEntityPropertyInfo getKeyPropertyInfo()
  {
    return _keyProperty;
  }


  public abstract JoinType getJoinType();

  public abstract List<BooleanExpression> getJoinCondition();

  public abstract Object getKey(Bean aBean);

  public abstract Object getChildKey(Bean childBean);

  public abstract boolean childBeanMatches(Bean aBean, Bean aChildBean);

  public abstract boolean childBeanMatchesValue(Bean aBean, Object aChildBean);

  /**
   * Returns the join hints of the child table object.
   *
   * @return the hint block, or an empty string
   */
  public String getJoinHintsIfAny()
  {
    // Returns an empty string when the child has no join hints.
    StringBuilder hintStr = new StringBuilder();
    QueryHintUtil.applyHint(_childTableObject.getHints(),
            QueryHintUtil.IN_JOIN_HINT_OPERATOR, hintStr);

    return hintStr.toString();
  }

  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof JoinCondition)) return false;

    final JoinCondition joinCondition = (JoinCondition) o;

    // Equality compares the outer flag, the child and parent table objects, and the key property.
    // hashCode uses the same fields.
    if (_outer != joinCondition._outer) return false;
    if (_childTableObject != null ? !_childTableObject.equals(joinCondition._childTableObject) : joinCondition._childTableObject != null)
      return false;
    // The key property must not be null, because equals and hashCode dereference it without a
    // check.
    if (!_keyProperty.equals(joinCondition._keyProperty)) return false;
    if (_tableObject != null ? !_tableObject.equals(joinCondition._tableObject) : joinCondition._tableObject != null)
      return false;

    return true;
  }

  public int hashCode()
  {
    int result;
    result = (_childTableObject != null ? _childTableObject.hashCode() : 0);
    result = 29 * result + (_tableObject != null ? _tableObject.hashCode() : 0);
    result = 29 * result + (_outer ? 1 : 0);
    result = 29 * result + _keyProperty.hashCode();
    return result;
  }


  public String toString()
  {
    // The parent table and the outer flag are left out of this text.
    return "fd=" + _keyProperty + ",toImpl=" + _childTableObject;
  }

  public boolean isOuter()
  {
    return _outer;
  }

  /**
   * @return property info object corresponding to a single link
   */
  protected abstract IEntityPropertyInfo getParentProperty();

  /**
   * @return property info object corresponding to last link for multiple entity links case
   */
  protected abstract IEntityPropertyInfo getChildProperty();
}
