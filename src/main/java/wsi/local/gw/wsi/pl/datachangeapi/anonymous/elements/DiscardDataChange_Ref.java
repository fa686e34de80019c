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
public final class DiscardDataChange_Ref extends gw.internal.xml.simplevalues.StringXmlElement
{
  
  public final static javax.xml.namespace.QName $QNAME = new QName( "http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "ref", "tns" );
  public final static XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "tns" );
  
  private final static LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "wsi.local.gw.wsi.pl.datachangeapi.anonymous.elements.DiscardDataChange_Ref", "wsi.local.gw.wsi.pl.datachangeapi", false );
  
  public static XmlElementTypeData asTypeData()
  {
      return TYPE.get();
  }
  public final Class<? extends DiscardDataChange_Ref> get$Class()
  {
    return (Class<? extends DiscardDataChange_Ref>) getClass();
  }
  
  public DiscardDataChange_Ref()
  {
    this( new gw.xsd.w3c.xmlschema.types.simple.String() );
  }
  
  public DiscardDataChange_Ref( gw.xsd.w3c.xmlschema.types.simple.String $value )
  {
    super( ( -1221460709 ), $QNAME, TYPE.get(), (XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get(), $value );
  }
  
  private DiscardDataChange_Ref( XmlElementState $state )
  {
    super( ( -1221460709 ), $state );
  }
  
  public DiscardDataChange_Ref( String $value )
  {
    this();
    this.set$Value( $value );
  }
}
