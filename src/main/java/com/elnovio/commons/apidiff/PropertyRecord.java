/*
 * Describes a property by its owning type and name, with an optional property type that takes no
 * part in equality, hashing or output.
 */
package com.elnovio.commons.apidiff;

import com.elnovio.util.StringUtil;

import java.util.Map;

public class PropertyRecord extends FeatureRecord
{
  private String _name;
  private TypeRecord _type;

  public PropertyRecord( TypeRecord owningType, String name )
  {
    super( owningType );
    _name = name;
  }

  /**
   * Copies only the name and binds the owner to the matching entry in typeRecords, creating a
   * placeholder type if none exists; the property type is not copied.
   */
  public PropertyRecord( PropertyRecord toProperty, Map<String, TypeRecord> typeRecords )
  {
    super( TypeRecord.findOrCreateType( toProperty.getOwningType().getName(), typeRecords ) );
    _name = toProperty.getName();
  }

  public String getName()
  {
    return _name;
  }

  public void setName( String name )
  {
    _name = name;
  }

  public TypeRecord getType()
  {
    return _type;
  }

  public void setType( TypeRecord type )
  {
    _type = type;
  }

  public String toString()
  {
    return getOwningType() + ":" + _name;
  }

  @Override
  public boolean equals( Object o )
  {
    return super.equals( o ) && equalsIgnoreType( (PropertyRecord)o );
  }

  public boolean equalsIgnoreType( PropertyRecord that )
  {
    if( this == that )
    {
      return true;
    }
    // Names are compared case-sensitively here, even though TypeRecord stores properties under
    // lowercased names.
    return _name.equals( that._name );
  }

  public int hashCode()
  {
    int result = super.hashCode();
    result = 31 * result + _name.hashCode();
    return result;
  }

  public void toHTML( StringBuilder html )
  {
    html.append( "<b>" );
    html.append( StringUtil.htmlEncode( _name ) );
    html.append( "</b>" );
  }

  public String getFeatureType()
  {
    return "Property";
  }
}
