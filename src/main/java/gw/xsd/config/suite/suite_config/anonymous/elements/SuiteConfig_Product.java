package gw.xsd.config.suite.suite_config.anonymous.elements;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElement;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlNamespace;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.config.suite.suite_config.util;

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData({  })
public final class SuiteConfig_Product extends XmlElement {
  //! An XSD element or attribute name
  public static final QName $QNAME = new QName( "http://elnovio.com/config/suite/suite-config", "product", "tns" );
  
  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/config/suite/suite-config", "tns" );
  
  public static final QName $ATTRIBUTE_QNAME_Name = new QName( "", "name", "" );
  
  public static final QName $ATTRIBUTE_QNAME_Url = new QName( "", "url", "" );
  
  public static final QName $ATTRIBUTE_QNAME_Env = new QName( "", "env", "" );
  
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.config.suite.suite_config.anonymous.elements.SuiteConfig_Product", "gw.xsd.config.suite.suite_config", false );
  
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.config.suite.suite_config.anonymous.types.complex.SuiteConfig_Product", "gw.xsd.config.suite.suite_config", false );
  
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }
  
  public final gw.xsd.config.suite.suite_config.anonymous.types.complex.SuiteConfig_Product get$TypeInstance_2() {
    return (gw.xsd.config.suite.suite_config.anonymous.types.complex.SuiteConfig_Product) super.get$TypeInstance().cast( gw.xsd.config.suite.suite_config.anonymous.types.complex.SuiteConfig_Product.class );
  }
  
  public final void set$TypeInstance( gw.xsd.config.suite.suite_config.anonymous.types.complex.SuiteConfig_Product suiteConfig_Product ) {
    _state.setTypeInstance( suiteConfig_Product );
  }
  
  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }
  
  public final Class<? extends gw.xsd.config.suite.suite_config.anonymous.elements.SuiteConfig_Product> get$Class() {
    return this.getClass();
  }
  
  public SuiteConfig_Product() {
    this( new gw.xsd.config.suite.suite_config.anonymous.types.complex.SuiteConfig_Product() );
  }
  
  public SuiteConfig_Product( gw.xsd.config.suite.suite_config.anonymous.types.complex.SuiteConfig_Product instance ) {
    super( 167059066, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), instance );
  }
  
  private SuiteConfig_Product( XmlElementState state ) {
    super( 167059066, state );
  }
  
  public final void setName( String value ) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance_2(), "_Name", value );
  }
  
  public final void setUrl( String value ) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance_2(), "_Url", value );
  }
  
  public final void setEnv( String value ) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance_2(), "_Env", value );
  }
  
  @Autocreate( value = Callable.class)
  @Autoinsert
  public final String getName() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance_2(), "_Name");
  }
  
  @Autocreate( value = Callable.class)
  @Autoinsert
  public final String getUrl() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance_2(), "_Url");
  }
  
  @Autocreate( value = Callable.class)
  @Autoinsert
  public final String getEnv() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance_2(), "_Env");
  }
}
