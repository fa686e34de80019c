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
public class GxModel_Includes
  extends AnyType
{
  public static final QName $ELEMENT_QNAME_Include = new QName(
    "","include","");
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar(
    util.SchemaAccess,
    "gw.xsd.config.gx.anonymous.types.complex.GxModel_Includes",
    "gw.xsd.config.gx",
    false
  );

  public GxModel_Includes() {
    super(1584118011, TYPE.get());
  }

  private GxModel_Includes(final XmlTypeInstanceState state) {
    super(1584118011, state);
  }

  protected GxModel_Includes(final int id, final XmlTypeInstanceTypeDataImpl typeData) {
    super(id, typeData);
  }

  protected GxModel_Includes(final int id, final XmlTypeInstanceState state) {
    super(id, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() { return TYPE.get(); }

  public final List<gw.xsd.config.gx.anonymous.elements.GxModel_Includes_Include> getInclude() {
    //noinspection unchecked
    return (List<gw.xsd.config.gx.anonymous.elements.GxModel_Includes_Include>)TYPE.get().getPropertyValue( this, "_Include" );
  }
  @Override
  public gw.xsd.config.gx.anonymous.types.complex.GxModel_Includes get$TypeInstance() {
    return this;
  }

}
