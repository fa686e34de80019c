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

import java.util.Date;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@SimplePropertyProcessing
@SuperTypeData(ReferenceAble.class)
@Generated("gw.xml.codegen.XmlCodeGenerator")
public class Document extends ReferenceAble
{
  // Static fields
  /**
   * This is the XML name for this type.
   */
  public final static javax.xml.namespace.QName $QNAME = new QName( 
    "http://elnovio.com/document/DocumentDTO", "document", "tns" );

  /**
   * This is the namespace for this type.
   */
  public final static gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace( 
    "http://elnovio.com/document/DocumentDTO", "tns" );

  /**
   * This is the String to QName mappings.
   */
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_MimeType = new QName( 
    "", "MimeType", "" );
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_URL = new QName( 
    "", "URL", "" );
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_DocUID = new QName( 
    "", "DocUID", "" );
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Name = new QName( 
    "", "Name", "" );
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Status = new QName( 
    "", "Status", "" );
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Author = new QName( 
    "", "Author", "" );
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Type = new QName( 
    "", "Type", "" );
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_SecurityType = new QName( 
    "", "SecurityType", "" );
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Section = new QName( 
    "", "Section", "" );
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Language = new QName( 
    "", "Language", "" );
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Locale = new QName( 
    "", "Locale", "" );
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_DateModified = new QName( 
    "", "DateModified", "" );
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_DateCreated = new QName( 
    "", "DateCreated", "" );
  public final static javax.xml.namespace.QName $ELEMENT_QNAME_Link = new QName( 
    "", "Link", "" );
  public final static javax.xml.namespace.QName $ELEMENT_QNAME_Reference = new QName( 
    "", "Reference", "" );
  public final static javax.xml.namespace.QName $ELEMENT_QNAME_Boolean = new QName( 
    "", "Boolean", "" );
  public final static javax.xml.namespace.QName $ELEMENT_QNAME_Date = new QName( 
    "", "Date", "" );
  public final static javax.xml.namespace.QName $ELEMENT_QNAME_Property = new QName( 
    "", "Property", "" );
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_PublicID = new QName( 
    "", "PublicID", "" );

  /**
   * The LockingLazyVar which holds the instance of
   * gw.internal.xml.XmlTypeInstanceTypeDataImpl which is the runtime data
   * class which understands how to access the type.
   */
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
    util.SchemaAccess, "gw.document.documentdto.types.complex.Document", "gw.document.documentdto",
    false);

  /**
   * Creates a new instance backed by this type's runtime data.
   */
  public Document()
  {
    super(1013837197, (XmlTypeInstanceTypeDataImpl)TYPE.get());
  }

  /**
   * Creates an instance from existing instance state.
   */
  private Document(final XmlTypeInstanceState xmlTypeInstanceState)
  {
    super(1013837197, xmlTypeInstanceState);
  }

  /**
   * Interface between the type system and the subclasses of this
   * constructor.
   */
  protected Document(final int typeInstanceId, final XmlTypeInstanceTypeDataImpl xmlTypeInstanceTypeDataImpl)
  {
    super(typeInstanceId, xmlTypeInstanceTypeDataImpl);
  }

  /**
   * Interface between the type system and the subclasses of this
   * constructor.
   */
  protected Document(final int typeInstanceId, final XmlTypeInstanceState xmlTypeInstanceState)
  {
    super(typeInstanceId, xmlTypeInstanceState);
  }

  public static XmlTypeInstanceTypeData asTypeData()
  {
    return TYPE.get();
  }

  @Override
  public Class<? extends Document> get$Class()
  {
    return this.getClass();
  }

  // Property MimeType
  public final void setMimeType(final String mimeType )
  {
    this.TYPE.get().setPropertyValue(this, "_MimeType", mimeType);
  }

  @Autocreate(Callable.class) @Autoinsert public final String getMimeType()
  {
    return (String) this.TYPE.get().getPropertyValue(this, "_MimeType");
  }

  // Property URL
  public final void setURL(final String URL )
  {
    this.TYPE.get().setPropertyValue(this, "_URL", URL);
  }

  @Autocreate(Callable.class) @Autoinsert public final String getURL()
  {
    return (String) this.TYPE.get().getPropertyValue(this, "_URL");
  }

  // Property DocUID
  public final void setDocUID(final String docUID )
  {
    this.TYPE.get().setPropertyValue(this, "_DocUID", docUID);
  }

  @Autocreate(Callable.class) @Autoinsert public final String getDocUID()
  {
    return (String) this.TYPE.get().getPropertyValue(this, "_DocUID");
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

  // Property Status
  public final void setStatus(final String status )
  {
    this.TYPE.get().setPropertyValue(this, "_Status", status);
  }

  @Autocreate(Callable.class) @Autoinsert public final String getStatus()
  {
    return (String) this.TYPE.get().getPropertyValue(this, "_Status");
  }

  // Property Author
  public final void setAuthor(final String author )
  {
    this.TYPE.get().setPropertyValue(this, "_Author", author);
  }

  @Autocreate(Callable.class) @Autoinsert public final String getAuthor()
  {
    return (String) this.TYPE.get().getPropertyValue(this, "_Author");
  }

  // Property Type
  public final void setType(final String type )
  {
    this.TYPE.get().setPropertyValue(this, "_Type", type);
  }

  @Autocreate(Callable.class) @Autoinsert public final String getType()
  {
    return (String) this.TYPE.get().getPropertyValue(this, "_Type");
  }

  // Property SecurityType
  public final void setSecurityType(final String securityType )
  {
    this.TYPE.get().setPropertyValue(this, "_SecurityType", securityType);
  }

  @Autocreate(Callable.class) @Autoinsert public final String getSecurityType()
  {
    return (String) this.TYPE.get().getPropertyValue(this, "_SecurityType");
  }

  // Property Section
  public final void setSection(final String section )
  {
    this.TYPE.get().setPropertyValue(this, "_Section", section);
  }

  @Autocreate(Callable.class) @Autoinsert public final String getSection()
  {
    return (String) this.TYPE.get().getPropertyValue(this, "_Section");
  }

  // Property Language
  public final void setLanguage(final String language )
  {
    this.TYPE.get().setPropertyValue(this, "_Language", language);
  }

  @Autocreate(Callable.class) @Autoinsert public final String getLanguage()
  {
    return (String) this.TYPE.get().getPropertyValue(this, "_Language");
  }

  // Property Locale
  public final void setLocale(final String locale )
  {
    this.TYPE.get().setPropertyValue(this, "_Locale", locale);
  }

  @Autocreate(Callable.class) @Autoinsert public final String getLocale()
  {
    return (String) this.TYPE.get().getPropertyValue(this, "_Locale");
  }

  // Property DateModified
  public final void setDateModified(final Date dateModified )
  {
    this.TYPE.get().setPropertyValue(this, "_DateModified", dateModified);
  }

  @Autocreate(Callable.class) @Autoinsert public final Date getDateModified()
  {
    return (Date) this.TYPE.get().getPropertyValue(this, "_DateModified");
  }

  // Property DateCreated
  public final void setDateCreated(final Date dateCreated )
  {
    this.TYPE.get().setPropertyValue(this, "_DateCreated", dateCreated);
  }

  @Autocreate(Callable.class) @Autoinsert public final Date getDateCreated()
  {
    return (Date) this.TYPE.get().getPropertyValue(this, "_DateCreated");
  }

  // Compatibilty with the XmlTypeInstance interface.

  @Override
  public Document get$TypeInstance()
  {
    return this;
  }
}
