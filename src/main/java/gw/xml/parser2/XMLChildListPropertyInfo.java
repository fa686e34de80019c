/*
 * Presents an XMLChildListDeclaration as a property typed as an array of the element's intrinsic
 * type, and reports that property as not writable. The inner accessor reads the child list of a
 * PLXMLNode for this declaration and rejects every write.
 */
package gw.xml.parser2;

import gw.lang.reflect.IPresentationInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IType;

@Deprecated
public class XMLChildListPropertyInfo extends XMLFieldPropertyInfo {
  private ArrayPropertyAccessor _accessor;

  public XMLChildListPropertyInfo(XMLChildListDeclaration field, XMLNodeInstanceTypeInfo typeInfo) {
    super(field, typeInfo);
    _accessor = new ArrayPropertyAccessor();
  }

  public IPropertyAccessor getAccessor() {
    return null;
  }

  public IType getFeatureType() {
    return XMLNodeIntrinsicTypeFactory.getType(getField().getElementClass()).getArrayType();
  }
  public XMLChildListDeclaration getField() {
    return (XMLChildListDeclaration) super.getField();
  }

  /**
   * Overriding the one-argument form also changes isWritable(), which delegates here with a null
   * caller.
   */
  public boolean isWritable(IType whosAskin) {
    return false;    
  }

  public boolean isWritable() {
    return isWritable(null);
  }

  public IPresentationInfo getPresentationInfo() {
    return new XMLChildListPresentationInfo();
  }

  private class ArrayPropertyAccessor implements IPropertyAccessor {
    public Object getValue(Object ctx) {
      return ((PLXMLNode) ctx).getChildList(getField());
    }
  
    public void setValue(Object ctx, Object value) {
      throw new IllegalArgumentException();
    }
  }
}
