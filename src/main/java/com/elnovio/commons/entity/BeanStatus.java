package com.elnovio.commons.entity;

import java.io.Serializable;

/**
 * Fixed set of four statuses. Equality and the is* checks compare _value, not identity, so a copy
 * produced by deserialization still matches INSERT, UPDATE, REMOVE or READ.
 */
public class BeanStatus implements Serializable {
  public static final BeanStatus INSERT = new BeanStatus(1);
  public static final BeanStatus UPDATE = new BeanStatus(2);
  public static final BeanStatus REMOVE = new BeanStatus(3);
  public static final BeanStatus READ = new BeanStatus(4);
  public static final BeanStatus DELETE = REMOVE;

  private int _value;

  private BeanStatus(int value) {
    _value = value;
  }

  public boolean isReadOnly() {
    return _value == READ._value;
  }

  public boolean isInserted() {
    return _value == INSERT._value;
  }

  public boolean isRemoved() {
    return _value == REMOVE._value;
  }

  public boolean isInsert() {
    return isInserted();
  }

  public boolean isDelete() {
    return isRemoved();
  }

  public boolean isUpdate() {
    return _value == UPDATE._value;
  }

  public boolean equals(Object obj) {
    return obj instanceof BeanStatus && _value == ((BeanStatus) obj)._value;
  }

  public int hashCode() {
    return _value;
  }

  public String toString() {
    if (this.isInserted())
      return "INSERT";
    if (this.isUpdate())
      return "UPDATE";
    // REMOVE prints as "DELETE", not "REMOVE".
    if (this.isRemoved())
      return "DELETE";
    // Any value not matched above prints as "READ".
    return "READ";
  }
}
