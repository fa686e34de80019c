package com.elnovio.pl.system.typelist.mapper.typecodemapping;

import gw.internal.xml.XmlElementInternals;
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
import gw.xml.XmlParseOptions;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

/**
 * The XML element {@code mapping} with the attributes typecode, namespace and alias.
 */
@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing()
@SuperTypeData({})
public final class Mapping extends XmlElement {

  public static final QName $QNAME = new QName("", "mapping", "");
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  public static final QName $ATTRIBUTE_QNAME_Typecode = new QName("", "typecode", "");
  public static final QName $ATTRIBUTE_QNAME_Namespace = new QName("", "namespace", "");
  public static final QName $ATTRIBUTE_QNAME_Alias = new QName("", "alias", "");

  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess,
      "com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping",
      "com.elnovio.pl.system.typelist.mapper.typecodemapping", false);

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess,
      "com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Mapping",
      "com.elnovio.pl.system.typelist.mapper.typecodemapping", false);

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Mapping get$TypeInstance() {
    return (com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Mapping) super.get$TypeInstance().cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Mapping.class);
  }

  public final void set$TypeInstance(com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Mapping $typeInstance) {
    _state.setTypeInstance($typeInstance);
  }

  public static com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping parse(final byte[] input) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), input, null).cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping.class);
  }

  public static com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping parse(final byte[] input, final XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), input, options).cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping.class);
  }

  public static com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping parse(final File input) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), input, null).cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping.class);
  }

  public static com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping parse(final File input, final XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), input, options).cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping.class);
  }

  public static com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping parse(final InputStream input) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), input, null).cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping.class);
  }

  public static com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping parse(final InputStream input, final XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), input, options).cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping.class);
  }

  public static com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping parse(final Reader input) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), input, null).cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping.class);
  }

  public static com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping parse(final Reader input, final XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), input, options).cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping.class);
  }

  public static com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping parse(final String input) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), input, null).cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping.class);
  }

  public static com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping parse(final String input, final XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), input, options).cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping.class);
  }

  public static com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping parse(final URL input) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), input, null).cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping.class);
  }

  public static com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping parse(final URL input, final XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), input, options).cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping.class);
  }

  public static com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping parse(final Path input) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), input, null).cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping.class);
  }

  public static com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping parse(final Path input, final XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), input, options).cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping.class);
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends com.elnovio.pl.system.typelist.mapper.typecodemapping.Mapping> get$Class() {
    return this.getClass();
  }

  public Mapping() {
    this(new com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Mapping());
  }

  public Mapping(final com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Mapping instance) {
    super(-2112706295, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), instance);
  }

  private Mapping(final XmlElementState state) {
    super(-2112706295, state);
  }

  public final void setTypecode(final java.lang.String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Typecode", value);
  }

  public final void setNamespace(final java.lang.String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Namespace", value);
  }

  public final void setAlias(final java.lang.String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Alias", value);
  }

  @Autocreate(value = Callable.class)
  @Autoinsert()
  public final java.lang.String getTypecode() {
    return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Typecode");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert()
  public final java.lang.String getNamespace() {
    return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Namespace");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert()
  public final java.lang.String getAlias() {
    return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Alias");
  }
}
