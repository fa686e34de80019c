package gw.xml.error.anonymous.types.complex;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(gw.xsd.w3c.xmlschema.types.complex.AnyType.class)
public class Cause extends gw.xsd.w3c.xmlschema.types.complex.AnyType {

  //======================================================================================================================
  // Fields

  public static final QName $ELEMENT_QNAME_Class = new QName("http://elnovio.com/xml/error", "class", "tns");

  public static final QName $ELEMENT_QNAME_Message = new QName("http://elnovio.com/xml/error", "message", "tns");

  public static final QName $ELEMENT_QNAME_StackTrace = new QName("http://elnovio.com/xml/error", "stackTrace", "tns");

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar(gw.xml.error.util.SchemaAccess, "gw.xml.error.anonymous.types.complex.Cause", "gw.xml.error", false);

  // Schema type id
  private static final int MY_TYPE_ID = 2044223258;

  //======================================================================================================================
  // Constructors

  public Cause() {
    super(MY_TYPE_ID, TYPE.get());
  }

  private Cause(XmlTypeInstanceState $state) {
    super(MY_TYPE_ID, $state);
  }

  protected Cause(int $schemaTypeId, XmlTypeInstanceTypeDataImpl $type) {
    super($schemaTypeId, $type);
  }

  protected Cause(int $schemaTypeId, XmlTypeInstanceState $state) {
    super($schemaTypeId, $state);
  }

  //======================================================================================================================
  // Methods

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public Class<? extends Cause> get$Class() {
    return (Class<? extends Cause>) getClass();
  }

  public final void set_Class(String value) {  TYPE.get().setPropertyValue(this, "_Class", value); }

  public final void setClass_elem(gw.xml.error.anonymous.elements.Cause_Class classElem) {  TYPE.get().setPropertyValue(this, "_Class_elem", classElem); }

  public final void setMessage(String value) {  TYPE.get().setPropertyValue(this, "_Message", value); }

  public final void setMessage_elem(gw.xml.error.anonymous.elements.Cause_Message messageElem) {  TYPE.get().setPropertyValue(this, "_Message_elem", messageElem); }

  public final void setStackTrace(List<String> values) {  TYPE.get().setPropertyValue(this, "_StackTrace", values); }

  public final void setStackTrace_elem(List<gw.xml.error.anonymous.elements.Cause_StackTrace> values) {  TYPE.get().setPropertyValue(this, "_StackTrace_elem", values); }

  @Autoinsert
  @Autocreate(Callable.class)
  public final String get_Class() {  return (String) TYPE.get().getPropertyValue(this, "_Class"); }

  @Autoinsert
  @Autocreate(Callable.class)
  public final gw.xml.error.anonymous.elements.Cause_Class getClass_elem() {  return (gw.xml.error.anonymous.elements.Cause_Class) TYPE.get().getPropertyValue(this, "_Class_elem"); }

  @Autoinsert
  @Autocreate(Callable.class)
  public final String getMessage() {  return (String) TYPE.get().getPropertyValue(this, "_Message"); }

  @Autoinsert
  @Autocreate(Callable.class)
  public final gw.xml.error.anonymous.elements.Cause_Message getMessage_elem() {  return (gw.xml.error.anonymous.elements.Cause_Message) TYPE.get().getPropertyValue(this, "_Message_elem"); }

  @Autoinsert
  @Autocreate(Callable.class)
  public final List<String> getStackTrace() {  return (List<String>) TYPE.get().getPropertyValue(this, "_StackTrace"); }

  @Autoinsert
  @Autocreate(Callable.class)
  public final List<gw.xml.error.anonymous.elements.Cause_StackTrace> getStackTrace_elem() {  return (List<gw.xml.error.anonymous.elements.Cause_StackTrace>) TYPE.get().getPropertyValue(this, "_StackTrace_elem"); }

  @Override
  public Cause get$TypeInstance() {
    return this;
  }
}
