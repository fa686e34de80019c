package gw.xml.error.types.complex;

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

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(gw.xsd.w3c.xmlschema.types.complex.AnyType.class)
public class Detail extends gw.xsd.w3c.xmlschema.types.complex.AnyType {

  //======================================================================================================================
  // Fields

  public static final QName $QNAME = new QName("http://elnovio.com/xml/error", "detail", "tns");

  public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/xml/error", "tns");

  public static final QName $ELEMENT_QNAME_Message = new QName("http://elnovio.com/xml/error", "message", "tns");

  public static final QName $ELEMENT_QNAME_DeveloperMessage = new QName("http://elnovio.com/xml/error", "developerMessage", "tns");

  public static final QName $ELEMENT_QNAME_Property = new QName("http://elnovio.com/xml/error", "property", "tns");

  public static final QName $ELEMENT_QNAME_Cause = new QName("http://elnovio.com/xml/error", "cause", "tns");

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar(gw.xml.error.util.SchemaAccess, "gw.xml.error.types.complex.Detail", "gw.xml.error", false);

  // Schema type id
  private static final int MY_TYPE_ID = -2031826273;

  //======================================================================================================================
  // Constructors

  public Detail() {
    super(MY_TYPE_ID, TYPE.get());
  }

  private Detail(XmlTypeInstanceState $state) {
    super(MY_TYPE_ID, $state);
  }

  protected Detail(int $schemaTypeId, XmlTypeInstanceTypeDataImpl $type) {
    super($schemaTypeId, $type);
  }

  protected Detail(int $schemaTypeId, XmlTypeInstanceState $state) {
    super($schemaTypeId, $state);
  }

  //======================================================================================================================
  // Methods

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public Class<? extends Detail> get$Class() {
    return (Class<? extends Detail>) getClass();
  }

  public final void setMessage(String value) {  TYPE.get().setPropertyValue(this, "_Message", value); }

  public final void setMessage_elem(gw.xml.error.anonymous.elements.Detail_Message messageElem) {  TYPE.get().setPropertyValue(this, "_Message_elem", messageElem); }

  public final void setDeveloperMessage(String value) {  TYPE.get().setPropertyValue(this, "_DeveloperMessage", value); }

  public final void setDeveloperMessage_elem(gw.xml.error.anonymous.elements.Detail_DeveloperMessage messageElem) {  TYPE.get().setPropertyValue(this, "_DeveloperMessage_elem", messageElem); }

  public final void setProperty(List<gw.xml.error.Property> properties) {  TYPE.get().setPropertyValue(this, "_Property", properties); }

  public final void setCause(gw.xml.error.Cause cause) {  TYPE.get().setPropertyValue(this, "_Cause", cause); }

  @Autoinsert
  @Autocreate(Callable.class)
  public final String getMessage() {  return (String) TYPE.get().getPropertyValue(this, "_Message"); }

  @Autoinsert
  @Autocreate(Callable.class)
  public final gw.xml.error.anonymous.elements.Detail_Message getMessage_elem() {  return (gw.xml.error.anonymous.elements.Detail_Message) TYPE.get().getPropertyValue(this, "_Message_elem"); }

  @Autoinsert
  @Autocreate(Callable.class)
  public final String getDeveloperMessage() {  return (String) TYPE.get().getPropertyValue(this, "_DeveloperMessage"); }

  @Autoinsert
  @Autocreate(Callable.class)
  public final gw.xml.error.anonymous.elements.Detail_DeveloperMessage getDeveloperMessage_elem() {  return (gw.xml.error.anonymous.elements.Detail_DeveloperMessage) TYPE.get().getPropertyValue(this, "_DeveloperMessage_elem"); }

  @Autoinsert
  @Autocreate(Callable.class)
  public final List<gw.xml.error.Property> getProperty() {  return (List<gw.xml.error.Property>) TYPE.get().getPropertyValue(this, "_Property"); }

  @Autoinsert
  @Autocreate(Callable.class)
  public final gw.xml.error.Cause getCause() {  return (gw.xml.error.Cause) TYPE.get().getPropertyValue(this, "_Cause"); }

  @Override
  public Detail get$TypeInstance() {
    return this;
  }
}
