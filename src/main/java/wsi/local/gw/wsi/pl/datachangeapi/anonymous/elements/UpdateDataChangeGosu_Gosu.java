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
public final class UpdateDataChangeGosu_Gosu extends StringXmlElement
{
  public static final QName $QNAME = new QName( "http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "gosu", "tns" );
  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "tns" );
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "wsi.local.gw.wsi.pl.datachangeapi.anonymous.elements.UpdateDataChangeGosu_Gosu", "wsi.local.gw.wsi.pl.datachangeapi", false);

  public static XmlElementTypeData asTypeData()
  {
    return TYPE.get();
  }

  public final Class<? extends UpdateDataChangeGosu_Gosu> get$Class()
  {
    return UpdateDataChangeGosu_Gosu.class;
  }

  public UpdateDataChangeGosu_Gosu()
  {
    this(new gw.xsd.w3c.xmlschema.types.simple.String());
  }

  public UpdateDataChangeGosu_Gosu(gw.xsd.w3c.xmlschema.types.simple.String source)
  {
    super(-258623605, $QNAME, TYPE.get(), StringXmlElement.TYPEINSTANCETYPE.get(), source);

  }

  private UpdateDataChangeGosu_Gosu( XmlElementState xmlElementState )
  {
    super( -258623605, xmlElementState );
  }

  public UpdateDataChangeGosu_Gosu( String source )
  {
    this();
    set$Value(source );
  }
}
