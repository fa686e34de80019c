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

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated( value = { "gw.xml.codegen.XmlCodeGenerator" } )
@SimplePropertyProcessing
@SuperTypeData ( AnyType.class )
public class GxModel
  extends AnyType
{
  public static final QName $ELEMENT_QNAME_Includes = new QName(
    "","includes","");
  public static final QName $ATTRIBUTE_QNAME_Type = new QName(
    "","type","");
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar(
    util.SchemaAccess,
    "gw.xsd.config.gx.anonymous.types.complex.GxModel",
    "gw.xsd.config.gx",
    false
  );

  public GxModel() {
    super(-2079472307, TYPE.get());
  }

  private GxModel(final XmlTypeInstanceState state) {
    super(-2079472307, state);
  }

  protected GxModel(final int id, final XmlTypeInstanceTypeDataImpl typeData) {
    super(id, typeData);
  }

  protected GxModel(final int id, final XmlTypeInstanceState state) {
    super(id, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() { return TYPE.get(); }

  public final gw.xsd.config.gx.anonymous.elements.GxModel_Includes getIncludes() {
    //noinspection unchecked
    return (gw.xsd.config.gx.anonymous.elements.GxModel_Includes)TYPE.get().getPropertyValue( this, "_Includes" );
  }

  public final String getType() {
    //noinspection unchecked
    return (String)TYPE.get().getPropertyValue( this, "_Type" );
  }
  @Override
  public gw.xsd.config.gx.anonymous.types.complex.GxModel get$TypeInstance() {
    return this;
  }

}
