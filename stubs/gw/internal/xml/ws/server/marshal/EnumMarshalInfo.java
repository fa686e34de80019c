// Stand-in for the scripting-language runtime's gw.internal.xml.ws.server.marshal.EnumMarshalInfo (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.ws.server.marshal;

import gw.lang.reflect.IEnumData;
import gw.lang.reflect.IEnumType;
import gw.lang.reflect.IEnumValue;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaBackedType;
import gw.xml.XmlElement;
import gw.xml.ws.WebServiceException;

/**
 * Values of an enumeration, which travel as their code.
 */
public class EnumMarshalInfo extends MarshalInfo {

  public EnumMarshalInfo(IType type, boolean component) {
    super(type, component);
  }

  /** Where the values of the enumeration are looked up by code: the type itself where it is one. */
  protected IEnumData getEnumData() {
    return getType() instanceof IEnumData ? (IEnumData) getType() : null;
  }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public Object unmarshal(XmlElement element) {
    String code = element.get$Text() == null ? "" : element.get$Text().trim();
    IEnumData data = getEnumData();
    if (data instanceof IEnumType) {
      IEnumValue value = ((IEnumType) data).getEnumValue(code);
      if (value == null) {
        throw new WebServiceException("No " + getType().getName() + " of code " + code, true);
      }
      return value;
    }
    if (getType() instanceof IJavaBackedType && ((IJavaBackedType) getType()).getBackingClass().isEnum()) {
      try {
        return Enum.valueOf((Class<Enum>) ((IJavaBackedType) getType()).getBackingClass(), code);
      }
      catch (IllegalArgumentException e) {
        throw new WebServiceException("No " + getType().getName() + " of code " + code, true);
      }
    }
    throw new WebServiceException("Cannot read values of " + getType().getName());
  }

  @Override
  public void marshal(XmlElement element, Object value) {
    element.set$Text(value instanceof IEnumValue ? ((IEnumValue) value).getCode()
                     : value instanceof Enum ? ((Enum<?>) value).name() : value.toString());
  }
}
