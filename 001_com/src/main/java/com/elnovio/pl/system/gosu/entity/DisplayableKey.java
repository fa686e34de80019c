/*
 * Captures a keyed bean's id, public id, display name and retired flag at construction, so they
 * can be shown and serialized without the bean, which is kept only transiently. Equality and
 * hashing use just the id and display name.
 */
package com.elnovio.pl.system.gosu.entity;

import com.elnovio.commons.entity.EditableRetireable;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;

import java.io.Serializable;

public class DisplayableKey implements Serializable
{
  private Key _id;
  private String _strDisplayName;
  private String _strPublicId;
  private boolean _bRetired;
  /**
   * Transient, so getBean returns null after deserialization while the copied fields survive.
   */
  private transient KeyableBean _bean;

  public DisplayableKey( KeyableBean bean )
  {
    this( bean, bean.getDisplayName() );
  }

  public DisplayableKey( KeyableBean bean, String strDisplayName )
  {
    _bean = bean;
    _id = bean.getId();
    _strPublicId = bean.getPublicID();
    _strDisplayName = strDisplayName;
    // A bean that isn't EditableRetireable, or whose isRetired returns null, counts as not
    // retired.
    _bRetired = bean instanceof EditableRetireable && ( (EditableRetireable) bean ).isRetired() != null && ( (EditableRetireable) bean ).isRetired();
  }

  public Key getId()
  {
    return _id;
  }

  public String getPublicId()
  {
    return _strPublicId;
  }

  public String getDisplayName()
  {
    return _strDisplayName;
  }

  public boolean isRetired()
  {
    return _bRetired;
  }

  public KeyableBean getBean()
  {
    return _bean;
  }

  public boolean equals( Object o )
  {
    if (this == o)
    {
      return true;
    }
    if (!(o instanceof DisplayableKey))
    {
      return false;
    }

    DisplayableKey displayableKey = ( DisplayableKey ) o;

    if ( _id != null ? !_id.equals( displayableKey._id ) : displayableKey._id != null )
    {
      return false;
    }

    // The public id and retired flag are ignored, so two keys with the same id and name are equal
    // even if only one is retired.
    return !( _strDisplayName != null ? !_strDisplayName.equals( displayableKey._strDisplayName ) : displayableKey._strDisplayName != null );
  }

  public int hashCode()
  {
    int result;
    result = ( _id != null ? _id.hashCode() : 0 );
    result = 29 * result + ( _strDisplayName != null ? _strDisplayName.hashCode() : 0 );
    return result;
  }

}
