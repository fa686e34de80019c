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
public class Document_DateModified extends gw.xml.XmlTypeInstance
{
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(gw.document.documentdto.util.SchemaAccess, "gw.document.documentdto.anonymous.types.simple.Document_DateModified", "gw.document.documentdto", false);
  
  public Document_DateModified() {
    super(-1724012748, TYPE.get());
  }
  
  public Document_DateModified(java.util.Date value) {
    this();
    this.setValue(value);
  }
  
  private Document_DateModified(gw.internal.xml.XmlTypeInstanceState state) {
    super(-1724012748, state);
  }
  
  public static gw.xml.XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }
  
  public Class<? extends Document_DateModified> get$Class()
  {
      return getClass();
  }
      
  /**
   * Public name to store the last modified date
   */
  public final void setValue(java.util.Date $value)
  {
    TYPE.get().setPropertyValue(this, "Value", $value);
  }
  
  /**
   * Public name to store the last modified date
   *   
   * {@code <Value>} gw.xsd.w3c.xmlschema.types.simple.DateTime
   */
  final public void set$Value(java.util.Date $value)
  {
    TYPE.get().setPropertyValue(this, "Value", $value);
  }
  
  /**
   * Public name to store the last modified date
   */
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
  public gw.document.documentdto.anonymous.types.simple.Document_DateModified get$TypeInstance()
  {
    return this;
  }
  
}
