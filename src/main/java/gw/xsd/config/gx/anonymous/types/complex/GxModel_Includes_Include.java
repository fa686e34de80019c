package gw.xsd.config.gx.anonymous.types.complex;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.config.gx.util;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.List;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated( value = { "gw.xml.codegen.XmlCodeGenerator" } )
@SimplePropertyProcessing
@SuperTypeData ( AnyType.class )
public class GxModel_Includes_Include
  extends AnyType
{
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
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar(
    util.SchemaAccess,
    "gw.xsd.config.gx.anonymous.types.complex.GxModel_Includes_Include",
    "gw.xsd.config.gx",
    false
  );

  public GxModel_Includes_Include() {
    super(-1093847164, TYPE.get());
  }

  private GxModel_Includes_Include(final XmlTypeInstanceState state) {
    super(-1093847164, state);
  }

  protected GxModel_Includes_Include(final int id, final XmlTypeInstanceTypeDataImpl typeData) {
    super(id, typeData);
  }

  protected GxModel_Includes_Include(final int id, final XmlTypeInstanceState state) {
    super(id, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() { return TYPE.get(); }

  public final List<String> getLabel() {
    //noinspection unchecked
    return (List<String>)TYPE.get().getPropertyValue( this, "_Label" );
  }

  public final String getPath() {
    //noinspection unchecked
    return (String)TYPE.get().getPropertyValue( this, "_Path" );
  }

  public final String getType() {
    //noinspection unchecked
    return (String)TYPE.get().getPropertyValue( this, "_Type" );
  }

  public final String getModel() {
    //noinspection unchecked
    return (String)TYPE.get().getPropertyValue( this, "_Model" );
  }

  public final QName getXmlType() {
    //noinspection unchecked
    return (QName)TYPE.get().getPropertyValue( this, "_XmlType" );
  }
  @Override
  public gw.xsd.config.gx.anonymous.types.complex.GxModel_Includes_Include get$TypeInstance() {
    return this;
  }

}
