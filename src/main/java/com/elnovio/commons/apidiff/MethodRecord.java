/*
 * Describes a method by its owning type, name and ordered parameter types. Full equality needs a
 * matching class, owner name, method name and parameters. equalsIgnoreType and its
 * case-insensitive variant drop the owner check, so a method can be matched across types.
 */
package com.elnovio.commons.apidiff;

import com.elnovio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MethodRecord extends FeatureRecord
{
  private String _name;
  private final List<TypeRecord> _parameters = new ArrayList<TypeRecord>();

  public MethodRecord( TypeRecord owningType, String name )
  {
    super( owningType );
    _name = name;
  }

  /**
   * Each parameter string becomes a placeholder TypeRecord.
   */
  public MethodRecord( TypeRecord owningType, String methodName, List<String> parameters )
  {
    this( owningType, methodName );
    for( String parameter : parameters )
    {
      addParameter( new TypeRecord( parameter ) );
    }
  }

  /**
   * Copies another method while binding its owner and parameter types to entries in typeRecords.
   * Placeholder types are added for names the map lacks, so the copy shares type objects with that
   * map.
   */
  public MethodRecord( MethodRecord toMethod, Map<String, TypeRecord> typeRecords )
  {
    super( TypeRecord.findOrCreateType( toMethod.getOwningType().getName(), typeRecords ) );
    _name = toMethod._name;
    for( TypeRecord param : toMethod.getParameters() )
    {
      addParameter( TypeRecord.findOrCreateType( param.getName(), typeRecords ) );
    }
  }

  public String getName()
  {
    return _name;
  }

  public List<TypeRecord> getParameters()
  {
    return _parameters;
  }

  public int hashCode()
  {
    int result = super.hashCode();
    result = 31 * result + _name.hashCode();
    result = 31 * result + _parameters.hashCode();
    return result;
  }

  public void toHTML( StringBuilder html )
  {
    html.append( "<b>" );
    html.append( StringUtil.htmlEncode( _name ) );
    html.append( "</b>" );
    html.append( "(" );
    boolean first = true;
    for( TypeRecord param : _parameters )
    {
      if( !first )
      {
        html.append( ", " );
      }
      html.append( param );
      first = false;
    }
    html.append( ")" );
  }

  public String getFeatureType()
  {
    return "Method";
  }

  public void setName( String name )
  {
    _name = name;
  }

  /**
   * Example: owner Foo, name bar, parameters String and int give Foo:bar(String, int).
   */
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append( getOwningType() )
      .append( ':' )
      .append( _name )
      .append( '(' );
    boolean firstIter = true;
    for( TypeRecord param : _parameters )
    {
      if( !firstIter )
      {
        sb.append( ", " );
      }
      sb.append( param.getName() );
      firstIter = false;
    }
    sb.append( ')' );

    return sb.toString();
  }

  public void addParameter( TypeRecord parameter )
  {
    _parameters.add( parameter );
  }

  @Override
  public boolean equals( Object o )
  {
    // super.equals has already matched the class, so the cast only runs on a MethodRecord.
    return super.equals( o ) && equalsIgnoreType( (MethodRecord)o );
  }

  public boolean equalsIgnoreType( MethodRecord that )
  {
    if( this == that )
    {
      return true;
    }
    // Parameter lists are compared element by element through TypeRecord equality, which comes
    // down to matching type names.
    return _name.equals( that._name ) && _parameters.equals( that._parameters );
  }

  public boolean equalsIgnoreTypeIgnoreCase( MethodRecord that )
  {
    if( this == that )
    {
      return true;
    }
    // Only the method name ignores case; parameter types must still match exactly.
    return _name.equalsIgnoreCase( that._name ) && _parameters.equals( that._parameters );
  }

}
