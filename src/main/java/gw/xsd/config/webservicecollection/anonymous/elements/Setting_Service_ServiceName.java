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

@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing()
@SuperTypeData(value = {})
public final class Setting_Service_ServiceName
  extends XmlElement
{

  public final static QName $QNAME = new QName("http://elnovio.com/config/webservicecollection", "serviceName", "");
  public final static XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/webservicecollection", "");
  private final static LockingLazyVar <XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.webservicecollection.anonymous.elements.Setting_Service_ServiceName", "gw.xsd.config.webservicecollection", false);
  private final static LockingLazyVar <XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.w3c.xmlschema.types.simple.QName", "gw.xsd.w3c.xmlschema", true);

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final gw.xsd.w3c.xmlschema.types.simple.QName get$TypeInstance() {
    return (gw.xsd.w3c.xmlschema.types.simple.QName) super.get$TypeInstance().cast(gw.xsd.w3c.xmlschema.types.simple.QName.class);
  }

  public final void set$TypeInstance(gw.xsd.w3c.xmlschema.types.simple.QName _QNameTypeInstance) {
    _state.setTypeInstance(_QNameTypeInstance);
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends Setting_Service_ServiceName> get$Class() {
    return (Class<? extends Setting_Service_ServiceName>) getClass();
  }

  public Setting_Service_ServiceName() {
    this(new gw.xsd.w3c.xmlschema.types.simple.QName());
  }

  public Setting_Service_ServiceName(gw.xsd.w3c.xmlschema.types.simple.QName _QNameTypeInstance) {
    super(-895856169, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), _QNameTypeInstance);
  }

  private Setting_Service_ServiceName(XmlElementState _state) {
    super(-895856169, _state);
  }

  public Setting_Service_ServiceName(QName Value) {
    this();
    set$Value(Value);
  }

  public final void setValue(QName Value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "Value", Value);
  }

  public final void set$Value(QName Value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "Value", Value);
  }

  @Autocreate(value = Callable.class)
  @Autoinsert()
  public final QName getValue() {
    return (QName) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "Value");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert()
  public final QName get$Value() {
    return (QName) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "Value");
  }

}
