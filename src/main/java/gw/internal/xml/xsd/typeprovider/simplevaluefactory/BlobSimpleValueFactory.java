/*
 * Converts between Blob values and XML simple-type text. _deserialize decodes Base64 text into a
 * Blob, and each Value it returns encodes the Blob's bytes back into Base64 for its string and
 * serialized forms. The factory and its inner Value report the same static TYPE.
 */
package gw.internal.xml.xsd.typeprovider.simplevaluefactory;

import gw.internal.xml.XmlDeserializationContext;
import gw.internal.xml.XmlSerializationContext;
import gw.internal.xml.XmlSimpleValueBase;
import gw.internal.xml.simplevaluefactory.XmlSimpleValueFactory;
import gw.lang.Blob;
import gw.util.Base64Util;
import gw.xml.TypeRef;
import gw.xml.XmlSimpleValue;

import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

public class BlobSimpleValueFactory extends XmlSimpleValueFactory {
  private static final TypeRef TYPE = TypeRef.getByJavaClass(Blob.class);

  @Override
  public TypeRef getValueType() {
    return TYPE;
  }

  /**
   * The cast is unchecked, so passing anything other than a Blob fails with ClassCastException.
   */
  protected XmlSimpleValue _makeSimpleValue(Object gosuValue) {
    return new Value((Blob) gosuValue);
  }

  protected XmlSimpleValue _deserialize(final XmlDeserializationContext context, final String stringValue,
                                        final boolean isDefault) {
    // The context and isDefault flag are ignored, and the whole text is decoded as Base64.
    return new Value(new Blob(Base64Util.decode(stringValue)));
  }

  private class Value extends XmlSimpleValueBase {
    private Blob _value;

    public Value(final Blob value) {
      _value = value;
    }

    @Override
    public TypeRef getValueType() {
      return TYPE;
    }

    public Object _getValue() {
      return _value;
    }

    public String _getStringValue(final boolean isEnumCode) {
      return Base64Util.encode(_value.getBytes());
    }

    public String _serialize(final XmlSerializationContext context) {
      // This goes through the base class's getStringValue rather than calling _getStringValue
      // directly.
      return getStringValue();
    }

    public List<QName> _getQNames() {
      return Collections.emptyList();
    }
  }
}
