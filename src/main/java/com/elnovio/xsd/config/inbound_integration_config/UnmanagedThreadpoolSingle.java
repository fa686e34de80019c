package com.elnovio.xsd.config.inbound_integration_config;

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
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import javax.annotation.Generated;

@SuppressWarnings({"UnusedDeclaration", "FieldCanBeLocal", "UNUSED_SYMBOL", "RedundantCast"})
@Generated("gw.xml.codegen.XmlCodeGenerator")
@SuperTypeData(Threadpool.class)
@SimplePropertyProcessing
public final class UnmanagedThreadpoolSingle extends XmlElement {
  public final static javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound", "unmanaged-threadpool-single", "cii");
  public final static gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace("http://elnovio.com/config/integration/inbound", "cii");
  
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Name = new javax.xml.namespace.QName("", "name", "");
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Disabled = new javax.xml.namespace.QName("", "disabled", "");
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Env = new javax.xml.namespace.QName("", "env", "");
  
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.UnmanagedThreadpoolSingle", "com.elnovio.xsd.config.inbound_integration_config", false);
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.UnmanagedThreadpoolSingle", "com.elnovio.xsd.config.inbound_integration_config", false);
  
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }
  
  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.UnmanagedThreadpoolSingle get$TypeInstance() {
    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.UnmanagedThreadpoolSingle) super.get$TypeInstance().cast(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.UnmanagedThreadpoolSingle.class);
  }
  
  public final void set$TypeInstance(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.UnmanagedThreadpoolSingle value) {
    _state.setTypeInstance(value);
  }
  
  public static UnmanagedThreadpoolSingle parse(byte[] xml) {
    return (UnmanagedThreadpoolSingle) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), xml, null).cast(UnmanagedThreadpoolSingle.class);
  }
  
  public static UnmanagedThreadpoolSingle parse(byte[] xml, gw.xml.XmlParseOptions options) {
    return (UnmanagedThreadpoolSingle) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), xml, options).cast(UnmanagedThreadpoolSingle.class);
  }
  
  public static UnmanagedThreadpoolSingle parse(java.io.File file) {
    return (UnmanagedThreadpoolSingle) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(UnmanagedThreadpoolSingle.class);
  }
  
  public static UnmanagedThreadpoolSingle parse(java.io.File file, gw.xml.XmlParseOptions options) {
    return (UnmanagedThreadpoolSingle) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast(UnmanagedThreadpoolSingle.class);
  }
  
  public static UnmanagedThreadpoolSingle parse(java.io.InputStream input) {
    return (UnmanagedThreadpoolSingle) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), input, null).cast(UnmanagedThreadpoolSingle.class);
  }
  
  public static UnmanagedThreadpoolSingle parse(java.io.InputStream input, gw.xml.XmlParseOptions options) {
    return (UnmanagedThreadpoolSingle) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), input, options).cast(UnmanagedThreadpoolSingle.class);
  }
  
  public static UnmanagedThreadpoolSingle parse(java.io.Reader reader) {
    return (UnmanagedThreadpoolSingle) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(UnmanagedThreadpoolSingle.class);
  }
  
  public static UnmanagedThreadpoolSingle parse(java.io.Reader reader, gw.xml.XmlParseOptions options) {
    return (UnmanagedThreadpoolSingle) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), reader, options).cast(UnmanagedThreadpoolSingle.class);
  }
  
  public static UnmanagedThreadpoolSingle parse(String xml) {
    return (UnmanagedThreadpoolSingle) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), xml, null).cast(UnmanagedThreadpoolSingle.class);
  }
  
  public static UnmanagedThreadpoolSingle parse(String xml, gw.xml.XmlParseOptions options) {
    return (UnmanagedThreadpoolSingle) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), xml, options).cast(UnmanagedThreadpoolSingle.class);
  }
  
  public static UnmanagedThreadpoolSingle parse(java.net.URL url) {
    return (UnmanagedThreadpoolSingle) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast(UnmanagedThreadpoolSingle.class);
  }
  
  public static UnmanagedThreadpoolSingle parse(java.net.URL url, gw.xml.XmlParseOptions options) {
    return (UnmanagedThreadpoolSingle) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), url, options).cast(UnmanagedThreadpoolSingle.class);
  }
  
  public static UnmanagedThreadpoolSingle parse(java.nio.file.Path path) {
    return (UnmanagedThreadpoolSingle) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast(UnmanagedThreadpoolSingle.class);
  }
  
  public static UnmanagedThreadpoolSingle parse(java.nio.file.Path path, gw.xml.XmlParseOptions options) {
    return (UnmanagedThreadpoolSingle) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), path, options).cast(UnmanagedThreadpoolSingle.class);
  }
  
  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }
  
  public final Class<? extends UnmanagedThreadpoolSingle> get$Class() {
    return (Class<? extends UnmanagedThreadpoolSingle>) this.getClass();
  }
  
  public UnmanagedThreadpoolSingle() {
    this(new com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.UnmanagedThreadpoolSingle());
  }
  
  public UnmanagedThreadpoolSingle(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.UnmanagedThreadpoolSingle typeInstance) {
    super(-1447229626, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
  }
  
  private UnmanagedThreadpoolSingle(XmlElementState state) {
    super(-1447229626, state);
  }
  
  public final void setName(String Name) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Name", Name);
  }
  
  public final void setDisabled(Boolean Disabled) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Disabled", Disabled);
  }
  
  public final void setEnv(String Env) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Env", Env);
  }
  
  @Autoinsert
  @Autocreate(java.util.concurrent.Callable.class)
  public final String getName() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Name");
  }
  
  @Autoinsert
  @Autocreate(java.util.concurrent.Callable.class)
  public final Boolean getDisabled() {
    return (Boolean) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Disabled");
  }
  
  @Autoinsert
  @Autocreate(java.util.concurrent.Callable.class)
  public final String getEnv() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Env");
  }
}
