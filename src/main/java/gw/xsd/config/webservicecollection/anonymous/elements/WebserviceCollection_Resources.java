package gw.xsd.config.webservicecollection.anonymous.elements;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElement;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlNamespace;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.config.webservicecollection.Resource;
import gw.xsd.config.webservicecollection.util;

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing()
@SuperTypeData(value = {})
public final class WebserviceCollection_Resources
  extends XmlElement
{

  public final static QName $QNAME = new QName("http://elnovio.com/config/webservicecollection", "resources", "");
  public final static XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/webservicecollection", "");
  public final static QName $ELEMENT_QNAME_Resource = new QName("http://elnovio.com/config/webservicecollection", "resource", "");
  private final static LockingLazyVar <XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.webservicecollection.anonymous.elements.WebserviceCollection_Resources", "gw.xsd.config.webservicecollection", false);
  private final static LockingLazyVar <XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.webservicecollection.anonymous.types.complex.WebserviceCollection_Resources", "gw.xsd.config.webservicecollection", false);

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final gw.xsd.config.webservicecollection.anonymous.types.complex.WebserviceCollection_Resources get$TypeInstance() {
    return (gw.xsd.config.webservicecollection.anonymous.types.complex.WebserviceCollection_Resources) super.get$TypeInstance().cast(gw.xsd.config.webservicecollection.anonymous.types.complex.WebserviceCollection_Resources.class);
  }

  public final void set$TypeInstance(gw.xsd.config.webservicecollection.anonymous.types.complex.WebserviceCollection_Resources _WebserviceCollection_ResourcesTypeInstance) {
    _state.setTypeInstance(_WebserviceCollection_ResourcesTypeInstance);
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends WebserviceCollection_Resources> get$Class() {
    return (Class<? extends WebserviceCollection_Resources>) getClass();
  }

  public WebserviceCollection_Resources() {
    this(new gw.xsd.config.webservicecollection.anonymous.types.complex.WebserviceCollection_Resources());
  }

  public WebserviceCollection_Resources(gw.xsd.config.webservicecollection.anonymous.types.complex.WebserviceCollection_Resources _WebserviceCollection_ResourcesTypeInstance) {
    super(-349815819, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), _WebserviceCollection_ResourcesTypeInstance);
  }

  private WebserviceCollection_Resources(XmlElementState _state) {
    super(-349815819, _state);
  }

  public final void setResource(List<Resource> Resource) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Resource", Resource);
  }

  @Autocreate(value = Callable.class)
  @Autoinsert()
  public final List<Resource> getResource() {
    return (List<Resource>) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Resource");
  }

}
