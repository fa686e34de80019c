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
public final class Setting_Service_PortName
  extends XmlElement
{

  public static final QName $QNAME = new QName("http://elnovio.com/config/webservicecollection", "portName", "");
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/webservicecollection", "");

  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.webservicecollection.anonymous.elements.Setting_Service_PortName", "gw.xsd.config.webservicecollection", false);
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.w3c.xmlschema.types.simple.QName", "gw.xsd.w3c.xmlschema", true);

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final gw.xsd.w3c.xmlschema.types.simple.QName get$TypeInstance_2() {
    return (gw.xsd.w3c.xmlschema.types.simple.QName) super.get$TypeInstance().cast(gw.xsd.w3c.xmlschema.types.simple.QName.class);
  }

  public final void set$TypeInstance(gw.xsd.w3c.xmlschema.types.simple.QName value) {
    _state.setTypeInstance(value);
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final java.lang.Class<? extends Setting_Service_PortName> get$Class() {
    //noinspection unchecked
    return (java.lang.Class<? extends Setting_Service_PortName>) this.getClass();
  }
  
  public Setting_Service_PortName() {
    this(new gw.xsd.w3c.xmlschema.types.simple.QName());
  }

  public Setting_Service_PortName(gw.xsd.w3c.xmlschema.types.simple.QName value) {
    super(5217045, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), value);
  }

  private Setting_Service_PortName(XmlElementState state) {
    super(5217045, state);
  }

  public Setting_Service_PortName(QName value) {
    this();
    set$Value(value);
  }

  public final void setValue(QName value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "Value", value);
  }

  public final void set$Value(QName value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "Value", value);
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final QName getValue() {
    return (QName) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "Value");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final QName get$Value() {
    return (QName) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "Value");
  }

}
