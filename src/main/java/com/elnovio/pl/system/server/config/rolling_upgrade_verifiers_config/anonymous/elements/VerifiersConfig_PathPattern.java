package com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.anonymous.elements;

import com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.util;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.simplevalues.StringXmlElement;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlNamespace;
import gw.xml.annotation.SuperTypeData;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
    @SimplePropertyProcessing
    @SuperTypeData({})
    public final class VerifiersConfig_PathPattern extends StringXmlElement {
  public static final QName $QNAME = new QName("http://elnovio.com/config/rolling-upgrade-config", "pathPattern", "");
  
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/rolling-upgrade-config", "");

  private final static LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.anonymous.elements.VerifiersConfig_PathPattern", "com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config", false);
  public static XmlElementTypeData asTypeData() { return TYPE.get(); }
  public final Class<? extends VerifiersConfig_PathPattern> get$Class() { return (Class<? extends VerifiersConfig_PathPattern>)getClass(); }
      public VerifiersConfig_PathPattern() {
        this(new gw.xsd.w3c.xmlschema.types.simple.String());
      }

  public VerifiersConfig_PathPattern(gw.xsd.w3c.xmlschema.types.simple.String value) {
    super(851869754, $QNAME, TYPE.get(), (XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get(), value);
  }

      public VerifiersConfig_PathPattern(String value) {
        this();
        set$Value(value);
      }

  private VerifiersConfig_PathPattern(XmlElementState state) {
    super(851869754, state);
  }
  
    }
