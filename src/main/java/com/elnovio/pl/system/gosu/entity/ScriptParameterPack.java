/*
 * Holds one script parameter as three strings, name, type and raw value, and turns the value into
 * a typed object. The type string selects a property on the ScriptParameter entity through
 * getAccessorName and getProperty. That property's feature type drives coercion in
 * getValueFromPack and validation in getDefaultValueForDB. The same three strings round-trip
 * through XML, directly and through Java externalization delegated to XMLCodec, and descriptions
 * come from language properties keyed by the parameter name.
 */
package com.elnovio.pl.system.gosu.entity;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.Languages;

import entity.ScriptParameter;

import gw.api.locale.DisplayKey;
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
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.util.xml.IXMLSerializable;
import gw.pl.util.xml.XMLCodec;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;

import typekey.ScriptParameterType;

public class ScriptParameterPack implements IXMLSerializable, Externalizable {
  public static final String XSI_TYPE = "ScriptParameterPack";
  public static final String DISPLAY_KEY_PREFIX = "ScriptParameter.";
  static final String TAG_NAME = "ParamName";
  static final String TAG_TYPE = "ParamType";
  static final String TAG_VALUE = "ParamValue";
  static final String TAG_RES_CTX = "ResourceContexts";

  private String _name;
  private String _type;
  private String _value;

  public ScriptParameterPack() {
    // no-arg ctor for deserialization
  }

  public ScriptParameterPack(String name, String type, String value) {
    _name = name;
    _type = type;
    _value = value;
  }

  public String getName() {
    return _name;
  }

  public String getDescription() {
    return getDescription(_name);
  }

  public void setName(String name) {
    _name = name;
  }

  public String getType() {
    return _type;
  }

  public String getAccessorName() {
    // Group and user parameters map to properties named after the type; every other type gains a
    // Value suffix, so decimal becomes decimalValue.
    if ("group".equals(_type) || "user".equals(_type)) {
      return _type;
    } else {
      return _type + "Value";
    }
  }

  public void setType(String type) {
    _type = type;
  }

  public ScriptParameterType getTypeTypekey() {
    return ScriptParameterType.getTypeKey(getType());
  }

  public String getValue() {
    return _value;
  }

  public void setValue(String value) {
    _value = value;
  }

  public Object getValueFromPack() {
    Object value = getValue();
    // For link properties the raw string is parsed and evaluated as a Gosu expression, and a parse
    // error yields null. The result, or the plain string for other properties, is then coerced to
    // the property's type; any coercion exception is swallowed, leaving null.
    if (InternalMethods.asIQueryablePropertyInfoInternal(getProperty()).isLink()) {
      IGosuParser parser = GosuParserFactory.createParser(getValue(), new StandardSymbolTable(), ScriptabilityModifiers.SCRIPTABLE);
      try {
        IExpression exp = parser.parseExp(new TypelessScriptPartId("ScriptParameter: " + getName()));
        value = exp.evaluate();
      }
      catch (ParseResultsException pre) {
        value = null;
      }
    }

    Object result = null;
    try {
      result = CommonServices.getCoercionManager().convertValue(value, getProperty().getFeatureType());
    }
    catch (Exception e) {
    }

    return result;
  }


  public Object getDefaultValueForDB() {
    IEntityPropertyInfo leafProp = getProperty();
    Object value = getValueFromPack();

    // A date-only datetime value did not convert; retry with a midnight time appended.
    if (value == null && "datetime".equals(getType())) {
      ScriptParameterPack modifiedPack =
          new ScriptParameterPack(getName(), getType(), getValue() + " 00:00:00");
      value = modifiedPack.getValueFromPack();
    }
    // A decimal value that BigDecimal cannot parse makes the method return a localized message
    // string in place of a value, skipping the data type validation below.
    if ("decimal".equals(getType())) {
      try {
        new BigDecimal(getValue());
      }
      catch (Exception e) {
        return DisplayKey.get("Java.Admin.Rules.ScriptParameter.InvalidDecimal", getValue());
      }
    }

    // The returned object is the converted value when conversion succeeded and otherwise the raw
    // string. When the property has a data type, a missing value is parsed by that data type only
    // so it can be passed to validateValue before returning.
    Object valueToUse = value != null ? value : getValue();
    IDataType dataType = DataTypes.get(leafProp);
    if (dataType != null) {
      if (value == null) {
        value = dataType.parseValue(leafProp, getValue());
      }
      dataType.asConstrainedDataType().validateValue(null, leafProp, value);
    }

    return valueToUse;
  }

  public IEntityPropertyInfo getProperty() {
    // Both getValueFromPack and getDefaultValueForDB depend on this lookup; the cast expects the
    // ScriptParameter property named by getAccessorName to be an entity property.
    return (IEntityPropertyInfo) ScriptParameter.TYPE.get().getTypeInfo_Entity().getProperty(getAccessorName());
  }

  /**
   * Being Externalizable, the class needs the public no-argument constructor above, and its stream
   * form is whatever XMLCodec produces rather than default field serialization.
   */
  public void readExternal(ObjectInput objectInput) throws IOException {
    XMLCodec.readExternal(objectInput, this);
  }

  public void writeExternal(ObjectOutput objectOutput) throws IOException {
    XMLCodec.writeExternal(objectOutput, this);
  }


  public String getXSIType() {
    return XSI_TYPE;
  }

  public Object read(XMLCodec inXML) throws IOException {
    // Name and type are read as attributes and the value as an element, mirroring write; a change
    // on one side needs the same change on the other.
    _name = inXML.readStringAttribute(TAG_NAME);
    _type = inXML.readStringAttribute(TAG_TYPE);
    _value = inXML.readStringElement(TAG_VALUE);
    return this;
  }

  public void write(XMLCodec outXML, Object obj) throws IOException {
    outXML.writeStringAttribute(TAG_NAME, getName());
    outXML.writeStringAttribute(TAG_TYPE, getType());
    outXML.writeStringElement(TAG_VALUE, getValue());
  }

  public static String getDescription(String paramName) {
    Languages locales = PLDependencies.getLanguages();
    // The lookup key is the prefix plus the name, so parameter Foo reads ScriptParameter.Foo from
    // the language properties.
    return locales.getProperty(DISPLAY_KEY_PREFIX + paramName);
  }

  public IType getFeatureType() {
    // Decimal parameters report BigDecimal directly; all other types use the feature type of the
    // property found by getProperty.
    if (getTypeTypekey().equals(ScriptParameterType.TC_DECIMAL.get())) {
      return TypeSystem.get(BigDecimal.class);
    }
    else {
      return getProperty().getFeatureType();
    }
  }
}
