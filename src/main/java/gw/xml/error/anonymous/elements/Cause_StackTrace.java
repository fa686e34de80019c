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
public final class Cause_StackTrace extends gw.internal.xml.simplevalues.StringXmlElement {
  public static final QName $QNAME = new QName("http://elnovio.com/xml/error", "stackTrace", "tns") ;

  public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/xml/error", "tns") ;

  public Cause_StackTrace() {
    this(new gw.xsd.w3c.xmlschema.types.simple.String()) ;
  }

  public Cause_StackTrace(gw.xsd.w3c.xmlschema.types.simple.String value) {
    super(254310606, $QNAME, TYPE.get(), (XmlTypeInstanceTypeDataImpl) StringXmlElement.TYPEINSTANCETYPE.get(), value) ;
  }

  private Cause_StackTrace(XmlElementState state) {
    super(254310606, state) ;
  }

  public Cause_StackTrace(String value) {
    this() ;
    this.set$Value(value) ;
  }

  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xml.error.anonymous.elements.Cause_StackTrace", "gw.xml.error", false);

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends Cause_StackTrace> get$Class() {
    return ((Class) (this.getClass() ));
  }

}
