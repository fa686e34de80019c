package gw.document.documentdto.types.complex;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlNamespace;
import gw.xml.XmlTypeInstance;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(ReferenceAble.class)
public class ReferenceProperty extends ReferenceAble {

  public final static QName $QNAME = new QName("http://elnovio.com/document/DocumentDTO", "reference-property", "tns");
  public final static XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/document/DocumentDTO", "tns");

  public final static QName $ATTRIBUTE_QNAME_TypeName = new QName("", "TypeName", "");
  public final static QName $ATTRIBUTE_QNAME_DisplayName = new QName("", "DisplayName", "");

  public final static QName $ELEMENT_QNAME_Link = new QName("", "Link", "");
  public final static QName $ELEMENT_QNAME_Reference = new QName("", "Reference", "");
  public final static QName $ELEMENT_QNAME_Boolean = new QName("", "Boolean", "");
  public final static QName $ELEMENT_QNAME_Date = new QName("", "Date", "");
  public final static QName $ELEMENT_QNAME_Property = new QName("", "Property", "");

  public final static QName $ATTRIBUTE_QNAME_PublicID = new QName("", "PublicID", "");
  
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = 
    new InitTypeLockingLazyVar(gw.document.documentdto.util.SchemaAccess, "gw.document.documentdto.types.complex.ReferenceProperty", "gw.document.documentdto", false);

  public ReferenceProperty(){
    super(956549646, TYPE.get());
  }
  
  private ReferenceProperty(XmlTypeInstanceState state) {
    super(956549646, state);
  }

  protected ReferenceProperty(int typeId, XmlTypeInstanceTypeDataImpl typeData) {
    super(typeId, typeData);
  }

  protected ReferenceProperty(int typeId, XmlTypeInstanceState state) {
    super(typeId, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return (XmlTypeInstanceTypeData)TYPE.get();
  }

  @Override
  public Class<? extends ReferenceProperty> get$Class() 
  {
    return getClass();
  }

  public final void setTypeName(String value) {
    TYPE.get().setPropertyValue(this, "_TypeName", value);
  }
  public final void setDisplayName(String value) {
    TYPE.get().setPropertyValue(this, "_DisplayName", value);
  }
  

  @Autocreate(Callable.class)
  @Autoinsert
  public final String getTypeName() {
    return (String) TYPE.get().getPropertyValue(this, "_TypeName");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final String getDisplayName() {
    return (String) TYPE.get().getPropertyValue(this, "_DisplayName");
  }
  

  public ReferenceProperty get$TypeInstance_2(){
    return this;
  }

  @Override
  public ReferenceProperty get$TypeInstance(){
    return get$TypeInstance_2();
  }
}
