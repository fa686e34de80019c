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
public final class GetDataChangeResult_Ref extends gw.internal.xml.simplevalues.StringXmlElement
{
  
  public final static javax.xml.namespace.QName $QNAME = new QName( "http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "ref", "tns" );
  public final static XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "tns" );
  
  private final static LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "wsi.local.gw.wsi.pl.datachangeapi.anonymous.elements.GetDataChangeResult_Ref", "wsi.local.gw.wsi.pl.datachangeapi", false );
  
  public static XmlElementTypeData asTypeData()
  {
      return TYPE.get();
  }
  public final Class<? extends GetDataChangeResult_Ref> get$Class()
  {
    return (Class<? extends GetDataChangeResult_Ref>) getClass();
  }
  
  public GetDataChangeResult_Ref()
  {
    this( new gw.xsd.w3c.xmlschema.types.simple.String() );
  }
  
  public GetDataChangeResult_Ref( gw.xsd.w3c.xmlschema.types.simple.String $value )
  {
    super( ( 259992528 ), $QNAME, TYPE.get(), (XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get(), $value );
  }
  
  private GetDataChangeResult_Ref( XmlElementState $state )
  {
    super( ( 259992528 ), $state );
  }
  
  public GetDataChangeResult_Ref( String $value )
  {
    this();
    this.set$Value( $value );
  }
}
