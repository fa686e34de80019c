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
public class Document_DateCreated extends gw.xml.XmlTypeInstance
{
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(gw.document.documentdto.util.SchemaAccess, "gw.document.documentdto.anonymous.types.simple.Document_DateCreated", "gw.document.documentdto", false);
  
  public Document_DateCreated() {
    super(1546985757, TYPE.get());
  }
  
  public Document_DateCreated(java.util.Date value) {
    this();
    this.setValue(value);
  }
  
  private Document_DateCreated(gw.internal.xml.XmlTypeInstanceState state) {
    super(1546985757, state);
  }
  
  public static gw.xml.XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }
  
  public Class<? extends Document_DateCreated> get$Class()
  {
      return getClass();
  }
      
  /**
   * Public name for Authoring system creation date
   */
  public final void setValue(java.util.Date $value)
  {
    TYPE.get().setPropertyValue(this, "Value", $value);
  }
  
  /**
   * Public name for Authoring system creation date
   *   
   * {@code <Value>} gw.xsd.w3c.xmlschema.types.simple.DateTime
   */
  final public void set$Value(java.util.Date $value)
  {
    TYPE.get().setPropertyValue(this, "Value", $value);
  }
  
  /**
   * Public name for Authoring system creation date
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
  public gw.document.documentdto.anonymous.types.simple.Document_DateCreated get$TypeInstance()
  {
    return this;
  }
  
}
