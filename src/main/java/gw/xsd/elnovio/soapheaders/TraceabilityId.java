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
 * SOAP header: the id that traces one request through the systems it passes.
 */
@gw.xml.annotation.SuperTypeData( )
@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public final class TraceabilityId extends gw.internal.xml.simplevalues.StringXmlElement
{
  public final static QName $QNAME = new QName( "http://elnovio.com/ws/soapheaders", "traceability_id", "soapheaders" );
  public final static XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/ws/soapheaders", "soapheaders" );
  private final static LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.elnovio.soapheaders.TraceabilityId", "gw.xsd.elnovio.soapheaders", false );

  public static XmlElementTypeData asTypeData()
  {
    return TYPE.get();
  }

  public final Class<? extends TraceabilityId> get$Class()
  {
    return getClass();
  }

  public TraceabilityId()
  {
    this( new gw.xsd.w3c.xmlschema.types.simple.String() );
  }

  public TraceabilityId( gw.xsd.w3c.xmlschema.types.simple.String $value )
  {
    super( ( -740012302 ), $QNAME, TYPE.get(), (XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get(), $value );
  }

  private TraceabilityId( XmlElementState $state )
  {
    super( ( -740012302 ), $state );
  }

  public TraceabilityId( String $value )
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
