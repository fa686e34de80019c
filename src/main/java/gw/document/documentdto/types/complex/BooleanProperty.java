package gw.document.documentdto.types.complex;

import gw.document.documentdto.util;
import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@SimplePropertyProcessing
@SuperTypeData(AnyType.class)
@Generated("gw.xml.codegen.XmlCodeGenerator")
public class BooleanProperty extends AnyType
{
  // Static fields
  /**
   * This is the XML name for this type.
   */
  public final static javax.xml.namespace.QName $QNAME = new QName( 
    "http://elnovio.com/document/DocumentDTO", "boolean-property", "tns" );

  /**
   * This is the namespace for this type.
   */
  public final static gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace( 
    "http://elnovio.com/document/DocumentDTO", "tns" );

  /**
   * This is the String to QName mappings.
   */
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Name = new QName( 
    "", "Name", "" );
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Value = new QName( 
    "", "Value", "" );

  /**
   * The LockingLazyVar which holds the instance of
   * gw.internal.xml.XmlTypeInstanceTypeDataImpl which is the runtime data
   * class which understands how to access the type.
   */
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
    util.SchemaAccess, "gw.document.documentdto.types.complex.BooleanProperty", "gw.document.documentdto",
    false);

  /**
   * Creates a new instance backed by this type's runtime data.
   */
  public BooleanProperty()
  {
    super(-2147064469, (XmlTypeInstanceTypeDataImpl)TYPE.get());
  }

  /**
   * Creates an instance from existing instance state.
   */
  private BooleanProperty(final XmlTypeInstanceState xmlTypeInstanceState)
  {
    super(-2147064469, xmlTypeInstanceState);
  }

  /**
   * Interface between the type system and the subclasses of this
   * constructor.
   */
  protected BooleanProperty(final int typeInstanceId, final XmlTypeInstanceTypeDataImpl xmlTypeInstanceTypeDataImpl)
  {
    super(typeInstanceId, xmlTypeInstanceTypeDataImpl);
  }

  /**
   * Interface between the type system and the subclasses of this
   * constructor.
   */
  protected BooleanProperty(final int typeInstanceId, final XmlTypeInstanceState xmlTypeInstanceState)
  {
    super(typeInstanceId, xmlTypeInstanceState);
  }

  public static XmlTypeInstanceTypeData asTypeData()
  {
    return TYPE.get();
  }

  public Class<? extends BooleanProperty> get$Class()
  {
    return this.getClass();
  }

  // Property Name
  public final void setName(final String name )
  {
    this.TYPE.get().setPropertyValue(this, "_Name", name);
  }

  @Autocreate(Callable.class) @Autoinsert public final String getName()
  {
    return (String) this.TYPE.get().getPropertyValue(this, "_Name");
  }

  // Property Value
  public final void setValue(final Boolean value )
  {
    this.TYPE.get().setPropertyValue(this, "_Value", value);
  }

  @Autocreate(Callable.class) @Autoinsert public final Boolean getValue()
  {
    return (Boolean) this.TYPE.get().getPropertyValue(this, "_Value");
  }

  // Compatibilty with the XmlTypeInstance interface.

  @Override
  public BooleanProperty get$TypeInstance()
  {
    return this;
  }
}
