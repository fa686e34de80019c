package com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.attributes;

import com.elnovio.pl.system.typelist.mapper.typecodemapping.util;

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

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public final class Mapping_Namespace {
  private static final LockingLazyVar<XmlAttributeTypeDataImpl> TYPE = new InitTypeLockingLazyVar(
      util.SchemaAccess, "com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.attributes.Mapping_Namespace", "com.elnovio.pl.system.typelist.mapper.typecodemapping", false);

  public static final QName $QNAME = new QName("", "namespace", "");

  public static final XmlNamespace $NAMESPACE = new XmlNamespace("", "");

  private Mapping_Namespace() {
  }

  public static void set(XmlTypeInstance root, String value) {
    TYPE.get().set(root, value);
  }

  public static void set(XmlElement root, String value) {
    TYPE.get().set(root, value);
  }

  public static XmlSimpleValue createSimpleValue(String value) {
    return TYPE.get().createSimpleValue(value);
  }
}
