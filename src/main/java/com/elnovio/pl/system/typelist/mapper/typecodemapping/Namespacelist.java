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
@SimplePropertyProcessing
@SuperTypeData({})
public final class Namespacelist extends XmlElement {
   public static final QName $QNAME = new QName("", "namespacelist", "");
   public static final XmlNamespace $NAMESPACE = new XmlNamespace("", "");
   public static final QName $ELEMENT_QNAME_Namespace = new QName("", "namespace", "");
   private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar)new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.pl.system.typelist.mapper.typecodemapping.Namespacelist", "com.elnovio.pl.system.typelist.mapper.typecodemapping", false);
   private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar)new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Namespacelist", "com.elnovio.pl.system.typelist.mapper.typecodemapping", false);

   public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
      return (XmlTypeInstanceTypeData)TYPEINSTANCETYPE.get();
   }

   public final com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Namespacelist get$TypeInstance_2() {
      return (com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Namespacelist)this.get$TypeInstance().cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Namespacelist.class);
   }

   public final void set$TypeInstance(com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Namespacelist namespacelist) {
      this._state.setTypeInstance(namespacelist);
   }

   public static Namespacelist parse(byte[] bytes) {
      return (Namespacelist)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), bytes, (XmlParseOptions)null).cast(Namespacelist.class);
   }

   public static Namespacelist parse(byte[] bytes, XmlParseOptions options) {
      return (Namespacelist)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), bytes, options).cast(Namespacelist.class);
   }

   public static Namespacelist parse(File file) {
      return (Namespacelist)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), file, (XmlParseOptions)null).cast(Namespacelist.class);
   }

   public static Namespacelist parse(File file, XmlParseOptions options) {
      return (Namespacelist)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), file, options).cast(Namespacelist.class);
   }

   public static Namespacelist parse(InputStream stream) {
      return (Namespacelist)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), stream, (XmlParseOptions)null).cast(Namespacelist.class);
   }

   public static Namespacelist parse(InputStream stream, XmlParseOptions options) {
      return (Namespacelist)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), stream, options).cast(Namespacelist.class);
   }

   public static Namespacelist parse(Reader reader) {
      return (Namespacelist)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), reader, (XmlParseOptions)null).cast(Namespacelist.class);
   }

   public static Namespacelist parse(Reader reader, XmlParseOptions options) {
      return (Namespacelist)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), reader, options).cast(Namespacelist.class);
   }

   public static Namespacelist parse(String text) {
      return (Namespacelist)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), text, (XmlParseOptions)null).cast(Namespacelist.class);
   }

   public static Namespacelist parse(String text, XmlParseOptions options) {
      return (Namespacelist)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), text, options).cast(Namespacelist.class);
   }

   public static Namespacelist parse(URL url) {
      return (Namespacelist)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), url, (XmlParseOptions)null).cast(Namespacelist.class);
   }

   public static Namespacelist parse(URL url, XmlParseOptions options) {
      return (Namespacelist)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), url, options).cast(Namespacelist.class);
   }

   public static Namespacelist parse(Path path) {
      return (Namespacelist)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), path, (XmlParseOptions)null).cast(Namespacelist.class);
   }

   public static Namespacelist parse(Path path, XmlParseOptions options) {
      return (Namespacelist)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), path, options).cast(Namespacelist.class);
   }

   public static XmlElementTypeData asTypeData() {
      return (XmlElementTypeData)TYPE.get();
   }

   public final Class<? extends Namespacelist> get$Class() {
      return (Class)this.getClass();
   }

   public Namespacelist() {
      this(new com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Namespacelist());
   }

   public Namespacelist(com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Namespacelist namespacelist) {
      super(-1037035404, $QNAME, (XmlElementTypeDataImpl)TYPE.get(), (XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get(), namespacelist);
   }

   private Namespacelist(XmlElementState _state) {
      super(-1037035404, _state);
   }

   public final void setNamespace(List<Namespace> value) {
      ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(this.get$TypeInstance_2(), "_Namespace", value);
   }

   @Autocreate(
      value = Callable.class
   )
   @Autoinsert
   public final List<Namespace> getNamespace() {
      return (List)((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(this.get$TypeInstance_2(), "_Namespace");
   }
}
