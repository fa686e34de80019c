package wsi.local.gw.wsi.pl.datachangeapi.anonymous.elements;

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

import wsi.local.gw.wsi.pl.datachangeapi.util;

@gw.xml.annotation.SuperTypeData ( )
@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public final class GetDataChangeResultResponse_Return extends gw.internal.xml.simplevalues.StringXmlElement
{
  
  public final static javax.xml.namespace.QName $QNAME = new QName( "http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "return", "tns" );
  public final static XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "tns" );
  
  private final static LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "wsi.local.gw.wsi.pl.datachangeapi.anonymous.elements.GetDataChangeResultResponse_Return", "wsi.local.gw.wsi.pl.datachangeapi", false );
  
  public static XmlElementTypeData asTypeData()
  {
      return TYPE.get();
  }
  public final Class<? extends GetDataChangeResultResponse_Return> get$Class()
  {
    return (Class<? extends GetDataChangeResultResponse_Return>) getClass();
  }
  
  public GetDataChangeResultResponse_Return()
  {
    this( new gw.xsd.w3c.xmlschema.types.simple.String() );
  }
  
  public GetDataChangeResultResponse_Return( gw.xsd.w3c.xmlschema.types.simple.String $value )
  {
    super( ( -1910863534 ), $QNAME, TYPE.get(), (XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get(), $value );
  }
  
  private GetDataChangeResultResponse_Return( XmlElementState $state )
  {
    super( ( -1910863534 ), $state );
  }
  
  public GetDataChangeResultResponse_Return( String $value )
  {
    this();
    this.set$Value( $value );
  }
}
