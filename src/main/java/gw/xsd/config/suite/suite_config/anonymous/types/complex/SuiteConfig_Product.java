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

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData({ AnyType.class })
public class SuiteConfig_Product extends AnyType {
  public static final QName $ATTRIBUTE_QNAME_Name = new QName( "", "name", "" );
  
  public static final QName $ATTRIBUTE_QNAME_Url = new QName( "", "url", "" );
  
  public static final QName $ATTRIBUTE_QNAME_Env = new QName( "", "env", "" );
  
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.config.suite.suite_config.anonymous.types.complex.SuiteConfig_Product", "gw.xsd.config.suite.suite_config", false );
  
  public SuiteConfig_Product() {
    super( 646574032, TYPE.get() );
  }
  
  private SuiteConfig_Product( XmlTypeInstanceState state ) {
    super( 646574032, state );
  }
  
  protected SuiteConfig_Product(int superTypeId, XmlTypeInstanceTypeDataImpl type) {
    super( superTypeId, type );
  }
  
  protected SuiteConfig_Product(int superTypeId, XmlTypeInstanceState state) {
    super( superTypeId, state );
  }
  
  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }
  
  public Class<? extends SuiteConfig_Product> get$Class() {
    return this.getClass();
  }
  
  public final void setName( String value ) {
    TYPE.get().setPropertyValue( this, "_Name", value );
  }
  
  public final void setUrl( String value ) {
    TYPE.get().setPropertyValue( this, "_Url", value );
  }
  
  public final void setEnv( String value ) {
    TYPE.get().setPropertyValue( this, "_Env", value );
  }
  
  @Autocreate( value = Callable.class)
  @Autoinsert
  public final String getName() {
    return (String) TYPE.get().getPropertyValue( this, "_Name");
  }
  
  @Autocreate( value = Callable.class)
  @Autoinsert
  public final String getUrl() {
    return (String) TYPE.get().getPropertyValue( this, "_Url");
  }
  
  @Autocreate( value = Callable.class)
  @Autoinsert
  public final String getEnv() {
    return (String) TYPE.get().getPropertyValue( this, "_Env");
  }
  
  @Override
  public SuiteConfig_Product get$TypeInstance() {
    return this;
  }
}
