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
public class OrFilter extends AnyType
{
  @SuppressWarnings( "unused" )
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
    util.SchemaAccess,
    "gw.xsd.config.solr_search_config.anonymous.types.complex.OrFilter",
    "gw.xsd.config.solr_search_config",
    false );

  public final static QName $ELEMENT_QNAME_FilterTerm = new QName( "", "FilterTerm" );
  public final static QName $ELEMENT_QNAME_OrFilter = new QName( "", "OrFilter" );
  public final static QName $ELEMENT_QNAME_AndFilter = new QName( "", "AndFilter" );

  /**
   * Constructs an instance of this type.
   */
  public OrFilter()
  {
    super( -1594983112, TYPE.get() );
  }



  @SuppressWarnings( "unused" )
  private OrFilter( XmlTypeInstanceState xmlTypeInstanceState_ )
  {
    super( -1594983112, xmlTypeInstanceState_ );
  }

  @SuppressWarnings( "unused" )
  protected OrFilter( int modifierMask_, XmlTypeInstanceTypeDataImpl impl )
  {
    super( modifierMask_, impl );
  }

  @SuppressWarnings( "unused" )
  protected OrFilter( int modifierMask_, XmlTypeInstanceState xmlTypeInstanceState_ )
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


  public Class<? extends OrFilter> get$Class() {
    return (Class<? extends OrFilter>)getClass();
  }

  /**
   * Sets the value of the FilterTerm property
   */
  public final void setFilterTerm( List<gw.xsd.config.solr_search_config.FilterTerm> element )
  {
    TYPE.get().setPropertyValue( this, "_FilterTerm", element );
  }

  /**
   * Sets the value of the OrFilter property
   */
  public final void setOrFilter( List<gw.xsd.config.solr_search_config.OrFilter> element )
  {
    TYPE.get().setPropertyValue( this, "_OrFilter", element );
  }

  /**
   * Sets the value of the AndFilter property
   */
  public final void setAndFilter( List<gw.xsd.config.solr_search_config.AndFilter> element )
  {
    TYPE.get().setPropertyValue( this, "_AndFilter", element );
  }

  /**
   * Gets the value of the FilterTerm property
   */
  @Autocreate( Callable.class )
  @Autoinsert
  public final List<gw.xsd.config.solr_search_config.FilterTerm> getFilterTerm()
  {
    return (List<gw.xsd.config.solr_search_config.FilterTerm>) TYPE.get().getPropertyValue( this, "_FilterTerm" );
  }

  /**
   * Gets the value of the OrFilter property
   */
  @Autocreate( Callable.class )
  @Autoinsert
  public final List<gw.xsd.config.solr_search_config.OrFilter> getOrFilter()
  {
    return (List<gw.xsd.config.solr_search_config.OrFilter>) TYPE.get().getPropertyValue( this, "_OrFilter" );
  }

  /**
   * Gets the value of the AndFilter property
   */
  @Autocreate( Callable.class )
  @Autoinsert
  public final List<gw.xsd.config.solr_search_config.AndFilter> getAndFilter()
  {
    return (List<gw.xsd.config.solr_search_config.AndFilter>) TYPE.get().getPropertyValue( this, "_AndFilter" );
  }

  public OrFilter get$TypeInstance()
  {
    return this;
  }

  
}
