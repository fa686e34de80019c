package gw.xsd.config.gx.anonymous.elements;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElement;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlNamespace;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.config.gx.util;

import java.util.List;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated( value = { "gw.xml.codegen.XmlCodeGenerator" } )
@SimplePropertyProcessing
@SuperTypeData ( { } )
public final class GxModel_Includes_Include
  extends XmlElement
{
  public static final QName $QNAME = new QName("","include","");

  public static final XmlNamespace $NAMESPACE = new XmlNamespace(
    "","");
  public static final QName $ELEMENT_QNAME_Label = new QName(
    "","label","");
  public static final QName $ATTRIBUTE_QNAME_Path = new QName(
    "","path","");
  public static final QName $ATTRIBUTE_QNAME_Type = new QName(
    "","type","");
  public static final QName $ATTRIBUTE_QNAME_Model = new QName(
    "","model","");
  public static final QName $ATTRIBUTE_QNAME_XmlType = new QName(
    "","xmlType","");
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(
    util.SchemaAccess,
    "gw.xsd.config.gx.anonymous.elements.GxModel_Includes_Include",
    "gw.xsd.config.gx",
    false
  );
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar(
    util.SchemaAccess,
    "gw.xsd.config.gx.anonymous.types.complex.GxModel_Includes_Include",
    "gw.xsd.config.gx",
    false
  );

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() { return TYPEINSTANCETYPE.get(); }

  public final gw.xsd.config.gx.anonymous.types.complex.GxModel_Includes_Include get$TypeInstance() {
    return (gw.xsd.config.gx.anonymous.types.complex.GxModel_Includes_Include)super.get$TypeInstance().cast(gw.xsd.config.gx.anonymous.types.complex.GxModel_Includes_Include.class);
  }

  public static XmlElementTypeData asTypeData() { return TYPE.get(); }

  public GxModel_Includes_Include() {
    this( new gw.xsd.config.gx.anonymous.types.complex.GxModel_Includes_Include() );
  }

  public GxModel_Includes_Include(gw.xsd.config.gx.anonymous.types.complex.GxModel_Includes_Include typeInstance) {
    super(754916302, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
  }

  private GxModel_Includes_Include(final XmlElementState state) {
    super(754916302, state);
  }

  public final List<String> getLabel() {
    //noinspection unchecked
    return (List<String>)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_Label" );
  }

  public final String getPath() {
    //noinspection unchecked
    return (String)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_Path" );
  }

  public final String getType() {
    //noinspection unchecked
    return (String)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_Type" );
  }

  public final String getModel() {
    //noinspection unchecked
    return (String)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_Model" );
  }

  public final QName getXmlType() {
    //noinspection unchecked
    return (QName)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_XmlType" );
  }
}
