package com.elnovio.pl.system.email.config.email;

@javax.annotation.Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@gw.lang.SimplePropertyProcessing
@gw.xml.annotation.SuperTypeData(value = {})
public final class Recipient extends gw.xml.XmlElement {
    public final static javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("", "recipient", "");

    public final static gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace("", "");

    public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Name = new javax.xml.namespace.QName("", "name", "");

    public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Emailaddress = new javax.xml.namespace.QName("", "emailaddress", "");

    public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Type = new javax.xml.namespace.QName("", "type", "");

    private final static gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.pl.system.email.config.email.Recipient", "com.elnovio.pl.system.email.config.email", false);

    private final static gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.pl.system.email.config.email.anonymous.types.complex.Recipient", "com.elnovio.pl.system.email.config.email", false);

    public static gw.xml.XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
        return TYPEINSTANCETYPE.get();
    }

    public final com.elnovio.pl.system.email.config.email.anonymous.types.complex.Recipient get$TypeInstance() {
        return super.get$TypeInstance().cast(com.elnovio.pl.system.email.config.email.anonymous.types.complex.Recipient.class);
    }

    public final void set$TypeInstance(com.elnovio.pl.system.email.config.email.anonymous.types.complex.Recipient instance) {
        _state.setTypeInstance(instance);
    }

    public static com.elnovio.pl.system.email.config.email.Recipient parse(byte[] bytes) {
        return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, null).cast(com.elnovio.pl.system.email.config.email.Recipient.class);
    }

    public static com.elnovio.pl.system.email.config.email.Recipient parse(byte[] bytes, gw.xml.XmlParseOptions options) {
        return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, options).cast(com.elnovio.pl.system.email.config.email.Recipient.class);
    }

    public static com.elnovio.pl.system.email.config.email.Recipient parse(java.io.File file) {
        return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(com.elnovio.pl.system.email.config.email.Recipient.class);
    }

    public static com.elnovio.pl.system.email.config.email.Recipient parse(java.io.File file, gw.xml.XmlParseOptions options) {
        return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast(com.elnovio.pl.system.email.config.email.Recipient.class);
    }

    public static com.elnovio.pl.system.email.config.email.Recipient parse(java.io.InputStream inputStream) {
        return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), inputStream, null).cast(com.elnovio.pl.system.email.config.email.Recipient.class);
    }

    public static com.elnovio.pl.system.email.config.email.Recipient parse(java.io.InputStream inputStream, gw.xml.XmlParseOptions options) {
        return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), inputStream, options).cast(com.elnovio.pl.system.email.config.email.Recipient.class);
    }

    public static com.elnovio.pl.system.email.config.email.Recipient parse(java.io.Reader reader) {
        return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(com.elnovio.pl.system.email.config.email.Recipient.class);
    }

    public static com.elnovio.pl.system.email.config.email.Recipient parse(java.io.Reader reader, gw.xml.XmlParseOptions options) {
        return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), reader, options).cast(com.elnovio.pl.system.email.config.email.Recipient.class);
    }

    public static com.elnovio.pl.system.email.config.email.Recipient parse(java.lang.String string) {
        return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), string, null).cast(com.elnovio.pl.system.email.config.email.Recipient.class);
    }

    public static com.elnovio.pl.system.email.config.email.Recipient parse(java.lang.String string, gw.xml.XmlParseOptions options) {
        return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), string, options).cast(com.elnovio.pl.system.email.config.email.Recipient.class);
    }

    public static com.elnovio.pl.system.email.config.email.Recipient parse(java.net.URL url) {
        return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast(com.elnovio.pl.system.email.config.email.Recipient.class);
    }

    public static com.elnovio.pl.system.email.config.email.Recipient parse(java.net.URL url, gw.xml.XmlParseOptions options) {
        return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), url, options).cast(com.elnovio.pl.system.email.config.email.Recipient.class);
    }

    public static com.elnovio.pl.system.email.config.email.Recipient parse(java.nio.file.Path path) {
        return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast(com.elnovio.pl.system.email.config.email.Recipient.class);
    }

    public static com.elnovio.pl.system.email.config.email.Recipient parse(java.nio.file.Path path, gw.xml.XmlParseOptions options) {
        return gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), path, options).cast(com.elnovio.pl.system.email.config.email.Recipient.class);
    }

    public static gw.xml.XmlElementTypeData asTypeData() {
        return TYPE.get();
    }

    public final java.lang.Class<? extends com.elnovio.pl.system.email.config.email.Recipient> get$Class() {
        return this.getClass();
    }

    public Recipient() {
        this(new com.elnovio.pl.system.email.config.email.anonymous.types.complex.Recipient());
    }

    public Recipient(final com.elnovio.pl.system.email.config.email.anonymous.types.complex.Recipient instance) {
        super(-100774828, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), instance);
    }

    private Recipient(final gw.internal.xml.XmlElementState state) {
        super(-100774828, state);
    }

    public final void setName(java.lang.String value) {
        ((gw.internal.xml.XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get()).setPropertyValue(this.get$TypeInstance(), "_Name", value);
    }

    public final void setEmailaddress(java.lang.String value) {
        ((gw.internal.xml.XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get()).setPropertyValue(this.get$TypeInstance(), "_Emailaddress", value);
    }

    public final void setType(com.elnovio.pl.system.email.config.email.enums.Recipienttype value) {
        ((gw.internal.xml.XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get()).setPropertyValue(this.get$TypeInstance(), "_Type", value);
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

    @gw.lang.Autocreate(value = java.util.concurrent.Callable.class)
    @gw.lang.Autoinsert
    public final com.elnovio.pl.system.email.config.email.enums.Recipienttype getType() {
        return (com.elnovio.pl.system.email.config.email.enums.Recipienttype) ((gw.internal.xml.XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get()).getPropertyValue(this.get$TypeInstance(), "_Type");
    }
}
