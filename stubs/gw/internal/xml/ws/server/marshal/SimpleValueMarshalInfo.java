// Stand-in for the scripting-language runtime's gw.internal.xml.ws.server.marshal.SimpleValueMarshalInfo (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.ws.server.marshal;

import gw.internal.xml.simplevaluefactory.XmlSimpleValueFactory;
import gw.lang.reflect.IType;
import gw.xml.XmlElement;
import gw.xml.XmlSimpleValue;

import javax.xml.namespace.QName;

/**
 * Values that travel as the text of an element of a simple schema type, converted by a simple value factory.
 */
public class SimpleValueMarshalInfo extends MarshalInfo {

  private final QName _schemaType;
  private final XmlSimpleValueFactory _factory;
  private final XmlSimpleValue _defaultValue;

  /**
   * @param schemaType   the schema type of the text (e.g. xsd:string)
   * @param factory      converts between text and values
   * @param defaultValue the value of an element that is empty, or null
   */
  public SimpleValueMarshalInfo(IType type, QName schemaType, XmlSimpleValueFactory factory, XmlSimpleValue defaultValue, boolean component) {
    super(type, component);
    _schemaType = schemaType;
    _factory = factory;
    _defaultValue = defaultValue;
  }

  public QName getSchemaType() {
    return _schemaType;
  }

  @Override
  public Object unmarshal(XmlElement element) {
    String text = element.get$Text();
    if ((text == null || text.isEmpty()) && _defaultValue != null) {
      return _defaultValue.getValue();
    }
    return _factory.deserialize(text == null ? "" : text).getValue();
  }

  @Override
  public void marshal(XmlElement element, Object value) {
    element.set$SimpleValue(_factory.makeSimpleValue(value));
  }

  @Override
  public void declareType(XmlElement declaration, XmlElement schema) {
    declaration.setAttributeValue("type", "xs:" + _schemaType.getLocalPart());
  }
}
