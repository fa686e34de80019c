package gw.xsd.elnovio.soapheaders;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlNamespace;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

/**
 * SOAP header: the language code the call is served in.
 */
@gw.xml.annotation.SuperTypeData( )
@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public final class GwLanguage extends gw.internal.xml.simplevalues.StringXmlElement
{
  public final static QName $QNAME = new QName( "http://elnovio.com/ws/soapheaders", "gw_language", "soapheaders" );
  public final static XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/ws/soapheaders", "soapheaders" );
  private final static LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.elnovio.soapheaders.GwLanguage", "gw.xsd.elnovio.soapheaders", false );

  public static XmlElementTypeData asTypeData()
  {
    return TYPE.get();
  }

  public final Class<? extends GwLanguage> get$Class()
  {
    return getClass();
  }

  public GwLanguage()
  {
    this( new gw.xsd.w3c.xmlschema.types.simple.String() );
  }

  public GwLanguage( gw.xsd.w3c.xmlschema.types.simple.String $value )
  {
    super( ( -740012304 ), $QNAME, TYPE.get(), (XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get(), $value );
  }

  private GwLanguage( XmlElementState $state )
  {
    super( ( -740012304 ), $state );
  }

  public GwLanguage( String $value )
  {
    this();
    this.set$Value( $value );
  }

  public String getValue()
  {
    return get$Value();
  }

  public void setValue( String value )
  {
    set$Value( value );
  }
}
