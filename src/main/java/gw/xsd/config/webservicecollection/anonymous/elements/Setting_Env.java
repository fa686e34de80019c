package gw.xsd.config.webservicecollection.anonymous.elements;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.simplevalues.StringXmlElement;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlNamespace;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.config.webservicecollection.util;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData({
})
public final class Setting_Env
  extends StringXmlElement
{

  public static final QName $QNAME = new QName("http://elnovio.com/config/webservicecollection", "env", "");
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/webservicecollection", "");

  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.webservicecollection.anonymous.elements.Setting_Env", "gw.xsd.config.webservicecollection", false);

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final java.lang.Class<? extends Setting_Env> get$Class() {
    //noinspection unchecked
    return (java.lang.Class<? extends Setting_Env>) this.getClass();
  }
  
  public Setting_Env() {
    this(new gw.xsd.w3c.xmlschema.types.simple.String());
  }

  public Setting_Env(gw.xsd.w3c.xmlschema.types.simple.String value) {
    super(1749845134, $QNAME, TYPE.get(), (XmlTypeInstanceTypeDataImpl) StringXmlElement.TYPEINSTANCETYPE.get(), value);
  }

  private Setting_Env(XmlElementState state) {
    super(1749845134, state);
  }

  public Setting_Env(String value) {
    this();
    set$Value(value);
  }

}
