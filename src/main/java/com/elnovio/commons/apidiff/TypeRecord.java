/*
 * Represents a named type that holds properties keyed by lowercased name and methods in a list. An
 * optional supertype is searched by findProperty, isPropAvail and findMethod when a member is not
 * declared directly. The name's prefix decides the diff category. Types built from a bare name are
 * placeholders, and findOrCreateType uses them to fill a shared name-to-type map on demand.
 */
package com.elnovio.commons.apidiff;

import com.elnovio.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypeRecord extends FeatureRecord
{
  private String _name;
  private final Map<String, PropertyRecord> _properties = new HashMap<String, PropertyRecord>();
  private final List<MethodRecord> _methods = new ArrayList<MethodRecord>();
  /**
   * True for types built from a name alone; set only at construction.
   */
  private final boolean _placeholder;
  private String _pcf;
  private String _displayKeyValue;
  private TypeRecord _superType;

  public TypeRecord( String name )
  {
    this( name, true, null );
  }

  public TypeRecord( String name, boolean placeholder, String superType )
  {
    // Passing null makes this type its own owning type, so FeatureRecord equality and hashing work
    // on this type's name.
    super( null );
    _name = name;
    _placeholder = placeholder;
    if( superType != null )
    {
      // The supertype starts as a placeholder known only by its name.
      _superType = new TypeRecord( superType );
    }
  }

  public String toString()
  {
    return _name;
  }

  public void toHTML( StringBuilder html )
  {
    html.append( "<b>" );
    html.append( StringUtil.htmlEncode( _name ) );
    html.append( "</b>" );
  }

  public String getFeatureType()
  {
    return "Type";
  }

  public String getName()
  {
    return _name;
  }

  public void setName( String name )
  {
    _name = name;
  }

  public PropertyRecord addProperty( PropertyRecord property )
  {
    // Returns the property previously stored under the same name, ignoring case, or null.
    return _properties.put( property.getName().toLowerCase(), property );
  }

  public PropertyRecord removeProperty( PropertyRecord property )
  {
    return _properties.remove( property.getName().toLowerCase() );
  }

  public Collection<PropertyRecord> getProperties()
  {
    return _properties.values();
  }

  public PropertyRecord getProperty( String propName )
  {
    return _properties.get( propName.toLowerCase() );
  }

  public PropertyRecord findProperty( PropertyRecord oldProperty, boolean ignoreCase )
  {
    String propName = oldProperty.getName();
    PropertyRecord prop = getProperty( propName );
    if( prop != null )
    {
      // The map lookup already ignores case, so without ignoreCase the stored name must also match
      // exactly. For a stored "Name" and a lookup of "name" this fails, and the search moves on to
      // the supertype.
      if( ignoreCase || prop.getName().equals( propName ) )
      {
        return prop;
      }
    }
    TypeRecord superType = getSuperType();
    return superType != null
           ? superType.findProperty( oldProperty, ignoreCase )
           : null;
  }

  /**
   * Unlike findProperty, this always matches the name regardless of case.
   */
  public boolean isPropAvail( String propName )
  {
    PropertyRecord prop = getProperty( propName );
    if( prop != null )
    {
      return true;
    }
    TypeRecord superType = getSuperType();
    return superType != null &&
           superType.isPropAvail( propName );
  }

  public MethodRecord findMethod( MethodRecord oldMethod, boolean ignoreCase )
  {
    for( MethodRecord newMethod : getMethods() )
    {
      // Methods are matched on name and parameters only, in list order, so the first match wins.
      if( ignoreCase
          ? newMethod.equalsIgnoreTypeIgnoreCase( oldMethod )
          : newMethod.equalsIgnoreType( oldMethod ) )
      {
        return newMethod;
      }
    }
    TypeRecord superType = getSuperType();
    return superType != null
           ? superType.findMethod( oldMethod, ignoreCase )
           : null;
  }

  public List<MethodRecord> getMethods()
  {
    return _methods;
  }

  public boolean isPlaceholder()
  {
    return _placeholder;
  }

  public static TypeRecord findOrCreateType( String name, Map<String, TypeRecord> typeRecords )
  {
    TypeRecord typeRecord = typeRecords.get( name );
    if( typeRecord == null )
    {
      typeRecord = new TypeRecord( name );
      typeRecords.put( name, typeRecord );
    }
    return typeRecord;
  }

  /**
   * The category is chosen by name prefix; for example, entity.Foo yields ENTITY, and a name with
   * none of these prefixes yields API.
   */
  public DiffCategory getCategory()
  {
    if( _name.startsWith( "pcf/" ) )
    {
      return DiffCategory.PCF;
    }
    if( _name.startsWith( "displaykey." ) )
    {
      return DiffCategory.DISPLAY_KEY;
    }
    if( _name.startsWith( "entity." ) )
    {
      return DiffCategory.ENTITY;
    }
    if( _name.startsWith( "typekey." ) )
    {
      return DiffCategory.TYPEKEY;
    }
    if( _name.startsWith( "perm." ) )
    {
      return DiffCategory.PERM;
    }
    return DiffCategory.API;
  }

  public String getPCF()
  {
    return _pcf;
  }

  public void setPCF( String pcf )
  {
    _pcf = pcf;
  }

  public void setDisplayKeyValue( String displayKeyValue )
  {
    _displayKeyValue = displayKeyValue;
  }

  public String getDisplayKeyValue()
  {
    return _displayKeyValue;
  }

  public TypeRecord getSuperType()
  {
    return _superType;
  }

  public void setSuperType( TypeRecord superType )
  {
    _superType = superType;
  }
}
