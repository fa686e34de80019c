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
public final class UpdateDataChangeGosuResponse_Return extends StringXmlElement
{
  public static final QName $QNAME = new QName( "http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "return", "tns" );
  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "tns" );
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "wsi.local.gw.wsi.pl.datachangeapi.anonymous.elements.UpdateDataChangeGosuResponse_Return", "wsi.local.gw.wsi.pl.datachangeapi", false);

  public static XmlElementTypeData asTypeData()
  {
    return TYPE.get();
  }

  public final Class<? extends UpdateDataChangeGosuResponse_Return> get$Class()
  {
    return UpdateDataChangeGosuResponse_Return.class;
  }

  public UpdateDataChangeGosuResponse_Return()
  {
    this(new gw.xsd.w3c.xmlschema.types.simple.String());
  }

  public UpdateDataChangeGosuResponse_Return(gw.xsd.w3c.xmlschema.types.simple.String source)
  {
    super(486837680, $QNAME, TYPE.get(), StringXmlElement.TYPEINSTANCETYPE.get(), source);

  }

  private UpdateDataChangeGosuResponse_Return( XmlElementState xmlElementState )
  {
    super( 486837680, xmlElementState );
  }

  public UpdateDataChangeGosuResponse_Return( String source )
  {
    this();
    set$Value(source );
  }
}
