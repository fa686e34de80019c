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
 * SOAP header: the locale code the call is served in, for both language and locale (older callers).
 */
@gw.xml.annotation.SuperTypeData( )
@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public final class Locale extends gw.internal.xml.simplevalues.StringXmlElement
{
  public final static QName $QNAME = new QName( "http://elnovio.com/ws/soapheaders", "locale", "soapheaders" );
  public final static XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/ws/soapheaders", "soapheaders" );
  private final static LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.elnovio.soapheaders.Locale", "gw.xsd.elnovio.soapheaders", false );

  public static XmlElementTypeData asTypeData()
  {
    return TYPE.get();
  }

  public final Class<? extends Locale> get$Class()
  {
    return getClass();
  }

  public Locale()
  {
    this( new gw.xsd.w3c.xmlschema.types.simple.String() );
  }

  public Locale( gw.xsd.w3c.xmlschema.types.simple.String $value )
  {
    super( ( -740012305 ), $QNAME, TYPE.get(), (XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get(), $value );
  }

  private Locale( XmlElementState $state )
  {
    super( ( -740012305 ), $state );
  }

  public Locale( String $value )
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
