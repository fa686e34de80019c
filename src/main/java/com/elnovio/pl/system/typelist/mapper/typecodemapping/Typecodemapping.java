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
public final class Typecodemapping extends XmlElement {
   public static final QName $QNAME = new QName("", "typecodemapping", "");
   public static final XmlNamespace $NAMESPACE = new XmlNamespace("", "");
   public static final QName $ELEMENT_QNAME_Namespacelist = new QName("", "namespacelist", "");
   public static final QName $ELEMENT_QNAME_Typelist = new QName("", "typelist", "");
   private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar)new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.pl.system.typelist.mapper.typecodemapping.Typecodemapping", "com.elnovio.pl.system.typelist.mapper.typecodemapping", false);
   private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar)new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Typecodemapping", "com.elnovio.pl.system.typelist.mapper.typecodemapping", false);

   public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
      return (XmlTypeInstanceTypeData)TYPEINSTANCETYPE.get();
   }

   public final com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Typecodemapping get$TypeInstance_2() {
      return (com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Typecodemapping)this.get$TypeInstance().cast(com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Typecodemapping.class);
   }

   public final void set$TypeInstance(com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Typecodemapping typecodemapping) {
      this._state.setTypeInstance(typecodemapping);
   }

   public static Typecodemapping parse(byte[] bytes) {
      return (Typecodemapping)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), bytes, (XmlParseOptions)null).cast(Typecodemapping.class);
   }

   public static Typecodemapping parse(byte[] bytes, XmlParseOptions options) {
      return (Typecodemapping)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), bytes, options).cast(Typecodemapping.class);
   }

   public static Typecodemapping parse(File file) {
      return (Typecodemapping)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), file, (XmlParseOptions)null).cast(Typecodemapping.class);
   }

   public static Typecodemapping parse(File file, XmlParseOptions options) {
      return (Typecodemapping)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), file, options).cast(Typecodemapping.class);
   }

   public static Typecodemapping parse(InputStream stream) {
      return (Typecodemapping)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), stream, (XmlParseOptions)null).cast(Typecodemapping.class);
   }

   public static Typecodemapping parse(InputStream stream, XmlParseOptions options) {
      return (Typecodemapping)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), stream, options).cast(Typecodemapping.class);
   }

   public static Typecodemapping parse(Reader reader) {
      return (Typecodemapping)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), reader, (XmlParseOptions)null).cast(Typecodemapping.class);
   }

   public static Typecodemapping parse(Reader reader, XmlParseOptions options) {
      return (Typecodemapping)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), reader, options).cast(Typecodemapping.class);
   }

   public static Typecodemapping parse(String text) {
      return (Typecodemapping)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), text, (XmlParseOptions)null).cast(Typecodemapping.class);
   }

   public static Typecodemapping parse(String text, XmlParseOptions options) {
      return (Typecodemapping)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), text, options).cast(Typecodemapping.class);
   }

   public static Typecodemapping parse(URL url) {
      return (Typecodemapping)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), url, (XmlParseOptions)null).cast(Typecodemapping.class);
   }

   public static Typecodemapping parse(URL url, XmlParseOptions options) {
      return (Typecodemapping)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), url, options).cast(Typecodemapping.class);
   }

   public static Typecodemapping parse(Path path) {
      return (Typecodemapping)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), path, (XmlParseOptions)null).cast(Typecodemapping.class);
   }

   public static Typecodemapping parse(Path path, XmlParseOptions options) {
      return (Typecodemapping)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), path, options).cast(Typecodemapping.class);
   }

   public static XmlElementTypeData asTypeData() {
      return (XmlElementTypeData)TYPE.get();
   }

   public final Class<? extends Typecodemapping> get$Class() {
      return (Class)this.getClass();
   }

   public Typecodemapping() {
      this(new com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Typecodemapping());
   }

   public Typecodemapping(com.elnovio.pl.system.typelist.mapper.typecodemapping.anonymous.types.complex.Typecodemapping typecodemapping) {
      super(-389217278, $QNAME, (XmlElementTypeDataImpl)TYPE.get(), (XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get(), typecodemapping);
   }

   private Typecodemapping(XmlElementState _state) {
      super(-389217278, _state);
   }

   public final void setNamespacelist(Namespacelist value) {
      ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(this.get$TypeInstance_2(), "_Namespacelist", value);
   }

   public final void setTypelist(List<Typelist> value) {
      ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(this.get$TypeInstance_2(), "_Typelist", value);
   }

   @Autocreate(
      value = Callable.class
   )
   @Autoinsert
   public final Namespacelist getNamespacelist() {
      return (Namespacelist)((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(this.get$TypeInstance_2(), "_Namespacelist");
   }

   @Autocreate(
      value = Callable.class
   )
   @Autoinsert
   public final List<Typelist> getTypelist() {
      return (List)((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(this.get$TypeInstance_2(), "_Typelist");
   }
}
