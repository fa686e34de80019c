// Stand-in for the scripting-language runtime's gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.codegen.bytecode;

import gw.internal.xml.XmlAttributeTypeDataImpl;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlEnumerationTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.util.LockingLazyVar;
import gw.xml.XmlElement;
import gw.xml.XmlException;
import gw.xml.XmlSchemaAccess;
import gw.xml.XmlTypeInstance;

/**
 * The type data of a generated type, made on first use from the generated class of that name: element, type
 * instance, web service port, enumeration or attribute type data, by what the class is.
 */
public class InitTypeLockingLazyVar<T> extends LockingLazyVar<T> {

  private final XmlSchemaAccess<?> _schemaAccess;
  private final String _typeName;
  private final String _packageName;

  public InitTypeLockingLazyVar(XmlSchemaAccess<?> schemaAccess, String typeName, String packageName, boolean anonymous) {
    _schemaAccess = schemaAccess;
    _typeName = typeName;
    _packageName = packageName;
  }

  public XmlSchemaAccess<?> getSchemaAccess() {
    return _schemaAccess;
  }

  public String getPackageName() {
    return _packageName;
  }

  @Override
  @SuppressWarnings("unchecked")
  protected T init() {
    Class<?> type;
    try {
      type = Class.forName(_typeName, false, InitTypeLockingLazyVar.class.getClassLoader());
    }
    catch (ClassNotFoundException e) {
      throw new XmlException("No generated XML type " + _typeName, e);
    }
    if (XmlElement.class.isAssignableFrom(type)) {
      return (T) XmlElementTypeDataImpl.forClass(type);
    }
    if (XmlTypeInstance.class.isAssignableFrom(type)) {
      return (T) XmlTypeInstanceTypeDataImpl.forClass(type);
    }
    if (gw.internal.xml.ws.WsdlPortImpl.class.isAssignableFrom(type)) {
      return (T) gw.internal.xml.ws.WsdlPortTypeDataImpl.forClass(type);
    }
    if (type.isEnum()) {
      return (T) XmlEnumerationTypeDataImpl.forClass(type);
    }
    return (T) XmlAttributeTypeDataImpl.forClass(type);
  }
}
