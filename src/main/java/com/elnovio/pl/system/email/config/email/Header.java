package com.elnovio.pl.system.email.config.email;

import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.annotation.SuperTypeData;

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData({

})
public final class Header extends gw.xml.XmlElement {

	public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("", "header", "");

	public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace("", "");

	public static final QName $ATTRIBUTE_QNAME_Name = new QName("", "name", "");

	public static final QName $ATTRIBUTE_QNAME_Value = new QName("", "value", "");

	private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.pl.system.email.config.email.Header", "com.elnovio.pl.system.email.config.email", false);

	private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.pl.system.email.config.email.anonymous.types.complex.Header", "com.elnovio.pl.system.email.config.email", false);

	public static gw.xml.XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
		return TYPEINSTANCETYPE.get();
	}

	public final com.elnovio.pl.system.email.config.email.anonymous.types.complex.Header get$TypeInstance_2() {
		return (com.elnovio.pl.system.email.config.email.anonymous.types.complex.Header) super.get$TypeInstance().cast(com.elnovio.pl.system.email.config.email.anonymous.types.complex.Header.class);
	}

	public final void set$TypeInstance(com.elnovio.pl.system.email.config.email.anonymous.types.complex.Header value) {
		_state.setTypeInstance(value);
	}

	public static Header parse(byte[] buffer) {
		return (Header) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), buffer, null).cast(Header.class);
	}

	public static Header parse(byte[] buffer, gw.xml.XmlParseOptions options) {
		return (Header) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), buffer, options).cast(Header.class);
	}

	public static Header parse(java.io.File file) {
		return (Header) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(Header.class);
	}

	public static Header parse(java.io.File file, gw.xml.XmlParseOptions options) {
		return (Header) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast(Header.class);
	}

	public static Header parse(java.io.InputStream is) {
		return (Header) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), is, null).cast(Header.class);
	}

	public static Header parse(java.io.InputStream is, gw.xml.XmlParseOptions options) {
		return (Header) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), is, options).cast(Header.class);
	}

	public static Header parse(java.io.Reader reader) {
		return (Header) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(Header.class);
	}

	public static Header parse(java.io.Reader reader, gw.xml.XmlParseOptions options) {
		return (Header) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), reader, options).cast(Header.class);
	}

	public static Header parse(String str) {
		return (Header) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), str, null).cast(Header.class);
	}

	public static Header parse(String str, gw.xml.XmlParseOptions options) {
		return (Header) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), str, options).cast(Header.class);
	}

	public static Header parse(java.net.URL url) {
		return (Header) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast(Header.class);
	}

	public static Header parse(java.net.URL url, gw.xml.XmlParseOptions options) {
		return (Header) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), url, options).cast(Header.class);
	}

	public static Header parse(java.nio.file.Path path) {
		return (Header) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast(Header.class);
	}

	public static Header parse(java.nio.file.Path path, gw.xml.XmlParseOptions options) {
		return (Header) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), path, options).cast(Header.class);
	}

	public static gw.xml.XmlElementTypeData asTypeData() {
		return TYPE.get();
	}

	public final Class<? extends Header> get$Class() {
		return getClass();
	}

	public Header() {
		this(new com.elnovio.pl.system.email.config.email.anonymous.types.complex.Header());
	}

	public Header(com.elnovio.pl.system.email.config.email.anonymous.types.complex.Header ti) {
		super(1180281394, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), ti);
	}

	private Header(gw.internal.xml.XmlElementState state) {
		super(1180281394, state);
	}

	public final void setName(String _Name) {
		TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Name", _Name);
	}

	public final void setValue(String _Value) {
		TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Value", _Value);
	}

	@Autoinsert
	@Autocreate(value = Callable.class)
	public final String getName() {
		return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Name");
	}

	@Autoinsert
	@Autocreate(value = Callable.class)
	public final String getValue() {
		return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Value");
	}

}
