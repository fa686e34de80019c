package gw.xsd.config.webservicecollection.types.complex;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlNamespace;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.config.webservicecollection.anonymous.elements.Setting_Env;
import gw.xsd.config.webservicecollection.anonymous.elements.Setting_Server;
import gw.xsd.config.webservicecollection.anonymous.elements.Setting_Service;
import gw.xsd.config.webservicecollection.util;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@SimplePropertyProcessing
@SuperTypeData(AnyType.class)
@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
public class Setting extends AnyType {

  public final static QName $QNAME = new QName("http://elnovio.com/config/webservicecollection", "setting", "");
  public final static XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/webservicecollection", "");
  public final static QName $ELEMENT_QNAME_Env = new QName("http://elnovio.com/config/webservicecollection", "env", "");
  public final static QName $ELEMENT_QNAME_Server = new QName("http://elnovio.com/config/webservicecollection", "server", "");
  public final static QName $ELEMENT_QNAME_Service = new QName("http://elnovio.com/config/webservicecollection", "service", "");
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.config.webservicecollection.types.complex.Setting", "gw.xsd.config.webservicecollection", false);

  public Setting() {
    super(1532484311, TYPE.get());
  }

  private Setting(XmlTypeInstanceState state) {
    super(1532484311, state);
  }

  protected Setting(int xtype, XmlTypeInstanceTypeDataImpl instanceData) {
    super(xtype, instanceData);
  }

  protected Setting(int xtype, XmlTypeInstanceState state) {
    super(xtype, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public Class<? extends Setting> get$Class() {
    return (Class<? extends Setting>) getClass();
  }

  public final void setEnv(String val) {
    TYPE.get().setPropertyValue(this, "_Env", val);
  }

  public final void setEnv_elem(Setting_Env val) {
    TYPE.get().setPropertyValue(this, "_Env_elem", val);
  }

  public final void setServer(String val) {
    TYPE.get().setPropertyValue(this, "_Server", val);
  }

  public final void setServer_elem(Setting_Server val) {
    TYPE.get().setPropertyValue(this, "_Server_elem", val);
  }

  public final void setService(Setting_Service val) {
    TYPE.get().setPropertyValue(this, "_Service", val);
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final String getEnv() {
    return (String) TYPE.get().getPropertyValue(this, "_Env");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final Setting_Env getEnv_elem() {
    return (Setting_Env) TYPE.get().getPropertyValue(this, "_Env_elem");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final String getServer() {
    return (String) TYPE.get().getPropertyValue(this, "_Server");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final Setting_Server getServer_elem() {
    return (Setting_Server) TYPE.get().getPropertyValue(this, "_Server_elem");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final Setting_Service getService() {
    return (Setting_Service) TYPE.get().getPropertyValue(this, "_Service");
  }

  @Override
  public Setting get$TypeInstance() {
    return this;
  }

}
