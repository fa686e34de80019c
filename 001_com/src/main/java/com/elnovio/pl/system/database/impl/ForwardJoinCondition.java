/*
 * Forward (foreign-key) join from a parent table object to a child table object, where the
 * parent's key column holds the child's ID. The same metadata serves two uses. It renders SQL: the
 * join keyword and a child-ID = parent-FK condition. It also matches beans in memory by comparing
 * the parent's key value with the child's ID. The foreign-key column metadata is looked up once in
 * the constructor and reused by getJoinType, appendJoinCondition, equals and hashCode.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;

import gw.entity.IEntityPropertyInfo;

public class ForwardJoinCondition extends JoinCondition {
  /**
   * Metadata of the parent's foreign-key column; it decides nullability for the join type and is
   * part of equality.
   */
  private DBColumnMetadata _dbColumnMetadata;

  public ForwardJoinCondition(TableObjectImpl tableObject,
                              TableObjectImpl childTableObject,
                              IEntityPropertyInfo fkColumn,
                              boolean isOuter) {
    super(tableObject, childTableObject, fkColumn, isOuter);

    // Both getColumn calls run before the metadata lookup; their return values are not kept.
    childTableObject.getColumn(childTableObject.getPrimaryObjectType().getIDProperty());
    tableObject.getColumn(fkColumn);
    _dbColumnMetadata = DatabaseDependencies.getTableMetadataFactory().getColumn(fkColumn);
  }

  public String getJoinType() {
    // An outer join is emitted only when it is requested and the foreign-key column allows nulls;
    // for example, isOuter true with isNullOK false gives "INNER JOIN".
    return (isOuter() && _dbColumnMetadata.isNullOK() ? "LEFT OUTER" : "INNER") + " JOIN";
  }

  public void appendJoinCondition(StringBuffer sb) {
    // Writes the child's ID column qualified by the child table object, then '=', then the
    // parent's foreign-key column qualified by the parent table object.
    DBColumnMetadata toIDColumn = DatabaseDependencies.getTableMetadataFactory().getColumn(getChildProperty());
    toIDColumn.appendFullyQualifiedColumn(_childTableObject, sb);
    sb.append('=');
    _dbColumnMetadata.appendFullyQualifiedColumn(_tableObject, sb);
  }

  public Object getKey(Bean fromBean) {
    IEntityPropInfoInternal linkProperty = (IEntityPropInfoInternal) getKeyPropertyInfo();
    // The assert runs only when assertions are enabled; otherwise a non-column property is read as
    // is.
    assert linkProperty.isColumnInDb() : "Property " + linkProperty + " is not a column in the database";
    Object key = fromBean.getFieldValue(linkProperty);
    return key;
  }

  public Object getChildKey(Bean fromBean) {
    // The child's key is its own ID property, taken from the bean's intrinsic entity type.
    Object key = fromBean.getFieldValue(fromBean.getEntityIntrinsicType().getIDProperty());
    return key;
  }

  public boolean childBeanMatches(Bean bean, Bean childBean) {
    // Is there an Id?
    Object key = getKey(bean);
    // A null foreign key never matches, even a child whose ID is also null.
    if (key != null) {
      Object toKey = getChildKey(childBean);
      // Compare the keys
      return key.equals(toKey);
    }
    return false;
  }

  public boolean childBeanMatchesValue(Bean childBean, Object value) {
    // value must be non-null, because equals is called on it.
    Object toKey = getChildKey(childBean);
    // Compare the keys
    return value.equals(toKey);
  }

  protected IEntityPropertyInfo getParentProperty() {
    return getKeyPropertyInfo();
  }

  protected IEntityPropertyInfo getChildProperty() {
    return Keyable.ID_DYNPROP.get(_childTableObject.getPrimaryObjectType());
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // Equality requires the exact same class, the base-class fields and equal foreign-key
    // metadata; hashCode below combines the same parts.
    if (!super.equals(o)) return false;

    ForwardJoinCondition that = (ForwardJoinCondition) o;

    if (!_dbColumnMetadata.equals(that._dbColumnMetadata)) return false;

    return true;
  }

  public int hashCode() {
    int result = super.hashCode();
    result = 29 * result + _dbColumnMetadata.hashCode();
    return result;
  }

  public String toString() {
    return "(" + super.toString() + ",outer=" + isOuter() + ")";
  }

}
