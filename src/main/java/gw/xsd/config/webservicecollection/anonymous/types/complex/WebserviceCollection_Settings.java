package gw.xsd.config.webservicecollection.anonymous.types.complex;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.config.webservicecollection.Setting;
import gw.xsd.config.webservicecollection.util;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@SimplePropertyProcessing
@SuperTypeData(AnyType.class)
@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
public class WebserviceCollection_Settings extends AnyType {

  public final static QName $ELEMENT_QNAME_Setting = new QName("http://elnovio.com/config/webservicecollection", "setting", "");
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.config.webservicecollection.anonymous.types.complex.WebserviceCollection_Settings", "gw.xsd.config.webservicecollection", false);

  public WebserviceCollection_Settings() {
    super(-1005790487, TYPE.get());
  }

  private WebserviceCollection_Settings(XmlTypeInstanceState state) {
    super(-1005790487, state);
  }

  protected WebserviceCollection_Settings(int xtype, XmlTypeInstanceTypeDataImpl instanceData) {
    super(xtype, instanceData);
  }

  protected WebserviceCollection_Settings(int xtype, XmlTypeInstanceState state) {
    super(xtype, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public Class<? extends WebserviceCollection_Settings> get$Class() {
    return (Class<? extends WebserviceCollection_Settings>) getClass();
  }

  public final void setSetting(List<Setting> val) {
    TYPE.get().setPropertyValue(this, "_Setting", val);
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final List<Setting> getSetting() {
    return (List<Setting>) TYPE.get().getPropertyValue(this, "_Setting");
  }

  @Override
  public WebserviceCollection_Settings get$TypeInstance() {
    return this;
  }

}
