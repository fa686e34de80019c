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
import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SuperTypeData( {})
@SimplePropertyProcessing
public final class Typelist extends XmlElement {
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(
      util.SchemaAccess, "com.elnovio.pl.system.typelist.mapper.typecodemapping.Typelist", "com.elnovio.pl.system.typelist.mapper.typecodemapping", false);

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar(
      util.SchemaAccess, "com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Typelist", "com.elnovio.pl.system.typelist.mapper.typecodemapping", false);

  public static final XmlNamespace $NAMESPACE = new XmlNamespace("", "");

  public static final QName $ATTRIBUTE_QNAME_Name = new QName("", "name", "");

  public static final QName $ELEMENT_QNAME_Mapping = new QName("", "mapping", "");

  public static final QName $QNAME = new QName("", "typelist", "");

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return (XmlTypeInstanceTypeData) (Object) TYPEINSTANCETYPE.get();
  }

  public final com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Typelist get$TypeInstance() {
    return (com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Typelist) (Object) super.get$TypeInstance().cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Typelist.class);
  }

  public final void set$TypeInstance(com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Typelist typeInstance) {
    this._state.setTypeInstance(typeInstance);
  }

  public static Typelist parse(byte[] bytes) {
    return (Typelist) (Object) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, null).cast(Typelist.class);
  }

  public static Typelist parse(byte[] bytes, XmlParseOptions options) {
    return (Typelist) (Object) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, options).cast(Typelist.class);
  }

  public static Typelist parse(File file) {
    return (Typelist) (Object) XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(Typelist.class);
  }

  public static Typelist parse(File file, XmlParseOptions options) {
    return (Typelist) (Object) XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast(Typelist.class);
  }

  public static Typelist parse(InputStream inputStream) {
    return (Typelist) (Object) XmlElementInternals.instance().cg_parse(TYPE.get(), inputStream, null).cast(Typelist.class);
  }

  public static Typelist parse(InputStream inputStream, XmlParseOptions options) {
    return (Typelist) (Object) XmlElementInternals.instance().cg_parse(TYPE.get(), inputStream, options).cast(Typelist.class);
  }

  public static Typelist parse(Reader reader) {
    return (Typelist) (Object) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(Typelist.class);
  }

  public static Typelist parse(Reader reader, XmlParseOptions options) {
    return (Typelist) (Object) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, options).cast(Typelist.class);
  }

  public static Typelist parse(String text) {
    return (Typelist) (Object) XmlElementInternals.instance().cg_parse(TYPE.get(), text, null).cast(Typelist.class);
  }

  public static Typelist parse(String text, XmlParseOptions options) {
    return (Typelist) (Object) XmlElementInternals.instance().cg_parse(TYPE.get(), text, options).cast(Typelist.class);
  }

  public static Typelist parse(URL url) {
    return (Typelist) (Object) XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast(Typelist.class);
  }

  public static Typelist parse(URL url, XmlParseOptions options) {
    return (Typelist) (Object) XmlElementInternals.instance().cg_parse(TYPE.get(), url, options).cast(Typelist.class);
  }

  public static Typelist parse(Path path) {
    return (Typelist) (Object) XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast(Typelist.class);
  }

  public static Typelist parse(Path path, XmlParseOptions options) {
    return (Typelist) (Object) XmlElementInternals.instance().cg_parse(TYPE.get(), path, options).cast(Typelist.class);
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends Typelist> get$Class() {
    return (Class) (Object) this.getClass();
  }

  public Typelist() {
    this(new com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Typelist());
  }

  // -1939437059 is the generated hash of the element name
  public Typelist(com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Typelist instance) {
    super(-1939437059, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), instance);
  }

  private Typelist(XmlElementState state) {
    super(-1939437059, state);
  }

  @Autocreate(Callable.class)
  @Autoinsert
  @SuppressWarnings("unchecked")
  public final List<Mapping> getMapping() {
    return (java.util.List) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_Mapping");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final String getName() {
    return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_Name");
  }

  public final void setMapping(List<Mapping> value) {
    TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_Mapping", value);
  }

  public final void setName(String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_Name", value);
  }
}
