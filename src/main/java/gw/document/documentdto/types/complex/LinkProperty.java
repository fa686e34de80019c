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
public class LinkProperty extends AnyType
{
  // Static fields
  /**
   * This is the XML name for this type.
   */
  public final static javax.xml.namespace.QName $QNAME = new QName( 
    "http://elnovio.com/document/DocumentDTO", "link-property", "tns" );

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
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_PublicID = new QName( 
    "", "PublicID", "" );
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_DisplayName = new QName( 
    "", "DisplayName", "" );

  /**
   * The LockingLazyVar which holds the instance of
   * gw.internal.xml.XmlTypeInstanceTypeDataImpl which is the runtime data
   * class which understands how to access the type.
   */
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
    util.SchemaAccess, "gw.document.documentdto.types.complex.LinkProperty", "gw.document.documentdto",
    false);

  /**
   * Creates a new instance backed by this type's runtime data.
   */
  public LinkProperty()
  {
    super(-1292244127, (XmlTypeInstanceTypeDataImpl)TYPE.get());
  }

  /**
   * Creates an instance from existing instance state.
   */
  private LinkProperty(final XmlTypeInstanceState xmlTypeInstanceState)
  {
    super(-1292244127, xmlTypeInstanceState);
  }

  /**
   * Interface between the type system and the subclasses of this
   * constructor.
   */
  protected LinkProperty(final int typeInstanceId, final XmlTypeInstanceTypeDataImpl xmlTypeInstanceTypeDataImpl)
  {
    super(typeInstanceId, xmlTypeInstanceTypeDataImpl);
  }

  /**
   * Interface between the type system and the subclasses of this
   * constructor.
   */
  protected LinkProperty(final int typeInstanceId, final XmlTypeInstanceState xmlTypeInstanceState)
  {
    super(typeInstanceId, xmlTypeInstanceState);
  }

  public static XmlTypeInstanceTypeData asTypeData()
  {
    return TYPE.get();
  }

  public Class<? extends LinkProperty> get$Class()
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

  // Property PublicID
  public final void setPublicID(final String publicID )
  {
    this.TYPE.get().setPropertyValue(this, "_PublicID", publicID);
  }

  @Autocreate(Callable.class) @Autoinsert public final String getPublicID()
  {
    return (String) this.TYPE.get().getPropertyValue(this, "_PublicID");
  }

  // Property DisplayName
  public final void setDisplayName(final String displayName )
  {
    this.TYPE.get().setPropertyValue(this, "_DisplayName", displayName);
  }

  @Autocreate(Callable.class) @Autoinsert public final String getDisplayName()
  {
    return (String) this.TYPE.get().getPropertyValue(this, "_DisplayName");
  }

  // Compatibilty with the XmlTypeInstance interface.

  @Override
  public LinkProperty get$TypeInstance()
  {
    return this;
  }
}
