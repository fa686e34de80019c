/*
 * Stores a script parameter's name, type and value as strings, written to and read from XML
 * attributes and an element, with Java externalization handed to XMLCodec. The type string picks
 * the matching accessor property on ScriptParameter. That property's link flag and feature type
 * drive how getValueFromPack turns the stored text into a typed value. getDefaultValueForDB builds
 * on that conversion, adding a date-only retry, a decimal syntax check and data type validation.
 */
package com.elnovio.pl.system.gosu.entity;

import com.elnovio.pl.system.gosu.entity.tl.ScriptParameterType;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.util.xml.IXMLSerializable;
import com.elnovio.util.xml.XMLCodec;

import gw.config.CommonServices;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IExpression;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.parser.TypelessScriptPartId;
import gw.lang.parser.exceptions.ParseResultsException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;

/**
 * Pack format for a {@link ScriptParameter} as an XML representation.
 */
public class ScriptParameterPack implements IXMLSerializable, Externalizable
{
  public static final String XSI_TYPE = "ScriptParameterPack";

  static final String TAG_NAME = "ParamName";
  static final String TAG_TYPE = "ParamType";
  static final String TAG_VALUE = "ParamValue";
  static final String TAG_RES_CTX = "ResourceContexts";

  private String _name;
  private String _type;
  private String _value;

  /**
   * For serialization only
   */
  @SuppressWarnings("unused")
  public ScriptParameterPack()
  {
  }

  public ScriptParameterPack( String name, String type, String value )
  {
    _name = name;
    _type = type;
    _value = value;
  }

  /**
   * @return The name of the paired {@link ScriptParameter}
   */
  public String getName()
  {
    return _name;
  }

  public void setName( String name )
  {
    _name = name;
  }

  /**
   * @return The type of the paired {@link ScriptParameter}
   */
  public String getType()
  {
    return _type;
  }

  /**
   * @return The name of the accessor for the paired {@link ScriptParameter}
   */
  public String getAccessorName()
  {
    // group and user map to accessors of the same name; any other type appends Value, so string
    // gives stringValue.
    if( "group".equals( _type ) || "user".equals( _type ) )
    {
      return _type;
    }
    else
    {
      return _type + "Value";
    }
  }

  public void setType( String type )
  {
    _type = type;
  }

  /**
   * @return The type (as a typekey) of the paired {@link ScriptParameter}
   */
  public ScriptParameterType getTypeTypekey()
  {

    return ScriptParameterType.getTypeKey( getType() );
  }

  /**
   * @return The value of the paired {@link ScriptParameter}
   */
  public String getValue()
  {
    return _value;
  }

  public void setValue( String value )
  {
    _value = value;
  }

  public Object getValueFromPack()
  {
    Object value = getValue();
    // For link properties the stored text is a Gosu expression that is parsed and evaluated; a
    // parse error leaves the value null.
    if( getProperty().isLink() )
    {
      IGosuParser parser = GosuParserFactory.createParser( getValue(), new StandardSymbolTable(), ScriptabilityModifiers.SCRIPTABLE );
      try
      {
        IExpression exp = parser.parseExp( new TypelessScriptPartId( "ScriptParameter: " + getName() ) );
        value = exp.evaluate();
      }
      catch( ParseResultsException e )
      {
        value = null;
      }
    }

    Object result = null;
    try
    {
      // Coerces to the property's feature type; any failure is swallowed and the method returns
      // null.
      result = CommonServices.getCoercionManager().convertValue( value, getProperty().getFeatureType() );
    }
    catch( Exception e )
    {
      //ignore
    }
    return result;
  }

  public Object getDefaultValueForDB()
  {
    IEntityPropertyInfo leafProp = getProperty();
    Object value = getValueFromPack();
    // A datetime value that fails to convert is retried once with 00:00:00 appended, through a
    // fresh pack so this one is left unchanged.
    if( value == null && "datetime".equals( getType() ) )
    {
      // retry the conversion with a midnight time appended to the value
      ScriptParameterPack modifiedPack = new ScriptParameterPack( getName(), getType(), getValue() + " 00:00:00" );
      value = modifiedPack.getValueFromPack();
    }

    // Text that BigDecimal cannot parse makes the method return the localized error message, so
    // callers receive a String in that case.
    if( "decimal".equals( getType() ) )
    {
      try
      {
        new BigDecimal( getValue() );
      }
      catch( Exception e )
      {
        return PLDisplayKeys.Java_Admin_Rules_ScriptParameter_InvalidDecimal.localize( getValue() );
      }
    }

    // valueToUse is fixed before the data type step, so a value parsed below is only validated,
    // and the raw text is returned in its place.
    Object valueToUse = value != null ? value : getValue();
    IDataType dataType = DataTypes.get( leafProp );
    if( dataType != null )
    {
      if( value == null )
      {
        value = dataType.parseValue( leafProp, getValue() );
      }
      dataType.asConstrainedDataType().validateValue( null, leafProp, value );
    }

    return valueToUse;
  }

  public IEntityPropertyInfo getProperty()
  {
    // Resolves the accessor name on ScriptParameter's type info; the cast assumes that property is
    // an entity property.
    return (IEntityPropertyInfo) ScriptParameter.TYPE.get().getTypeInfo().getProperty( getAccessorName() );
  }

  public void readExternal( ObjectInput in ) throws IOException
  {
    // Externalizable needs the public no-arg constructor; both directions go through XMLCodec
    // rather than default field serialization.
    XMLCodec.readExternal( in, this );
  }

  public void writeExternal( ObjectOutput out ) throws IOException
  {
    XMLCodec.writeExternal( out, this );
  }

  @SuppressWarnings("unused")
  public String getXSIType()
  {
    return XSI_TYPE;
  }

  @SuppressWarnings("unused")
  public Object read( XMLCodec inXML ) throws IOException
  {
    // Name and type come from attributes and the value from a child element, mirroring write.
    _name = inXML.readStringAttribute( TAG_NAME );
    _type = inXML.readStringAttribute( TAG_TYPE );
    _value = inXML.readStringElement( TAG_VALUE );
    return this;
  }

  @SuppressWarnings("unused")
  public void write( XMLCodec outXML, Object obj ) throws IOException
  {
    outXML.writeStringAttribute( TAG_NAME, getName() );
    outXML.writeStringAttribute( TAG_TYPE, getType() );
    outXML.writeStringElement( TAG_VALUE, getValue() );
  }
}
