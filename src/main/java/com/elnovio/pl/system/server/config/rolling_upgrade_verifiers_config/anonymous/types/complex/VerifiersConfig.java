package com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.anonymous.types.complex;

import com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.anonymous.elements.VerifiersConfig_PathPattern;
import com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.util;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
    @SimplePropertyProcessing
    @SuperTypeData(AnyType.class)
    public  class VerifiersConfig extends gw.xsd.w3c.xmlschema.types.complex.AnyType {
  public static final QName $ELEMENT_QNAME_PathPattern = new QName("http://elnovio.com/config/rolling-upgrade-config", "pathPattern", "");

  public static final QName $ATTRIBUTE_QNAME_CategoryName = new QName("", "categoryName", "");
  public static final QName $ATTRIBUTE_QNAME_ConfigContentVerifierType = new QName("", "configContentVerifierType", "");

  

  private final static LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.anonymous.types.complex.VerifiersConfig", "com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config", false);
  public  static XmlTypeInstanceTypeData asTypeData() { return TYPE.get(); }
  public  Class<? extends VerifiersConfig> get$Class() { return (Class<? extends VerifiersConfig>)getClass(); }
      public  VerifiersConfig() {
        super(-1792786074, TYPE.get());
      }

  private VerifiersConfig(XmlTypeInstanceState state) {
    super(-1792786074, state);
  }
  
    protected VerifiersConfig( int id, XmlTypeInstanceTypeDataImpl typeData) {
        super(id, typeData);
    }

    protected VerifiersConfig( int id, XmlTypeInstanceState state) {
        super(id, state);
    }

  

  
  public final void setPathPattern(List<String> values) {
    TYPE.get().setPropertyValue(this, "_PathPattern", values);
  }
  
  public final void setPathPattern_elem(List<VerifiersConfig_PathPattern> elements) {
    TYPE.get().setPropertyValue(this, "_PathPattern_elem", elements);
  }
  
  public final void setCategoryName(String value) {
    TYPE.get().setPropertyValue(this, "_CategoryName", value);
  }
  
  public final void setConfigContentVerifierType(String value) {
    TYPE.get().setPropertyValue(this, "_ConfigContentVerifierType", value);
  }
  
  @Autocreate(Callable.class)
  @Autoinsert()
  public final List<String> getPathPattern() {
    return (List<String>)TYPE.get().getPropertyValue(this, "_PathPattern");
  }
  
  @Autocreate(Callable.class)
  @Autoinsert()
  public final List<VerifiersConfig_PathPattern> getPathPattern_elem() {
    return (List<VerifiersConfig_PathPattern>)TYPE.get().getPropertyValue(this, "_PathPattern_elem");
  }
  
  @Autocreate(Callable.class)
  @Autoinsert()
  public final String getCategoryName() {
    return (String)TYPE.get().getPropertyValue(this, "_CategoryName");
  }
  
  @Autocreate(Callable.class)
  @Autoinsert()
  public final String getConfigContentVerifierType() {
    return (String)TYPE.get().getPropertyValue(this, "_ConfigContentVerifierType");
  }
  
  
  @Override
  public VerifiersConfig get$TypeInstance() { return this; }
  
  
    }
