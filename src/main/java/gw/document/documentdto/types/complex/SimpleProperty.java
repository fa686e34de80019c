package gw.document.documentdto.types.complex;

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

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(AnyType.class)
public class SimpleProperty extends AnyType {

  public final static QName $QNAME = new QName("http://elnovio.com/document/DocumentDTO", "simple-property", "tns");
  public final static XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/document/DocumentDTO", "tns");

  public final static QName $ATTRIBUTE_QNAME_Name = new QName("", "Name", "");
  public final static QName $ATTRIBUTE_QNAME_Value = new QName("", "Value", "");
  
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = 
    new InitTypeLockingLazyVar(gw.document.documentdto.util.SchemaAccess, "gw.document.documentdto.types.complex.SimpleProperty", "gw.document.documentdto", false);

  public SimpleProperty(){
    super(17244313, TYPE.get());
  }
  
  private SimpleProperty(XmlTypeInstanceState state) {
    super(17244313, state);
  }

  protected SimpleProperty(int typeId, XmlTypeInstanceTypeDataImpl  typeData) {
    super(typeId, typeData);
  }

  protected SimpleProperty(int typeId, XmlTypeInstanceState state) {
    super(typeId, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return (XmlTypeInstanceTypeData)TYPE.get();
  }

  public Class<? extends SimpleProperty> get$Class() 
  {
    return getClass();
  }

  public final void setName(String value) {
    TYPE.get().setPropertyValue(this, "_Name", value);
  }
  public final void setValue(String value) {
    TYPE.get().setPropertyValue(this, "_Value", value);
  }
  

  @Autocreate(Callable.class)
  @Autoinsert
  public final String getName() {
    return (String) TYPE.get().getPropertyValue(this, "_Name");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final String getValue() {
    return (String) TYPE.get().getPropertyValue(this, "_Value");
  }
  
  @Override
  public SimpleProperty get$TypeInstance(){
    return this;
  }
}
