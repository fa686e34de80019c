/*
 * Presents an XMLChildElementDeclaration as a property whose type is the intrinsic type built from
 * the declared element class. getField narrows the base field back to that declaration, and the
 * constructor's parameter type keeps that cast valid.
 */
package gw.xml.parser2;

import gw.lang.reflect.IPresentationInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IType;

@Deprecated
public class XMLChildElementPropertyInfo extends XMLFieldPropertyInfo {
  public XMLChildElementPropertyInfo(XMLChildElementDeclaration field, XMLNodeInstanceTypeInfo typeInfo) {
    super(field, typeInfo);
  }

  public IPropertyAccessor getAccessor() {
    return null;
  }

  public IType getFeatureType() {
    return XMLNodeIntrinsicTypeFactory.getType(getField().getElementClass());
  }
  
  public XMLChildElementDeclaration getField() {
    return (XMLChildElementDeclaration) super.getField();
  }

  public IPresentationInfo getPresentationInfo() {
    return new XMLChildElementPresentationInfo();
  }
}
