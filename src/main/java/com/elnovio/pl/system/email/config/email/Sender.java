package com.elnovio.pl.system.email.config.email;

@javax.annotation.Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@gw.lang.SimplePropertyProcessing
@gw.xml.annotation.SuperTypeData(value = {})
public final class Sender extends gw.xml.XmlElement {
    public final static javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("", "sender", "");

    public final static gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace("", "");

    public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Name = new javax.xml.namespace.QName("", "name", "");

    public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Emailaddress = new javax.xml.namespace.QName("", "emailaddress", "");

    private final static gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.pl.system.email.config.email.Sender", "com.elnovio.pl.system.email.config.email", false);

    private final static gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.pl.system.email.config.email.anonymous.types.complex.Sender", "com.elnovio.pl.system.email.config.email", false);

    public static gw.xml.XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
        return TYPEINSTANCETYPE.get();
    }

    public final com.elnovio.pl.system.email.config.email.anonymous.types.complex.Sender get$TypeInstance() {
        return super.get$TypeInstance().cast(com.elnovio.pl.system.email.config.email.anonymous.types.complex.Sender.class);
    }

    public final void set$TypeInstance(com.elnovio.pl.system.email.config.email.anonymous.types.complex.Sender instance) {
        _state.setTypeInstance(instance);
    }

    public static com.elnovio.pl.system.email.config.email.Sender parse(byte[] bytes) {
        return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, null).cast(com.elnovio.pl.system.email.config.email.Sender.class);
    }

    public static com.elnovio.pl.system.email.config.email.Sender parse(byte[] bytes, gw.xml.XmlParseOptions options) {
        return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, options).cast(com.elnovio.pl.system.email.config.email.Sender.class);
    }

    public static com.elnovio.pl.system.email.config.email.Sender parse(java.io.File file) {
        return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(com.elnovio.pl.system.email.config.email.Sender.class);
    }

    public static com.elnovio.pl.system.email.config.email.Sender parse(java.io.File file, gw.xml.XmlParseOptions options) {
        return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast(com.elnovio.pl.system.email.config.email.Sender.class);
    }

    public static com.elnovio.pl.system.email.config.email.Sender parse(java.io.InputStream inputStream) {
        return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), inputStream, null).cast(com.elnovio.pl.system.email.config.email.Sender.class);
    }

    public static com.elnovio.pl.system.email.config.email.Sender parse(java.io.InputStream inputStream, gw.xml.XmlParseOptions options) {
        return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), inputStream, options).cast(com.elnovio.pl.system.email.config.email.Sender.class);
    }

    public static com.elnovio.pl.system.email.config.email.Sender parse(java.io.Reader reader) {
        return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(com.elnovio.pl.system.email.config.email.Sender.class);
    }

    public static com.elnovio.pl.system.email.config.email.Sender parse(java.io.Reader reader, gw.xml.XmlParseOptions options) {
        return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), reader, options).cast(com.elnovio.pl.system.email.config.email.Sender.class);
    }

    public static com.elnovio.pl.system.email.config.email.Sender parse(java.lang.String string) {
        return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), string, null).cast(com.elnovio.pl.system.email.config.email.Sender.class);
    }

    public static com.elnovio.pl.system.email.config.email.Sender parse(java.lang.String string, gw.xml.XmlParseOptions options) {
        return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), string, options).cast(com.elnovio.pl.system.email.config.email.Sender.class);
    }

    public static com.elnovio.pl.system.email.config.email.Sender parse(java.net.URL url) {
        return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast(com.elnovio.pl.system.email.config.email.Sender.class);
    }

    public static com.elnovio.pl.system.email.config.email.Sender parse(java.net.URL url, gw.xml.XmlParseOptions options) {
        return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), url, options).cast(com.elnovio.pl.system.email.config.email.Sender.class);
    }

    public static com.elnovio.pl.system.email.config.email.Sender parse(java.nio.file.Path path) {
        return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast(com.elnovio.pl.system.email.config.email.Sender.class);
    }

    public static com.elnovio.pl.system.email.config.email.Sender parse(java.nio.file.Path path, gw.xml.XmlParseOptions options) {
        return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), path, options).cast(com.elnovio.pl.system.email.config.email.Sender.class);
    }

    public static gw.xml.XmlElementTypeData asTypeData() {
        return TYPE.get();
    }

    public final java.lang.Class<? extends com.elnovio.pl.system.email.config.email.Sender> get$Class() {
        return this.getClass();
    }

    public Sender() {
        this(new com.elnovio.pl.system.email.config.email.anonymous.types.complex.Sender());
    }

    public Sender(final com.elnovio.pl.system.email.config.email.anonymous.types.complex.Sender instance) {
        super(1495589338, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), instance);
    }

    private Sender(final gw.internal.xml.XmlElementState state) {
        super(1495589338, state);
    }

    public final void setName(java.lang.String value) {
        ((gw.internal.xml.XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get()).setPropertyValue(this.get$TypeInstance(), "_Name", value);
    }

    public final void setEmailaddress(java.lang.String value) {
        ((gw.internal.xml.XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get()).setPropertyValue(this.get$TypeInstance(), "_Emailaddress", value);
    }

    @gw.lang.Autocreate(value = java.util.concurrent.Callable.class)
    @gw.lang.Autoinsert
    public final java.lang.String getName() {
        return (java.lang.String) ((gw.internal.xml.XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get()).getPropertyValue(this.get$TypeInstance(), "_Name");
    }

    @gw.lang.Autocreate(value = java.util.concurrent.Callable.class)
    @gw.lang.Autoinsert
    public final java.lang.String getEmailaddress() {
        return (java.lang.String) ((gw.internal.xml.XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get()).getPropertyValue(this.get$TypeInstance(), "_Emailaddress");
    }
}
