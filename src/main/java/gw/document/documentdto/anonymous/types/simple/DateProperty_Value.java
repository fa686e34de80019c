package gw.document.documentdto.anonymous.types.simple;

import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.w3c.xmlschema.types.simple.DateTime;

import javax.annotation.Generated;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(DateTime.class)
public class DateProperty_Value extends gw.xml.XmlTypeInstance
{
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(gw.document.documentdto.util.SchemaAccess, "gw.document.documentdto.anonymous.types.simple.DateProperty_Value", "gw.document.documentdto", false);
  
  public DateProperty_Value() {
    super(539134588, TYPE.get());
  }
  
  public DateProperty_Value(java.util.Date value) {
    this();
    this.setValue(value);
  }
  
  private DateProperty_Value(gw.internal.xml.XmlTypeInstanceState state) {
    super(539134588, state);
  }
  
  public static gw.xml.XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }
  
  public Class<? extends DateProperty_Value> get$Class()
  {
      return getClass();
  }
      
  public final void setValue(java.util.Date $value)
  {
    TYPE.get().setPropertyValue(this, "Value", $value);
  }
  
  /**
   * {@code <Value>} gw.xsd.w3c.xmlschema.types.simple.DateTime
   */
  final public void set$Value(java.util.Date $value)
  {
    TYPE.get().setPropertyValue(this, "Value", $value);
  }
  
  @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final java.util.Date getValue()
  {
    return (java.util.Date) TYPE.get().getPropertyValue(this, "Value");
  }
  
  /**
   * Property $Value.
   *   
   * {@code <Value>} gw.xsd.w3c.xmlschema.types.simple.DateTime
   */
  @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  final public java.util.Date get$Value()
  {
    return (java.util.Date) TYPE.get().getPropertyValue(this, "Value");
  }
  
  /**
   * Returns this instance's {@link Type}.
   */
  @Override
  public gw.document.documentdto.anonymous.types.simple.DateProperty_Value get$TypeInstance()
  {
    return this;
  }
  
}
