// Stand-in for the scripting-language runtime's gw.internal.xml.XmlSimpleValueBase (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml;

import gw.xml.XmlSimpleValue;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Base of simple values: subclasses give the value, its text and its serialized form.
 */
public abstract class XmlSimpleValueBase extends XmlSimpleValue {

  public abstract Object _getValue();

  public abstract String _getStringValue(boolean isEnumCode);

  public abstract String _serialize(XmlSerializationContext context);

  public abstract List<QName> _getQNames();

  @Override
  public final Object getValue() {
    return _getValue();
  }

  @Override
  public final String getStringValue() {
    return _getStringValue(false);
  }

  @Override
  public String serialize(XmlSerializationContext context) {
    return _serialize(context);
  }

  @Override
  public final List<QName> getQNames() {
    return _getQNames();
  }
}
