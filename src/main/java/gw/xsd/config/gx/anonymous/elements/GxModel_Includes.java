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
public final class GxModel_Includes
  extends XmlElement
{
  public static final QName $QNAME = new QName("","includes","");

  public static final XmlNamespace $NAMESPACE = new XmlNamespace(
    "","");
  public static final QName $ELEMENT_QNAME_Include = new QName(
    "","include","");
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(
    util.SchemaAccess,
    "gw.xsd.config.gx.anonymous.elements.GxModel_Includes",
    "gw.xsd.config.gx",
    false
  );
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar(
    util.SchemaAccess,
    "gw.xsd.config.gx.anonymous.types.complex.GxModel_Includes",
    "gw.xsd.config.gx",
    false
  );

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() { return TYPEINSTANCETYPE.get(); }

  public final gw.xsd.config.gx.anonymous.types.complex.GxModel_Includes get$TypeInstance() {
    return (gw.xsd.config.gx.anonymous.types.complex.GxModel_Includes)super.get$TypeInstance().cast(gw.xsd.config.gx.anonymous.types.complex.GxModel_Includes.class);
  }

  public static XmlElementTypeData asTypeData() { return TYPE.get(); }

  public GxModel_Includes() {
    this( new gw.xsd.config.gx.anonymous.types.complex.GxModel_Includes() );
  }

  public GxModel_Includes(gw.xsd.config.gx.anonymous.types.complex.GxModel_Includes typeInstance) {
    super(1937264571, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
  }

  private GxModel_Includes(final XmlElementState state) {
    super(1937264571, state);
  }

  public final List<GxModel_Includes_Include> getInclude() {
    //noinspection unchecked
    return (List<GxModel_Includes_Include>)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_Include" );
  }
}
