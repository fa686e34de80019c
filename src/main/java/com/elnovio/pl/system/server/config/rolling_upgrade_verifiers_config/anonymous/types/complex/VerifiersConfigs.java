package com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.anonymous.types.complex;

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
    public  class VerifiersConfigs extends gw.xsd.w3c.xmlschema.types.complex.AnyType {
  public static final QName $ELEMENT_QNAME_VerifiersConfig = new QName("http://elnovio.com/config/rolling-upgrade-config", "verifiers-config", "");

  

  

  private final static LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.anonymous.types.complex.VerifiersConfigs", "com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config", false);
  public  static XmlTypeInstanceTypeData asTypeData() { return TYPE.get(); }
  public  Class<? extends VerifiersConfigs> get$Class() { return (Class<? extends VerifiersConfigs>)getClass(); }
      public  VerifiersConfigs() {
        super(258206669, TYPE.get());
      }

  private VerifiersConfigs(XmlTypeInstanceState state) {
    super(258206669, state);
  }
  
    protected VerifiersConfigs( int id, XmlTypeInstanceTypeDataImpl typeData) {
        super(id, typeData);
    }

    protected VerifiersConfigs( int id, XmlTypeInstanceState state) {
        super(id, state);
    }

  

  
  public final void setVerifiersConfig(List<com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.VerifiersConfig> configs) {
    TYPE.get().setPropertyValue(this, "_VerifiersConfig", configs);
  }
  
  @Autocreate(Callable.class)
  @Autoinsert()
  public final List<com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.VerifiersConfig> getVerifiersConfig() {
    return (List<com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.VerifiersConfig>)TYPE.get().getPropertyValue(this, "_VerifiersConfig");
  }
  
  
  @Override
  public VerifiersConfigs get$TypeInstance() { return this; }
  
  
    }
