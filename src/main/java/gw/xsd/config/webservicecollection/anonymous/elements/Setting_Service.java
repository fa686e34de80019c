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
import gw.xsd.config.webservicecollection.util;

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData({
})
public final class Setting_Service
  extends XmlElement
{

  public static final QName $QNAME = new QName("http://elnovio.com/config/webservicecollection", "service", "");
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/webservicecollection", "");
  public static final QName $ELEMENT_QNAME_ServiceName = new QName("http://elnovio.com/config/webservicecollection", "serviceName", "");
  public static final QName $ELEMENT_QNAME_PortName = new QName("http://elnovio.com/config/webservicecollection", "portName", "");

  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.webservicecollection.anonymous.elements.Setting_Service", "gw.xsd.config.webservicecollection", false);
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.webservicecollection.anonymous.types.complex.Setting_Service", "gw.xsd.config.webservicecollection", false);

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final gw.xsd.config.webservicecollection.anonymous.types.complex.Setting_Service get$TypeInstance_2() {
    return (gw.xsd.config.webservicecollection.anonymous.types.complex.Setting_Service) super.get$TypeInstance().cast(gw.xsd.config.webservicecollection.anonymous.types.complex.Setting_Service.class);
  }

  public final void set$TypeInstance(gw.xsd.config.webservicecollection.anonymous.types.complex.Setting_Service value) {
    _state.setTypeInstance(value);
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final java.lang.Class<? extends Setting_Service> get$Class() {
    //noinspection unchecked
    return (java.lang.Class<? extends Setting_Service>) this.getClass();
  }
  
  public Setting_Service() {
    this(new gw.xsd.config.webservicecollection.anonymous.types.complex.Setting_Service());
  }

  public Setting_Service(gw.xsd.config.webservicecollection.anonymous.types.complex.Setting_Service value) {
    super(-2089416234, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), value);
  }

  private Setting_Service(XmlElementState state) {
    super(-2089416234, state);
  }

  public final void setServiceName(QName value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_ServiceName", value);
  }

  public final void setServiceName_elem(gw.xsd.config.webservicecollection.anonymous.elements.Setting_Service_ServiceName value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_ServiceName_elem", value);
  }

  public final void setPortName(QName value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_PortName", value);
  }

  public final void setPortName_elem(gw.xsd.config.webservicecollection.anonymous.elements.Setting_Service_PortName value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_PortName_elem", value);
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final QName getServiceName() {
    return (QName) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_ServiceName");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final gw.xsd.config.webservicecollection.anonymous.elements.Setting_Service_ServiceName getServiceName_elem() {
    return (gw.xsd.config.webservicecollection.anonymous.elements.Setting_Service_ServiceName) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_ServiceName_elem");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final QName getPortName() {
    return (QName) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_PortName");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final gw.xsd.config.webservicecollection.anonymous.elements.Setting_Service_PortName getPortName_elem() {
    return (gw.xsd.config.webservicecollection.anonymous.elements.Setting_Service_PortName) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_PortName_elem");
  }

}
