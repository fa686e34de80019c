/*
 * Connects a typelist to the XML simple-value framework. Gosu values are matched to the list's
 * enum values, and XML text is matched by constant name. Both paths wrap the result in the inner
 * Value, which writes out the typekey code and reports the factory's value type. getValueType
 * tries a lookup by name for lists whose name starts with "typekey.". Otherwise, or when that
 * lookup throws, it falls back to a TypeRef built from the typelist object.
 */
package com.elnovio.commons.typelist;

import com.elnovio.commons.entity.type.ITypeListTypeInternal;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.ITypeList;
import gw.internal.xml.XmlDeserializationContext;
import gw.internal.xml.XmlSerializationContext;
import gw.internal.xml.XmlSimpleValueBase;
import gw.internal.xml.simplevaluefactory.XmlSimpleValueFactory;
import gw.lang.reflect.IEnumValue;
import gw.xml.TypeRef;
import gw.xml.XmlSimpleValue;
import gw.xml.XmlSimpleValueException;

import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

public class GosuTypekeySimpleValueFactory extends XmlSimpleValueFactory {
  private final ITypeListTypeInternal<?> _typeList;

  public GosuTypekeySimpleValueFactory(ITypeList<?> typekeyType) {
    _typeList = InternalMethods.asITypeListTypeInternal(typekeyType);
  }

  @Override
  public TypeRef getValueType() {
    if (_typeList.getName().startsWith("typekey.")) {
      try {
        return TypeRef.getByName(_typeList.getName());
      }
      catch (Exception e) {
      }
    }
    return TypeRef.getFromObject(_typeList);
  }

  protected XmlSimpleValue _makeSimpleValue(Object gosuValue) {
    // A String is first tried as a constant name, for example "open" against constant "open",
    // giving getEnumValue("open"). If no constant matches, or the input is not a String, the
    // second pass compares each enum value's getValue() with equals.
    if (gosuValue instanceof String) {
      List<String> enumStrings = _typeList.getEnumConstants();
      for (String enumString : enumStrings) {
        if (enumString.equals(gosuValue)) {
          return new Value(_typeList.getEnumValue(enumString));
        }
      }
    }

    List<IEnumValue> enumValues = _typeList.getEnumValues();
    for (IEnumValue enumValue : enumValues) {
      if (enumValue.getValue().equals(gosuValue)) {
        return new Value(enumValue);
      }
    }
    // Reached only when neither pass matched.
    throw new IllegalStateException("Enum value not found for type " + _typeList + ": " + gosuValue);
  }

  protected XmlSimpleValue _deserialize(XmlDeserializationContext context, String stringValue, boolean isDefault) {
    // A null result means the text is not a constant of this list, so it is reported with the text
    // as the message argument.
    IEnumValue value = _typeList.getEnumValue(stringValue);
    if (value == null) {
      throw new XmlSimpleValueException(null, "Xml.Error.SimpleValue.Enum.Constant.Exception", new Object[]{stringValue});
    }
    return new Value(value);
  }

  private class Value extends XmlSimpleValueBase {
    private final IEnumValue _value;

    public Value(IEnumValue value) {
      _value = value;
    }

    /**
     * isEnumCode is ignored, so the string form and the serialized form are both the typekey code.
     */
    public String _getStringValue(boolean isEnumCode) {
      return _value.getCode();
    }

    public Object _getValue() {
      return _value.getValue();
    }

    public String _serialize(XmlSerializationContext context) {
      return _value.getCode();
    }

    @Override
    public TypeRef getValueType() {
      return GosuTypekeySimpleValueFactory.this.getValueType();
    }

    public List<QName> _getQNames() {
      return Collections.emptyList();
    }
  }
}
