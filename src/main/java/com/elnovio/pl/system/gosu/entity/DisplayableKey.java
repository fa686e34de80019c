/*
 * Snapshots a bean's ID, public ID, display name and retired state so they can be shown and
 * compared without the bean. The bean itself sits in a transient field, so after deserialization
 * getBean returns null while the copied values remain.
 */
package com.elnovio.pl.system.gosu.entity;

import entity.KeyableBean;
import entity.Retireable;

import gw.pl.persistence.core.Key;

import java.io.Serializable;

/**
 * A bean key with a cached entity display name.
 */
public class DisplayableKey implements Serializable {
  private Key _id;
  private String _strDisplayName;
  private String _strPublicId;
  private boolean _bRetired;
  private transient KeyableBean _bean;


  public DisplayableKey(KeyableBean bean) {
    this( bean, bean.getDisplayName() );
  }

  public DisplayableKey(KeyableBean bean, String strDisplayName) {
    _bean = bean;
    _id = bean.getID();
    _strPublicId = bean.getPublicID();
    _strDisplayName = strDisplayName;
    // Retired is true only for a Retireable bean whose isRetired is non-null and true; a null
    // answer counts as not retired.
    _bRetired = bean instanceof Retireable && ((Retireable)bean).isRetired() != null && ((Retireable)bean).isRetired();
  }

  public Key getId() {
    return _id;
  }

  public String getPublicId() {
    return _strPublicId;
  }

  public String getDisplayName() {
    return _strDisplayName;
  }

  public boolean isRetired() {
    return _bRetired;
  }

  public KeyableBean getBean() {
    return _bean;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof DisplayableKey)) return false;

    final DisplayableKey displayableKey = (DisplayableKey) o;

    // Equality and the hash use only ID and display name, so two keys for one bean with different
    // cached names are unequal, and public ID and retired flag never affect the result.
    if (_id != null ? !_id.equals(displayableKey._id) : displayableKey._id != null) return false;
    if (_strDisplayName != null ? !_strDisplayName.equals(displayableKey._strDisplayName) : displayableKey._strDisplayName != null)
      return false;

    return true;
  }

  public int hashCode() {
    int result;
    result = (_id != null ? _id.hashCode() : 0);
    result = 29 * result + (_strDisplayName != null ? _strDisplayName.hashCode() : 0);
    return result;
  }
}
