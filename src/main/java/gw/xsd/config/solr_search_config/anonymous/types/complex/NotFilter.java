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

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@SuperTypeData( AnyType.class )
@SimplePropertyProcessing
@Generated( "gw.xml.codegen.XmlCodeGenerator" )
public class NotFilter extends AnyType
{
  @SuppressWarnings( "unused" )
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
    util.SchemaAccess,
    "gw.xsd.config.solr_search_config.anonymous.types.complex.NotFilter",
    "gw.xsd.config.solr_search_config",
    false );

  public final static QName $ELEMENT_QNAME_FilterTerm = new QName( "", "FilterTerm" );
  public final static QName $ELEMENT_QNAME_OrFilter = new QName( "", "OrFilter" );
  public final static QName $ELEMENT_QNAME_AndFilter = new QName( "", "AndFilter" );
  public final static QName $ELEMENT_QNAME_NotFilter = new QName( "", "NotFilter" );

  /**
   * Constructs an instance of this type.
   */
  public NotFilter()
  {
    super( -160396850, TYPE.get() );
  }



  @SuppressWarnings( "unused" )
  private NotFilter( XmlTypeInstanceState xmlTypeInstanceState_ )
  {
    super( -160396850, xmlTypeInstanceState_ );
  }

  @SuppressWarnings( "unused" )
  protected NotFilter( int modifierMask_, XmlTypeInstanceTypeDataImpl impl )
  {
    super( modifierMask_, impl );
  }

  @SuppressWarnings( "unused" )
  protected NotFilter( int modifierMask_, XmlTypeInstanceState xmlTypeInstanceState_ )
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


  public Class<? extends NotFilter> get$Class() {
    return (Class<? extends NotFilter>)getClass();
  }

  /**
   * Sets the value of the FilterTerm property
   */
  public final void setFilterTerm( gw.xsd.config.solr_search_config.FilterTerm element )
  {
    TYPE.get().setPropertyValue( this, "_FilterTerm", element );
  }

  /**
   * Sets the value of the OrFilter property
   */
  public final void setOrFilter( gw.xsd.config.solr_search_config.OrFilter element )
  {
    TYPE.get().setPropertyValue( this, "_OrFilter", element );
  }

  /**
   * Sets the value of the AndFilter property
   */
  public final void setAndFilter( gw.xsd.config.solr_search_config.AndFilter element )
  {
    TYPE.get().setPropertyValue( this, "_AndFilter", element );
  }

  /**
   * Sets the value of the NotFilter property
   */
  public final void setNotFilter( gw.xsd.config.solr_search_config.NotFilter element )
  {
    TYPE.get().setPropertyValue( this, "_NotFilter", element );
  }

  /**
   * Gets the value of the FilterTerm property
   */
  @Autocreate( Callable.class )
  @Autoinsert
  public final gw.xsd.config.solr_search_config.FilterTerm getFilterTerm()
  {
    return (gw.xsd.config.solr_search_config.FilterTerm) TYPE.get().getPropertyValue( this, "_FilterTerm" );
  }

  /**
   * Gets the value of the OrFilter property
   */
  @Autocreate( Callable.class )
  @Autoinsert
  public final gw.xsd.config.solr_search_config.OrFilter getOrFilter()
  {
    return (gw.xsd.config.solr_search_config.OrFilter) TYPE.get().getPropertyValue( this, "_OrFilter" );
  }

  /**
   * Gets the value of the AndFilter property
   */
  @Autocreate( Callable.class )
  @Autoinsert
  public final gw.xsd.config.solr_search_config.AndFilter getAndFilter()
  {
    return (gw.xsd.config.solr_search_config.AndFilter) TYPE.get().getPropertyValue( this, "_AndFilter" );
  }

  /**
   * Gets the value of the NotFilter property
   */
  @Autocreate( Callable.class )
  @Autoinsert
  public final gw.xsd.config.solr_search_config.NotFilter getNotFilter()
  {
    return (gw.xsd.config.solr_search_config.NotFilter) TYPE.get().getPropertyValue( this, "_NotFilter" );
  }

  public NotFilter get$TypeInstance()
  {
    return this;
  }

  
}
