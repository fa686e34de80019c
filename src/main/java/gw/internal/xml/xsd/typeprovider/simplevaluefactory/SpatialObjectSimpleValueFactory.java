/*
 * Shared base for spatial simple-value factories. Subclasses supply getValueType and _deserialize,
 * and this class wraps a SpatialObject in Value. Both the string form and the serialized form of a
 * Value are the object's well-known text.
 */
package gw.internal.xml.xsd.typeprovider.simplevaluefactory;

import gw.api.database.spatial.SpatialObject;
import gw.internal.xml.XmlSerializationContext;
import gw.internal.xml.XmlSimpleValueBase;
import gw.internal.xml.simplevaluefactory.XmlSimpleValueFactory;
import gw.xml.TypeRef;
import gw.xml.XmlSimpleValue;

import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

abstract class SpatialObjectSimpleValueFactory extends XmlSimpleValueFactory
{
  protected XmlSimpleValue _makeSimpleValue(final Object gosuValue)
  {
    return new Value((SpatialObject) gosuValue);
  }

  protected class Value extends XmlSimpleValueBase
  {
    private SpatialObject _value;

    public Value(final SpatialObject value)
    {
      _value = value;
    }

    @Override
    public TypeRef getValueType()
    {
      // The type comes from the enclosing factory instance, so this one Value class reports each
      // subclass's own TYPE.
      return SpatialObjectSimpleValueFactory.this.getValueType();
    }

    public Object _getValue()
    {
      return _value;
    }

    public String _getStringValue(final boolean isEnumCode)
    {
      return _value.getWellKnownText();
    }

    public String _serialize(final XmlSerializationContext context)
    {
      return _value.getWellKnownText();
    }

    public List<QName> _getQNames()
    {
      return Collections.emptyList();
    }
  }
}
