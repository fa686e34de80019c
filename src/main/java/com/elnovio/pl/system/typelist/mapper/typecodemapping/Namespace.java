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
 * The XML element {@code namespace} with the attribute name.
 */
@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing()
@SuperTypeData({})
public final class Namespace extends XmlElement {

  public static final QName $QNAME = new QName("", "namespace", "");
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  public static final QName $ATTRIBUTE_QNAME_Name = new QName("", "name", "");

  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess,
      "com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace",
      "com.elnovio.pl.system.typelist.mapper.typecodemapping", false);

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess,
      "com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Namespace",
      "com.elnovio.pl.system.typelist.mapper.typecodemapping", false);

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Namespace get$TypeInstance() {
    return (com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Namespace) super.get$TypeInstance().cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Namespace.class);
  }

  public final void set$TypeInstance(com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Namespace $typeInstance) {
    _state.setTypeInstance($typeInstance);
  }

  public static com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace parse(final byte[] input) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), input, null).cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace.class);
  }

  public static com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace parse(final byte[] input, final XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), input, options).cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace.class);
  }

  public static com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace parse(final File input) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), input, null).cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace.class);
  }

  public static com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace parse(final File input, final XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), input, options).cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace.class);
  }

  public static com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace parse(final InputStream input) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), input, null).cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace.class);
  }

  public static com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace parse(final InputStream input, final XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), input, options).cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace.class);
  }

  public static com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace parse(final Reader input) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), input, null).cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace.class);
  }

  public static com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace parse(final Reader input, final XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), input, options).cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace.class);
  }

  public static com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace parse(final String input) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), input, null).cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace.class);
  }

  public static com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace parse(final String input, final XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), input, options).cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace.class);
  }

  public static com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace parse(final URL input) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), input, null).cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace.class);
  }

  public static com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace parse(final URL input, final XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), input, options).cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace.class);
  }

  public static com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace parse(final Path input) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), input, null).cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace.class);
  }

  public static com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace parse(final Path input, final XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), input, options).cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace.class);
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespace> get$Class() {
    return this.getClass();
  }

  public Namespace() {
    this(new com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Namespace());
  }

  public Namespace(final com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Namespace instance) {
    super(728154838, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), instance);
  }

  private Namespace(final XmlElementState state) {
    super(728154838, state);
  }

  public final void setName(final java.lang.String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Name", value);
  }

  @Autocreate(value = Callable.class)
  @Autoinsert()
  public final java.lang.String getName() {
    return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Name");
  }
}
