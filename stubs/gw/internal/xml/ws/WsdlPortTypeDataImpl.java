// Stand-in for the scripting-language runtime's gw.internal.xml.ws.WsdlPortTypeDataImpl (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.ws;

import gw.xml.XmlException;

import java.lang.reflect.Field;
import java.net.URI;

import javax.xml.namespace.QName;

/**
 * The type data of a generated web service port: its address, port and service names, read from the
 * {@code ADDRESS}, {@code PORT_QNAME} and {@code SERVICE_QNAME} constants the port class declares.
 */
public class WsdlPortTypeDataImpl {

  private final Class<?> _portClass;
  private final URI _address;
  private final QName _portQName;
  private final QName _serviceQName;

  public WsdlPortTypeDataImpl(Class<?> portClass) {
    _portClass = portClass;
    _address = (URI) constant(portClass, "ADDRESS");
    _portQName = (QName) constant(portClass, "PORT_QNAME");
    _serviceQName = (QName) constant(portClass, "SERVICE_QNAME");
  }

  private static Object constant(Class<?> portClass, String name) {
    try {
      Field field = portClass.getField(name);
      return field.get(null);
    }
    catch (ReflectiveOperationException e) {
      throw new XmlException("Port " + portClass.getName() + " has no constant " + name, e);
    }
  }

  public static WsdlPortTypeDataImpl forClass(Class<?> portClass) {
    return new WsdlPortTypeDataImpl(portClass);
  }

  public Class<?> getPortClass() {
    return _portClass;
  }

  /** The address the WSDL gives the port. */
  public URI getAddress() {
    return _address;
  }

  public QName getPortQName() {
    return _portQName;
  }

  public QName getServiceQName() {
    return _serviceQName;
  }
}
