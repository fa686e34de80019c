package wsi.local.gw.wsi.pl.datachangeapi.anonymous.elements;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.simplevalues.StringXmlElement;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlNamespace;
import gw.xml.annotation.SuperTypeData;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

import wsi.local.gw.wsi.pl.datachangeapi.util;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData({
  
})
public final class GetDataChangeStatusResponse_Return extends StringXmlElement
{
  public static final QName $QNAME = new QName( "http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "return", "tns" );
  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "tns" );
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "wsi.local.gw.wsi.pl.datachangeapi.anonymous.elements.GetDataChangeStatusResponse_Return", "wsi.local.gw.wsi.pl.datachangeapi", false);

  public static XmlElementTypeData asTypeData()
  {
    return TYPE.get();
  }

  public final Class<? extends GetDataChangeStatusResponse_Return> get$Class()
  {
    return GetDataChangeStatusResponse_Return.class;
  }

  public GetDataChangeStatusResponse_Return()
  {
    this(new gw.xsd.w3c.xmlschema.types.simple.String());
  }

  public GetDataChangeStatusResponse_Return(gw.xsd.w3c.xmlschema.types.simple.String source)
  {
    super(-418824995, $QNAME, TYPE.get(), StringXmlElement.TYPEINSTANCETYPE.get(), source);

  }

  private GetDataChangeStatusResponse_Return( XmlElementState xmlElementState )
  {
    super( -418824995, xmlElementState );
  }

  public GetDataChangeStatusResponse_Return( String source )
  {
    this();
    set$Value(source );
  }
}
