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
import gw.xml.date.XmlDuration;

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(Detail.class)
public class Error extends Detail {

  //======================================================================================================================
  // Fields

  public static final QName $QNAME = new QName("http://elnovio.com/xml/error", "error", "tns");

  public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/xml/error", "tns");

  public static final QName $ELEMENT_QNAME_Detail = new QName("http://elnovio.com/xml/error", "detail", "tns");

  public static final QName $ATTRIBUTE_QNAME_Status = new QName("", "status", "");

  public static final QName $ATTRIBUTE_QNAME_Fault = new QName("", "fault", "");

  public static final QName $ATTRIBUTE_QNAME_ErrorCode = new QName("", "errorCode", "");

  public static final QName $ATTRIBUTE_QNAME_Retryable = new QName("", "retryable", "");

  public static final QName $ELEMENT_QNAME_Message = new QName("http://elnovio.com/xml/error", "message", "tns");

  public static final QName $ELEMENT_QNAME_DeveloperMessage = new QName("http://elnovio.com/xml/error", "developerMessage", "tns");

  public static final QName $ELEMENT_QNAME_Property = new QName("http://elnovio.com/xml/error", "property", "tns");

  public static final QName $ELEMENT_QNAME_Cause = new QName("http://elnovio.com/xml/error", "cause", "tns");

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar(gw.xml.error.util.SchemaAccess, "gw.xml.error.types.complex.Error", "gw.xml.error", false);

  // Schema type id
  private static final int MY_TYPE_ID = -618422790;

  //======================================================================================================================
  // Constructors

  public Error() {
    super(MY_TYPE_ID, TYPE.get());
  }

  private Error(XmlTypeInstanceState $state) {
    super(MY_TYPE_ID, $state);
  }

  protected Error(int $schemaTypeId, XmlTypeInstanceTypeDataImpl $type) {
    super($schemaTypeId, $type);
  }

  protected Error(int $schemaTypeId, XmlTypeInstanceState $state) {
    super($schemaTypeId, $state);
  }

  //======================================================================================================================
  // Methods

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  @Override
  public Class<? extends Error> get$Class() {
    return (Class<? extends Error>) getClass();
  }

  public final void setDetail(List<gw.xml.error.Detail> detail) {  TYPE.get().setPropertyValue(this, "_Detail", detail); }

  public final void setStatus(Integer value) {  TYPE.get().setPropertyValue(this, "_Status", value); }

  public final void setFault(String value) {  TYPE.get().setPropertyValue(this, "_Fault", value); }

  public final void setErrorCode(String value) {  TYPE.get().setPropertyValue(this, "_ErrorCode", value); }

  public final void setRetryable(XmlDuration value) {  TYPE.get().setPropertyValue(this, "_Retryable", value); }

  @Autoinsert
  @Autocreate(Callable.class)
  public final List<gw.xml.error.Detail> getDetail() {  return (List<gw.xml.error.Detail>) TYPE.get().getPropertyValue(this, "_Detail"); }

  @Autoinsert
  @Autocreate(Callable.class)
  public final Integer getStatus() {  return (Integer) TYPE.get().getPropertyValue(this, "_Status"); }

  @Autoinsert
  @Autocreate(Callable.class)
  public final String getFault() {  return (String) TYPE.get().getPropertyValue(this, "_Fault"); }

  @Autoinsert
  @Autocreate(Callable.class)
  public final String getErrorCode() {  return (String) TYPE.get().getPropertyValue(this, "_ErrorCode"); }

  @Autoinsert
  @Autocreate(Callable.class)
  public final XmlDuration getRetryable() {  return (XmlDuration) TYPE.get().getPropertyValue(this, "_Retryable"); }

  public Error get$TypeInstance_2() {
    return this;
  }

  @Override
  public Error get$TypeInstance() {
    return get$TypeInstance_2();
  }
}
