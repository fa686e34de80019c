/*
 * Base for type, method and property records; each knows its owning type, which also supplies its
 * category, and carries an optional deprecation flag.
 */
package com.elnovio.commons.apidiff;

public abstract class FeatureRecord
{
  private TypeRecord _owningType;
  private Boolean _deprecated;

  public FeatureRecord( TypeRecord owningType )
  {
    // A null owner makes the record its own owning type, which only works for TypeRecord; any
    // other subclass would fail the cast.
    _owningType = owningType == null ? (TypeRecord)this : owningType;
  }

  public TypeRecord getOwningType()
  {
    return _owningType;
  }

  public void setOwningType( TypeRecord owningType )
  {
    _owningType = owningType;
  }

  public abstract String toString();

  public boolean equals( Object o )
  {
    if( this == o )
    {
      return true;
    }
    if( o == null || getClass() != o.getClass() )
    {
      return false;
    }

    FeatureRecord that = (FeatureRecord)o;

    // Records of the same class are equal here when their owning types share a name; subclasses
    // compare their own fields on top of this.
    return _owningType.getName().equals( that._owningType.getName() );
  }

  public int hashCode()
  {
    return _owningType.getName().hashCode();
  }

  public abstract void toHTML( StringBuilder sb );

  public void setDeprecated( Boolean deprecated )
  {
    _deprecated = deprecated;
  }

  public Boolean isDeprecated()
  {
    return _deprecated;
  }

  public abstract String getFeatureType();

  public DiffCategory getCategory()
  {
    return getOwningType().getCategory();
  }
}
