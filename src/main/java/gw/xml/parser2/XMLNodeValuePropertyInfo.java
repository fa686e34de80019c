/*
 * Exposes a node's text value as a property typed by the Java class in its
 * XMLNodeValueDeclaration. Reads and writes go straight to the node's text through a stateless
 * accessor created once per property.
 */
package gw.xml.parser2;

import gw.lang.reflect.IPresentationInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

@Deprecated
public class XMLNodeValuePropertyInfo extends XMLFieldPropertyInfo {
  private IPropertyAccessor _accessor;

  public XMLNodeValuePropertyInfo(XMLNodeValueDeclaration field, XMLNodeInstanceTypeInfo typeInfo) {
    super(field, typeInfo);
    _accessor = new ValuePropertyAccessor();
  }

  @Override
  public IPropertyAccessor getAccessor() {
    return _accessor;
  }

  @Override
  public IType getFeatureType() {
    // Assumes the field is an XMLNodeValueDeclaration, which the constructor requires.
    return TypeSystem.get(((XMLNodeValueDeclaration) getField()).getType());
  }

  private static class ValuePropertyAccessor implements IPropertyAccessor {

    public Object getValue(Object ctx) {
      return ((PLXMLNode) ctx).getText();
    }

    public void setValue(Object ctx, Object value) {
      // Any value is stored in its toString form, so setting the integer 42 stores the text "42";
      // null sets the text to null.
      String strValue = value == null ? null : value.toString();
      ((PLXMLNode) ctx).setText(strValue);
    }
  }

  @Override
  public IPresentationInfo getPresentationInfo() {
    return new XMLNodeValuePresentationInfo();
  }
}
