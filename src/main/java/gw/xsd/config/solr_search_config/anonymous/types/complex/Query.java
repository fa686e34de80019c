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
public class Query extends AnyType
{
  @SuppressWarnings( "unused" )
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
    util.SchemaAccess,
    "gw.xsd.config.solr_search_config.anonymous.types.complex.Query",
    "gw.xsd.config.solr_search_config",
    false );

  public final static QName $ELEMENT_QNAME_Root = new QName( "", "Root" );
  public final static QName $ELEMENT_QNAME_Group = new QName( "", "Group" );
  public final static QName $ELEMENT_QNAME_QueryTerm = new QName( "", "QueryTerm" );
  public final static QName $ELEMENT_QNAME_QueryFilter = new QName( "", "QueryFilter" );
  public final static QName $ATTRIBUTE_QNAME_ApplyFilterOnEmptyQuery = new QName( "", "applyFilterOnEmptyQuery" );

  /**
   * Constructs an instance of this type.
   */
  public Query()
  {
    super( 397226987, TYPE.get() );
  }



  @SuppressWarnings( "unused" )
  private Query( XmlTypeInstanceState xmlTypeInstanceState_ )
  {
    super( 397226987, xmlTypeInstanceState_ );
  }

  @SuppressWarnings( "unused" )
  protected Query( int modifierMask_, XmlTypeInstanceTypeDataImpl impl )
  {
    super( modifierMask_, impl );
  }

  @SuppressWarnings( "unused" )
  protected Query( int modifierMask_, XmlTypeInstanceState xmlTypeInstanceState_ )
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


  public Class<? extends Query> get$Class() {
    return (Class<? extends Query>)getClass();
  }

  /**
   * Sets the value of the Root property
   */
  public final void setRoot( List<gw.xsd.config.solr_search_config.Root> element )
  {
    TYPE.get().setPropertyValue( this, "_Root", element );
  }

  /**
   * Sets the value of the Group property
   */
  public final void setGroup( gw.xsd.config.solr_search_config.Group element )
  {
    TYPE.get().setPropertyValue( this, "_Group", element );
  }

  /**
   * Sets the value of the QueryTerm property
   */
  public final void setQueryTerm( List<gw.xsd.config.solr_search_config.QueryTerm> element )
  {
    TYPE.get().setPropertyValue( this, "_QueryTerm", element );
  }

  /**
   * Sets the value of the QueryFilter property
   */
  public final void setQueryFilter( gw.xsd.config.solr_search_config.QueryFilter element )
  {
    TYPE.get().setPropertyValue( this, "_QueryFilter", element );
  }

  /**
   * Sets the value of the ApplyFilterOnEmptyQuery property
   */
  public final void setApplyFilterOnEmptyQuery( Boolean attribute )
  {
    TYPE.get().setPropertyValue( this, "_ApplyFilterOnEmptyQuery", attribute );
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
   * Gets the value of the Group property
   */
  @Autocreate( Callable.class )
  @Autoinsert
  public final gw.xsd.config.solr_search_config.Group getGroup()
  {
    return (gw.xsd.config.solr_search_config.Group) TYPE.get().getPropertyValue( this, "_Group" );
  }

  /**
   * Gets the value of the QueryTerm property
   */
  @Autocreate( Callable.class )
  @Autoinsert
  public final List<gw.xsd.config.solr_search_config.QueryTerm> getQueryTerm()
  {
    return (List<gw.xsd.config.solr_search_config.QueryTerm>) TYPE.get().getPropertyValue( this, "_QueryTerm" );
  }

  /**
   * Gets the value of the QueryFilter property
   */
  @Autocreate( Callable.class )
  @Autoinsert
  public final gw.xsd.config.solr_search_config.QueryFilter getQueryFilter()
  {
    return (gw.xsd.config.solr_search_config.QueryFilter) TYPE.get().getPropertyValue( this, "_QueryFilter" );
  }

  /**
   * Gets the value of the ApplyFilterOnEmptyQuery property
   */
  @Autocreate( Callable.class )
  @Autoinsert
  public final Boolean getApplyFilterOnEmptyQuery()
  {
    return (Boolean) TYPE.get().getPropertyValue( this, "_ApplyFilterOnEmptyQuery" );
  }

  public Query get$TypeInstance()
  {
    return this;
  }

  
}
