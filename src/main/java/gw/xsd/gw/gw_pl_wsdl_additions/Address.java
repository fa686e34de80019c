package gw.xsd.gw.gw_pl_wsdl_additions;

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
 * A WSDL port's address as the platform publishes it: a location relative to the application's
 * configured root URL.
 */
@gw.xml.annotation.SuperTypeData( )
@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public final class Address extends XmlElement
{
  public final static QName $QNAME = new QName( "http://elnovio.com/xsd", "address", "gw" );
  public final static XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/xsd", "gw" );
  public final static QName $ATTRIBUTE_QNAME_Location = new QName( "", "location", "" );
  private final static LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.gw.gw_pl_wsdl_additions.Address", "gw.xsd.gw.gw_pl_wsdl_additions", false );

  public static XmlElementTypeData asTypeData()
  {
    return TYPE.get();
  }

  public final Class<? extends Address> get$Class()
  {
    return getClass();
  }

  public Address()
  {
    super( $QNAME, new AnyType() );
  }

  private Address( XmlElementState $state )
  {
    super( ( -740012310 ), $state );
  }

  public String getLocation()
  {
    return getAttributeValue( $ATTRIBUTE_QNAME_Location );
  }

  public void setLocation( String location )
  {
    setAttributeValue( $ATTRIBUTE_QNAME_Location, location );
  }
}
