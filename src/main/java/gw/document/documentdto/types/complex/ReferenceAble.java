package gw.document.documentdto.types.complex;

import gw.document.documentdto.anonymous.elements.ReferenceAble_Boolean;
import gw.document.documentdto.anonymous.elements.ReferenceAble_Date;
import gw.document.documentdto.anonymous.elements.ReferenceAble_Link;
import gw.document.documentdto.anonymous.elements.ReferenceAble_Property;
import gw.document.documentdto.anonymous.elements.ReferenceAble_Reference;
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
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(AnyType.class)
public class ReferenceAble extends AnyType {

  public final static QName $QNAME = new QName("http://elnovio.com/document/DocumentDTO", "reference-able", "tns");
  public final static XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/document/DocumentDTO", "tns");

  public final static QName $ELEMENT_QNAME_Link = new QName("", "Link", "");
  public final static QName $ELEMENT_QNAME_Reference = new QName("", "Reference", "");
  public final static QName $ELEMENT_QNAME_Boolean = new QName("", "Boolean", "");
  public final static QName $ELEMENT_QNAME_Date = new QName("", "Date", "");
  public final static QName $ELEMENT_QNAME_Property = new QName("", "Property", "");

  public final static QName $ATTRIBUTE_QNAME_PublicID = new QName("", "PublicID", "");
  
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = 
    new InitTypeLockingLazyVar(gw.document.documentdto.util.SchemaAccess, "gw.document.documentdto.types.complex.ReferenceAble", "gw.document.documentdto", false);

  public ReferenceAble(){
    super(-483621357, TYPE.get());
  }
  
  private ReferenceAble(XmlTypeInstanceState state) {
    super(-483621357, state);
  }

  protected ReferenceAble(int typeId, XmlTypeInstanceTypeDataImpl  typeData) {
    super(typeId, typeData);
  }

  protected ReferenceAble(int typeId, XmlTypeInstanceState state) {
    super(typeId, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return (XmlTypeInstanceTypeData)TYPE.get();
  }

  public Class<? extends ReferenceAble> get$Class() 
  {
    return getClass();
  }

  public final void setLink(List<ReferenceAble_Link> value) {
    TYPE.get().setPropertyValue(this, "_Link", value);
  }
  public final void setReference(List<ReferenceAble_Reference> value) {
    TYPE.get().setPropertyValue(this, "_Reference", value);
  }
  public final void setBoolean(List<ReferenceAble_Boolean> value) {
    TYPE.get().setPropertyValue(this, "_Boolean", value);
  }
  public final void setDate(List<ReferenceAble_Date> value) {
    TYPE.get().setPropertyValue(this, "_Date", value);
  }
  public final void setProperty(List<ReferenceAble_Property> value) {
    TYPE.get().setPropertyValue(this, "_Property", value);
  }
  public final void setPublicID(String value) {
    TYPE.get().setPropertyValue(this, "_PublicID", value);
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final List<ReferenceAble_Link> getLink() {
    return (List<ReferenceAble_Link>) TYPE.get().getPropertyValue(this, "_Link");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final List<ReferenceAble_Reference> getReference() {
    return (List<ReferenceAble_Reference>) TYPE.get().getPropertyValue(this, "_Reference");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final List<ReferenceAble_Boolean> getBoolean() {
    return (List<ReferenceAble_Boolean>) TYPE.get().getPropertyValue(this, "_Boolean");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final List<ReferenceAble_Date> getDate() {
    return (List<ReferenceAble_Date>) TYPE.get().getPropertyValue(this, "_Date");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final List<ReferenceAble_Property> getProperty() {
    return (List<ReferenceAble_Property>) TYPE.get().getPropertyValue(this, "_Property");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final String getPublicID() {
    return (String) TYPE.get().getPropertyValue(this, "_PublicID");
  }
  
  @Override
  public ReferenceAble get$TypeInstance(){
    return this;
  }
}
