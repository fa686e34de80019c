package gw.document.documentdto.types.complex;

import gw.document.documentdto.anonymous.elements.DocumentList_Document;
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

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@SimplePropertyProcessing
@SuperTypeData(AnyType.class)
@Generated("gw.xml.codegen.XmlCodeGenerator")
public class DocumentList extends AnyType
{
  // Static fields
  /**
   * This is the XML name for this type.
   */
  public final static javax.xml.namespace.QName $QNAME = new QName( 
    "http://elnovio.com/document/DocumentDTO", "document-list", "tns" );

  /**
   * This is the namespace for this type.
   */
  public final static gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace( 
    "http://elnovio.com/document/DocumentDTO", "tns" );

  /**
   * This is the String to QName mappings.
   */
  public final static javax.xml.namespace.QName $ELEMENT_QNAME_Document = new QName( 
    "", "document", "" );
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Start = new QName( 
    "", "start", "" );
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_End = new QName( 
    "", "end", "" );
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Total = new QName( 
    "", "total", "" );

  /**
   * The LockingLazyVar which holds the instance of
   * gw.internal.xml.XmlTypeInstanceTypeDataImpl which is the runtime data
   * class which understands how to access the type.
   */
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
    util.SchemaAccess, "gw.document.documentdto.types.complex.DocumentList", "gw.document.documentdto",
    false);

  /**
   * Creates a new instance backed by this type's runtime data.
   */
  public DocumentList()
  {
    super(1368818635, (XmlTypeInstanceTypeDataImpl)TYPE.get());
  }

  /**
   * Creates an instance from existing instance state.
   */
  private DocumentList(final XmlTypeInstanceState xmlTypeInstanceState)
  {
    super(1368818635, xmlTypeInstanceState);
  }

  /**
   * Interface between the type system and the subclasses of this
   * constructor.
   */
  protected DocumentList(final int typeInstanceId, final XmlTypeInstanceTypeDataImpl xmlTypeInstanceTypeDataImpl)
  {
    super(typeInstanceId, xmlTypeInstanceTypeDataImpl);
  }

  /**
   * Interface between the type system and the subclasses of this
   * constructor.
   */
  protected DocumentList(final int typeInstanceId, final XmlTypeInstanceState xmlTypeInstanceState)
  {
    super(typeInstanceId, xmlTypeInstanceState);
  }

  public static XmlTypeInstanceTypeData asTypeData()
  {
    return TYPE.get();
  }

  public Class<? extends DocumentList> get$Class()
  {
    return this.getClass();
  }

  // Property Document
  public final void setDocument(final List<DocumentList_Document> document )
  {
    this.TYPE.get().setPropertyValue(this, "_Document", document);
  }

  @Autocreate(Callable.class) @Autoinsert public final List<DocumentList_Document> getDocument()
  {
    return (List<DocumentList_Document>) this.TYPE.get().getPropertyValue(this, "_Document");
  }

  // Property Start
  public final void setStart(final Integer start )
  {
    this.TYPE.get().setPropertyValue(this, "_Start", start);
  }

  @Autocreate(Callable.class) @Autoinsert public final Integer getStart()
  {
    return (Integer) this.TYPE.get().getPropertyValue(this, "_Start");
  }

  // Property End
  public final void setEnd(final Integer end )
  {
    this.TYPE.get().setPropertyValue(this, "_End", end);
  }

  @Autocreate(Callable.class) @Autoinsert public final Integer getEnd()
  {
    return (Integer) this.TYPE.get().getPropertyValue(this, "_End");
  }

  // Property Total
  public final void setTotal(final Integer total )
  {
    this.TYPE.get().setPropertyValue(this, "_Total", total);
  }

  @Autocreate(Callable.class) @Autoinsert public final Integer getTotal()
  {
    return (Integer) this.TYPE.get().getPropertyValue(this, "_Total");
  }

  // Compatibilty with the XmlTypeInstance interface.

  @Override
  public DocumentList get$TypeInstance()
  {
    return this;
  }
}
