package gw.xsd.elnovio.soapheaders;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElement;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlNamespace;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

/**
 * SOAP header: the user name and password a web service call is authenticated with.
 */
@gw.xml.annotation.SuperTypeData( )
@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public final class Authentication extends XmlElement
{
  public final static QName $QNAME = new QName( "http://elnovio.com/ws/soapheaders", "authentication", "soapheaders" );
  public final static XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/ws/soapheaders", "soapheaders" );
  public final static QName $ELEMENT_QNAME_Username = new QName( "http://elnovio.com/ws/soapheaders", "username", "soapheaders" );
  public final static QName $ELEMENT_QNAME_Password = new QName( "http://elnovio.com/ws/soapheaders", "password", "soapheaders" );
  private final static LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.elnovio.soapheaders.Authentication", "gw.xsd.elnovio.soapheaders", false );

  public static XmlElementTypeData asTypeData()
  {
    return TYPE.get();
  }

  public final Class<? extends Authentication> get$Class()
  {
    return getClass();
  }

  public Authentication()
  {
    super( $QNAME, new AnyType() );
  }

  private Authentication( XmlElementState $state )
  {
    super( ( -740012300 ), $state );
  }

  public String getUsername()
  {
    return childText( $ELEMENT_QNAME_Username );
  }

  public void setUsername( String username )
  {
    setChildText( $ELEMENT_QNAME_Username, username );
  }

  public String getPassword()
  {
    return childText( $ELEMENT_QNAME_Password );
  }

  public void setPassword( String password )
  {
    setChildText( $ELEMENT_QNAME_Password, password );
  }

  private String childText( QName name )
  {
    XmlElement child = getChild( name );
    return child == null ? null : child.get$Text();
  }

  private void setChildText( QName name, String text )
  {
    XmlElement child = getChild( name );
    if( child == null )
    {
      child = new XmlElement( name );
      addChild( child );
    }
    child.set$Text( text );
  }
}
