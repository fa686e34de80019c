package com.elnovio.pl.system.email.config.email;

//!! This code was generated! 

/**
 * This class models a Document element for an email.
 */
@javax.annotation.Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@gw.lang.SimplePropertyProcessing
@gw.xml.annotation.SuperTypeData({})
public final class Document extends gw.xml.XmlElement {
  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("", "document", "");

  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace("", "");

  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Linkid = new javax.xml.namespace.QName("", "linkid", "");

  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE = (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.pl.system.email.config.email.Document", "com.elnovio.pl.system.email.config.email", false);

  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.pl.system.email.config.email.anonymous.types.complex.Document", "com.elnovio.pl.system.email.config.email", false);

  public static gw.xml.XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final com.elnovio.pl.system.email.config.email.anonymous.types.complex.Document get$TypeInstance() {
    return (com.elnovio.pl.system.email.config.email.anonymous.types.complex.Document) super.get$TypeInstance().cast(com.elnovio.pl.system.email.config.email.anonymous.types.complex.Document.class);
  }

  public final void set$TypeInstance(com.elnovio.pl.system.email.config.email.anonymous.types.complex.Document pcg$xmlTo) {
    _state.setTypeInstance(pcg$xmlTo);
  }

  public static Document parse(byte[] xml) {
    return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), xml, null).cast(Document.class);
  }

  public static Document parse(byte[] xml, gw.xml.XmlParseOptions options) {
    return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), xml, options).cast(Document.class);
  }

  public static Document parse(java.io.File xml) {
    return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), xml, null).cast(Document.class);
  }

  public static Document parse(java.io.File xml, gw.xml.XmlParseOptions options) {
    return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), xml, options).cast(Document.class);
  }

  public static Document parse(java.io.InputStream xml) {
    return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), xml, null).cast(Document.class);
  }

  public static Document parse(java.io.InputStream xml, gw.xml.XmlParseOptions options) {
    return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), xml, options).cast(Document.class);
  }

  public static Document parse(java.io.Reader xml) {
    return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), xml, null).cast(Document.class);
  }

  public static Document parse(java.io.Reader xml, gw.xml.XmlParseOptions options) {
    return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), xml, options).cast(Document.class);
  }

  public static Document parse(String xml) {
    return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), xml, null).cast(Document.class);
  }

  public static Document parse(String xml, gw.xml.XmlParseOptions options) {
    return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), xml, options).cast(Document.class);
  }

  public static Document parse(java.net.URL xml) {
    return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), xml, null).cast(Document.class);
  }

  public static Document parse(java.net.URL xml, gw.xml.XmlParseOptions options) {
    return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), xml, options).cast(Document.class);
  }

  public static Document parse(java.nio.file.Path xml) {
    return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), xml, null).cast(Document.class);
  }

  public static Document parse(java.nio.file.Path xml, gw.xml.XmlParseOptions options) {
    return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), xml, options).cast(Document.class);
  }

  public static gw.xml.XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends Document> get$Class() {
    return getClass();
  }

  public Document() {
    this(new com.elnovio.pl.system.email.config.email.anonymous.types.complex.Document());
  }

  public Document(com.elnovio.pl.system.email.config.email.anonymous.types.complex.Document typeInstance) {
    super(-1938930816, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
  }

  private Document(gw.internal.xml.XmlElementState state) {
    super(-1938930816, state);
  }

  public final void setLinkid(String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Linkid", value);
  }

  @gw.lang.Autocreate(value = java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert()
  public final String getLinkid() {
    return (String)TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Linkid");
  }

}
