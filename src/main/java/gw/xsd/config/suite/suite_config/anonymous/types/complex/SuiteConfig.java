package gw.xsd.config.suite.suite_config.anonymous.types.complex;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.config.suite.suite_config.util;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData({ AnyType.class })
public class SuiteConfig extends AnyType {
  public static final QName $ELEMENT_QNAME_Product = new QName( "http://elnovio.com/config/suite/suite-config", "product", "tns" );
  
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.config.suite.suite_config.anonymous.types.complex.SuiteConfig", "gw.xsd.config.suite.suite_config", false );
  
  public SuiteConfig() {
    super( -730061760, TYPE.get() );
  }
  
  private SuiteConfig( XmlTypeInstanceState state ) {
    super( -730061760, state );
  }
  
  protected SuiteConfig(int superTypeId, XmlTypeInstanceTypeDataImpl type) {
    super( superTypeId, type );
  }
  
  protected SuiteConfig(int superTypeId, XmlTypeInstanceState state) {
    super( superTypeId, state );
  }
  
  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }
  
  public Class<? extends gw.xsd.config.suite.suite_config.anonymous.types.complex.SuiteConfig> get$Class() {
    return this.getClass();
  }
  
  public final void setProduct( List<gw.xsd.config.suite.suite_config.anonymous.elements.SuiteConfig_Product> list ) {
    TYPE.get().setPropertyValue( this, "_Product", list );
  }
  
  @Autocreate( value = Callable.class)
  @Autoinsert
  public final List<gw.xsd.config.suite.suite_config.anonymous.elements.SuiteConfig_Product> getProduct() {
    return (List<gw.xsd.config.suite.suite_config.anonymous.elements.SuiteConfig_Product>) TYPE.get().getPropertyValue( this, "_Product");
  }
  
  @Override
  public SuiteConfig get$TypeInstance() {
    return this;
  }
}
