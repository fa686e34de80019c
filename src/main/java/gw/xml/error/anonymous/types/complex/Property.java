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

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(gw.xsd.w3c.xmlschema.types.complex.AnyType.class)
public class Property extends gw.xsd.w3c.xmlschema.types.complex.AnyType {

  //======================================================================================================================
  // Fields

  public static final QName $ATTRIBUTE_QNAME_Name = new QName("", "name", "");

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar(gw.xml.error.util.SchemaAccess, "gw.xml.error.anonymous.types.complex.Property", "gw.xml.error", false);

  // Schema type id
  private static final int MY_TYPE_ID = 28748164;

  //======================================================================================================================
  // Constructors

  public Property() {
    super(MY_TYPE_ID, TYPE.get());
  }

  private Property(XmlTypeInstanceState $state) {
    super(MY_TYPE_ID, $state);
  }

  protected Property(int $schemaTypeId, XmlTypeInstanceTypeDataImpl $type) {
    super($schemaTypeId, $type);
  }

  protected Property(int $schemaTypeId, XmlTypeInstanceState $state) {
    super($schemaTypeId, $state);
  }

  //======================================================================================================================
  // Methods

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public Class<? extends Property> get$Class() {
    return (Class<? extends Property>) getClass();
  }

  public final void setName(String value) {  TYPE.get().setPropertyValue(this, "_Name", value); }

  @Autoinsert
  @Autocreate(Callable.class)
  public final String getName() {  return (String) TYPE.get().getPropertyValue(this, "_Name"); }

  @Override
  public Property get$TypeInstance() {
    return this;
  }
}
