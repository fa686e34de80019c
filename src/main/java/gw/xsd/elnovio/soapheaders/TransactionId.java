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
 * SOAP header: the caller's id of the transaction; a call with an id already used is not committed again.
 */
@gw.xml.annotation.SuperTypeData( )
@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public final class TransactionId extends gw.internal.xml.simplevalues.StringXmlElement
{
  public final static QName $QNAME = new QName( "http://elnovio.com/ws/soapheaders", "transaction_id", "soapheaders" );
  public final static XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/ws/soapheaders", "soapheaders" );
  private final static LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.elnovio.soapheaders.TransactionId", "gw.xsd.elnovio.soapheaders", false );

  public static XmlElementTypeData asTypeData()
  {
    return TYPE.get();
  }

  public final Class<? extends TransactionId> get$Class()
  {
    return getClass();
  }

  public TransactionId()
  {
    this( new gw.xsd.w3c.xmlschema.types.simple.String() );
  }

  public TransactionId( gw.xsd.w3c.xmlschema.types.simple.String $value )
  {
    super( ( -740012301 ), $QNAME, TYPE.get(), (XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get(), $value );
  }

  private TransactionId( XmlElementState $state )
  {
    super( ( -740012301 ), $state );
  }

  public TransactionId( String $value )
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
