// Stand-in for the scripting-language runtime's gw.internal.xml.simplevaluefactory.SimpleSimpleValueFactory (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.simplevaluefactory;

import gw.internal.xml.XmlDeserializationContext;
import gw.internal.xml.XmlSerializationContext;
import gw.internal.xml.XmlSimpleValueBase;
import gw.xml.TypeRef;
import gw.xml.XmlSimpleValue;
import gw.xml.XmlSimpleValueException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Values of a class that is written as its {@code toString()} and read back through its constructor taking a
 * string.
 */
public class SimpleSimpleValueFactory extends XmlSimpleValueFactory {

  private final Class<?> _valueClass;
  private final TypeRef _type;

  public SimpleSimpleValueFactory(Class<?> valueClass) {
    _valueClass = valueClass;
    _type = TypeRef.getByJavaClass(valueClass);
  }

  @Override
  public TypeRef getValueType() {
    return _type;
  }

  @Override
  protected XmlSimpleValue _makeSimpleValue(Object value) {
    return new Value(_valueClass.cast(value));
  }

  @Override
  protected XmlSimpleValue _deserialize(XmlDeserializationContext context, String stringValue, boolean isDefault) {
    try {
      Constructor<?> ctor = _valueClass.getConstructor(String.class);
      return new Value(ctor.newInstance(stringValue));
    }
    catch (InvocationTargetException e) {
      throw new XmlSimpleValueException(e.getCause(), "Not a value of " + _valueClass.getName(), new Object[]{stringValue});
    }
    catch (ReflectiveOperationException e) {
      throw new XmlSimpleValueException(e, "No constructor from text on " + _valueClass.getName(), new Object[]{stringValue});
    }
  }

  private final class Value extends XmlSimpleValueBase {
    private final Object _value;

    Value(Object value) {
      _value = value;
    }

    @Override
    public TypeRef getValueType() {
      return _type;
    }

    @Override
    public Object _getValue() {
      return _value;
    }

    @Override
    public String _getStringValue(boolean isEnumCode) {
      return _value.toString();
    }

    @Override
    public String _serialize(XmlSerializationContext context) {
      return _value.toString();
    }

    @Override
    public List<QName> _getQNames() {
      return Collections.emptyList();
    }
  }
}
