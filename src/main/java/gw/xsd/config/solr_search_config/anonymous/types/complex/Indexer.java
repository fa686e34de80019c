package gw.xsd.config.solr_search_config.anonymous.types.complex;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.config.solr_search_config.util;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@SuperTypeData( AnyType.class )
@SimplePropertyProcessing
@Generated( "gw.xml.codegen.XmlCodeGenerator" )
public class Indexer extends AnyType
{
  @SuppressWarnings( "unused" )
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
    util.SchemaAccess,
    "gw.xsd.config.solr_search_config.anonymous.types.complex.Indexer",
    "gw.xsd.config.solr_search_config",
    false );

  public final static QName $ELEMENT_QNAME_Root = new QName( "", "Root" );
  public final static QName $ELEMENT_QNAME_IndexField = new QName( "", "IndexField" );

  /**
   * Constructs an instance of this type.
   */
  public Indexer()
  {
    super( 771237730, TYPE.get() );
  }



  @SuppressWarnings( "unused" )
  private Indexer( XmlTypeInstanceState xmlTypeInstanceState_ )
  {
    super( 771237730, xmlTypeInstanceState_ );
  }

  @SuppressWarnings( "unused" )
  protected Indexer( int modifierMask_, XmlTypeInstanceTypeDataImpl impl )
  {
    super( modifierMask_, impl );
  }

  @SuppressWarnings( "unused" )
  protected Indexer( int modifierMask_, XmlTypeInstanceState xmlTypeInstanceState_ )
  {
    super( modifierMask_, xmlTypeInstanceState_ );
  }

  /**
   * Returns the XmlTypeInstanceTypeData corresponding to this type
   */
  public static XmlTypeInstanceTypeData asTypeData()
  {
    return TYPE.get();
  }


  public Class<? extends Indexer> get$Class() {
    return (Class<? extends Indexer>)getClass();
  }

  /**
   * Sets the value of the Root property
   */
  public final void setRoot( List<gw.xsd.config.solr_search_config.Root> element )
  {
    TYPE.get().setPropertyValue( this, "_Root", element );
  }

  /**
   * Sets the value of the IndexField property
   */
  public final void setIndexField( List<gw.xsd.config.solr_search_config.IndexField> element )
  {
    TYPE.get().setPropertyValue( this, "_IndexField", element );
  }

  /**
   * Gets the value of the Root property
   */
  @Autocreate( Callable.class )
  @Autoinsert
  public final List<gw.xsd.config.solr_search_config.Root> getRoot()
  {
    return (List<gw.xsd.config.solr_search_config.Root>) TYPE.get().getPropertyValue( this, "_Root" );
  }

  /**
   * Gets the value of the IndexField property
   */
  @Autocreate( Callable.class )
  @Autoinsert
  public final List<gw.xsd.config.solr_search_config.IndexField> getIndexField()
  {
    return (List<gw.xsd.config.solr_search_config.IndexField>) TYPE.get().getPropertyValue( this, "_IndexField" );
  }

  public Indexer get$TypeInstance()
  {
    return this;
  }

  
}
