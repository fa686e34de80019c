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
public final class Cause_Class extends gw.internal.xml.simplevalues.StringXmlElement {
  public static final QName $QNAME = new QName("http://elnovio.com/xml/error", "class", "tns") ;

  public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/xml/error", "tns") ;

  public Cause_Class() {
    this(new gw.xsd.w3c.xmlschema.types.simple.String()) ;
  }

  public Cause_Class(gw.xsd.w3c.xmlschema.types.simple.String value) {
    super(-484210265, $QNAME, TYPE.get(), (XmlTypeInstanceTypeDataImpl) StringXmlElement.TYPEINSTANCETYPE.get(), value) ;
  }

  private Cause_Class(XmlElementState state) {
    super(-484210265, state) ;
  }

  public Cause_Class(String value) {
    this() ;
    this.set$Value(value) ;
  }

  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xml.error.anonymous.elements.Cause_Class", "gw.xml.error", false);

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends Cause_Class> get$Class() {
    return ((Class) (this.getClass() ));
  }

}
