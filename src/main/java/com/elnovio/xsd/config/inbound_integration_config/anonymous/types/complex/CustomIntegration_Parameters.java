package com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex;

import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.CustomIntegration_Parameters_Parameter;

import gw.lang.SimplePropertyProcessing;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import javax.annotation.Generated;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SuperTypeData(AnyType.class)
@SimplePropertyProcessing
@SuppressWarnings("all")
public class CustomIntegration_Parameters extends AnyType
{

  /**
   * [cii]:parameter
   */
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Parameter = new javax.xml.namespace.QName( "http://elnovio.com/config/integration/inbound", "parameter", "cii" );
  
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPE =
  new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(
  com.elnovio.xsd.config.inbound_integration_config.util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.CustomIntegration_Parameters", "com.elnovio.xsd.config.inbound_integration_config",
  /*hasBody*/ false
  );
  
  public CustomIntegration_Parameters() {
    super( /** anon id */ 1234688168, TYPE.get() );
  }
  
  private CustomIntegration_Parameters(gw.internal.xml.XmlTypeInstanceState state) {
    super( /** anon id */ 1234688168, state );
  }
  
  protected CustomIntegration_Parameters(int tid, gw.internal.xml.XmlTypeInstanceTypeDataImpl type) {
    super(tid, type);
  }
  
  protected CustomIntegration_Parameters(int tid, gw.internal.xml.XmlTypeInstanceState state) {
    super(tid, state);
  }
  
  public static gw.xml.XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }
  
  /**
   * Runtime type of this model object.
   */
  public Class<? extends CustomIntegration_Parameters> get$Class() {
    return (Class)getClass();
  }
  
  /**
   * [cii]:parameter
   */
  public final void setParameter(java.util.List<CustomIntegration_Parameters_Parameter> value) {
    (TYPE.get() ).setPropertyValue(this, "_Parameter", value);
  }
  
  /**
   * [cii]:parameter
   */
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert()
  public final java.util.List<CustomIntegration_Parameters_Parameter> getParameter() {
    return (java.util.List<CustomIntegration_Parameters_Parameter>)(TYPE.get() ).getPropertyValue(this, "_Parameter");
  }
  
  public CustomIntegration_Parameters get$TypeInstance() {
    return this;
  }
  
}
