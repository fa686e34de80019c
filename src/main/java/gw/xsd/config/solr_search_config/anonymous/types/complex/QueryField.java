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
import gw.xsd.config.solr_search_config.enums.MatchType;
import gw.xsd.config.solr_search_config.util;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@SuperTypeData( AnyType.class )
@SimplePropertyProcessing
@Generated( "gw.xml.codegen.XmlCodeGenerator" )
public class QueryField extends AnyType
{
  @SuppressWarnings( "unused" )
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
    util.SchemaAccess,
    "gw.xsd.config.solr_search_config.anonymous.types.complex.QueryField",
    "gw.xsd.config.solr_search_config",
    false );

  public final static QName $ATTRIBUTE_QNAME_Field = new QName( "", "field" );
  public final static QName $ATTRIBUTE_QNAME_Match = new QName( "", "match" );
  public final static QName $ATTRIBUTE_QNAME_Boost = new QName( "", "boost" );
  public final static QName $ATTRIBUTE_QNAME_PhraseQuery = new QName( "", "phraseQuery" );

  /**
   * Constructs an instance of this type.
   */
  public QueryField()
  {
    super( 1219049423, TYPE.get() );
  }



  @SuppressWarnings( "unused" )
  private QueryField( XmlTypeInstanceState xmlTypeInstanceState_ )
  {
    super( 1219049423, xmlTypeInstanceState_ );
  }

  @SuppressWarnings( "unused" )
  protected QueryField( int modifierMask_, XmlTypeInstanceTypeDataImpl impl )
  {
    super( modifierMask_, impl );
  }

  @SuppressWarnings( "unused" )
  protected QueryField( int modifierMask_, XmlTypeInstanceState xmlTypeInstanceState_ )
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


  public Class<? extends QueryField> get$Class() {
    return (Class<? extends QueryField>)getClass();
  }

  /**
   * Sets the value of the Field property
   */
  public final void setField( String attribute )
  {
    TYPE.get().setPropertyValue( this, "_Field", attribute );
  }

  /**
   * Sets the value of the Match property
   */
  public final void setMatch( MatchType attribute )
  {
    TYPE.get().setPropertyValue( this, "_Match", attribute );
  }

  /**
   * Sets the value of the Boost property
   */
  public final void setBoost( String attribute )
  {
    TYPE.get().setPropertyValue( this, "_Boost", attribute );
  }

  /**
   * Sets the value of the PhraseQuery property
   */
  public final void setPhraseQuery( Boolean attribute )
  {
    TYPE.get().setPropertyValue( this, "_PhraseQuery", attribute );
  }

  /**
   * Gets the value of the Field property
   */
  @Autocreate( Callable.class )
  @Autoinsert
  public final String getField()
  {
    return (String) TYPE.get().getPropertyValue( this, "_Field" );
  }

  /**
   * Gets the value of the Match property
   */
  @Autocreate( Callable.class )
  @Autoinsert
  public final MatchType getMatch()
  {
    return (MatchType) TYPE.get().getPropertyValue( this, "_Match" );
  }

  /**
   * Gets the value of the Boost property
   */
  @Autocreate( Callable.class )
  @Autoinsert
  public final String getBoost()
  {
    return (String) TYPE.get().getPropertyValue( this, "_Boost" );
  }

  /**
   * Gets the value of the PhraseQuery property
   */
  @Autocreate( Callable.class )
  @Autoinsert
  public final Boolean getPhraseQuery()
  {
    return (Boolean) TYPE.get().getPropertyValue( this, "_PhraseQuery" );
  }

  public QueryField get$TypeInstance()
  {
    return this;
  }

  
}
