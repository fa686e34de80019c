package com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.anonymous.attributes;

import com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.util;

import gw.internal.xml.XmlAttributeTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElement;
import gw.xml.XmlNamespace;
import gw.xml.XmlSimpleValue;
import gw.xml.XmlTypeInstance;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@SimplePropertyProcessing
@Generated("gw.xml.codegen.XmlCodeGenerator")
public final class VerifiersConfig_ConfigContentVerifierType {

  public static final QName $QNAME = new QName("", "configContentVerifierType", "");

  public static final XmlNamespace $NAMESPACE = new XmlNamespace("", "");

  private static final LockingLazyVar<XmlAttributeTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
    util.SchemaAccess,
    "com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.anonymous.attributes.VerifiersConfig_ConfigContentVerifierType",
    "com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config", false);

  /**
  * Prevent VerifiersConfig_ConfigContentVerifierType from being instantiated
  */
  private VerifiersConfig_ConfigContentVerifierType() {
  }

  public static void set(XmlTypeInstance typeInstance, java.lang.String value) {
    TYPE.get().set(typeInstance, value);
  }

  public static void set(XmlElement element, java.lang.String value) {
    TYPE.get().set(element, value);
  }

  public static XmlSimpleValue createSimpleValue(java.lang.String value) {
    return TYPE.get().createSimpleValue(value);
  }

}
