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
import gw.xsd.config.webservicecollection.Setting;
import gw.xsd.config.webservicecollection.util;

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing()
@SuperTypeData(value = {})
public final class WebserviceCollection_Settings
  extends XmlElement
{

  public final static QName $QNAME = new QName("http://elnovio.com/config/webservicecollection", "settings", "");
  public final static XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/webservicecollection", "");
  public final static QName $ELEMENT_QNAME_Setting = new QName("http://elnovio.com/config/webservicecollection", "setting", "");
  private final static LockingLazyVar <XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.webservicecollection.anonymous.elements.WebserviceCollection_Settings", "gw.xsd.config.webservicecollection", false);
  private final static LockingLazyVar <XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.webservicecollection.anonymous.types.complex.WebserviceCollection_Settings", "gw.xsd.config.webservicecollection", false);

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final gw.xsd.config.webservicecollection.anonymous.types.complex.WebserviceCollection_Settings get$TypeInstance() {
    return (gw.xsd.config.webservicecollection.anonymous.types.complex.WebserviceCollection_Settings) super.get$TypeInstance().cast(gw.xsd.config.webservicecollection.anonymous.types.complex.WebserviceCollection_Settings.class);
  }

  public final void set$TypeInstance(gw.xsd.config.webservicecollection.anonymous.types.complex.WebserviceCollection_Settings _WebserviceCollection_SettingsTypeInstance) {
    _state.setTypeInstance(_WebserviceCollection_SettingsTypeInstance);
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends WebserviceCollection_Settings> get$Class() {
    return (Class<? extends WebserviceCollection_Settings>) getClass();
  }

  public WebserviceCollection_Settings() {
    this(new gw.xsd.config.webservicecollection.anonymous.types.complex.WebserviceCollection_Settings());
  }

  public WebserviceCollection_Settings(gw.xsd.config.webservicecollection.anonymous.types.complex.WebserviceCollection_Settings _WebserviceCollection_SettingsTypeInstance) {
    super(656032851, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), _WebserviceCollection_SettingsTypeInstance);
  }

  private WebserviceCollection_Settings(XmlElementState _state) {
    super(656032851, _state);
  }

  public final void setSetting(List<Setting> Setting) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Setting", Setting);
  }

  @Autocreate(value = Callable.class)
  @Autoinsert()
  public final List<Setting> getSetting() {
    return (List<Setting>) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Setting");
  }

}
