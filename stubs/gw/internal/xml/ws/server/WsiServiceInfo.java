// Stand-in for the scripting-language runtime's gw.internal.xml.ws.server.WsiServiceInfo (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.ws.server;

import gw.internal.xml.XmlSchemaIndex;
import gw.lang.reflect.IType;
import gw.xsd.w3c.wsdl.Definitions;
import gw.xsd.w3c.xmlschema.Schema;

import java.util.ArrayList;
import java.util.List;

/**
 * What the servlet knows of one web service while it serves or describes it: the service's schema and WSDL, the
 * other schemas they use, the exceptions its operations declare.
 */
public class WsiServiceInfo {

  private final IType _serviceType;
  private final Schema _schema = new Schema();
  private final Definitions _wsdl = new Definitions();
  private final List<XmlSchemaIndex> _schemas = new ArrayList<>();
  private final List<IType> _thrownExceptions = new ArrayList<>();

  public WsiServiceInfo(IType serviceType, String targetNamespace) {
    _serviceType = serviceType;
    _schema.setTargetNamespace(targetNamespace);
    _wsdl.setTargetNamespace(targetNamespace);
  }

  public IType getServiceType() {
    return _serviceType;
  }

  /** The schema of the service's own elements. */
  public Schema getSchema() {
    return _schema;
  }

  /** The schemas the service's schema and WSDL refer to. */
  public List<XmlSchemaIndex> getSchemas() {
    return _schemas;
  }

  public Definitions getWsdl() {
    return _wsdl;
  }

  /** The exception types the service's operations declare; these are answered as faults with a detail. */
  public List<IType> getThrownExceptions() {
    return _thrownExceptions;
  }

  /**
   * True when values of the enumeration type travel as plain strings (xsd:string) rather than as the enumeration;
   * a service asks for that with an annotation, which compiled services here do not carry, so never.
   */
  public boolean exposeEnumAsString(IType type) {
    return false;
  }
}
