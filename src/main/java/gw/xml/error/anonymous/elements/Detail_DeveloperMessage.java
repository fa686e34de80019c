package gw.xml.error.anonymous.elements;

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
import gw.xml.error.util;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData( {
})
public final class Detail_DeveloperMessage extends gw.internal.xml.simplevalues.StringXmlElement {
  public static final QName $QNAME = new QName("http://elnovio.com/xml/error", "developerMessage", "tns") ;

  public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/xml/error", "tns") ;

  public Detail_DeveloperMessage() {
    this(new gw.xsd.w3c.xmlschema.types.simple.String()) ;
  }

  public Detail_DeveloperMessage(gw.xsd.w3c.xmlschema.types.simple.String value) {
    super(-565956784, $QNAME, TYPE.get(), (XmlTypeInstanceTypeDataImpl) StringXmlElement.TYPEINSTANCETYPE.get(), value) ;
  }

  private Detail_DeveloperMessage(XmlElementState state) {
    super(-565956784, state) ;
  }

  public Detail_DeveloperMessage(String value) {
    this() ;
    this.set$Value(value) ;
  }

  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xml.error.anonymous.elements.Detail_DeveloperMessage", "gw.xml.error", false);

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends Detail_DeveloperMessage> get$Class() {
    return ((Class) (this.getClass() ));
  }

}
