package com.elnovio.pl.system.email.config.email;

import com.elnovio.pl.system.email.config.email.anonymous.elements.Emailmessage_Body;

import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.annotation.SuperTypeData;

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData({

})
public final class Emailmessage extends gw.xml.XmlElement {

	public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("", "emailmessage", "");

	public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace("", "");

	public static final QName $ELEMENT_QNAME_Sender = new QName("", "sender", "");

	public static final QName $ELEMENT_QNAME_Recipient = new QName("", "recipient", "");

	public static final QName $ELEMENT_QNAME_Replyto = new QName("", "replyto", "");

	public static final QName $ELEMENT_QNAME_Body = new QName("", "body", "");

	public static final QName $ELEMENT_QNAME_Document = new QName("", "document", "");

	public static final QName $ELEMENT_QNAME_Header = new QName("", "header", "");

	public static final QName $ATTRIBUTE_QNAME_Subject = new QName("", "subject", "");

	private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.pl.system.email.config.email.Emailmessage", "com.elnovio.pl.system.email.config.email", false);

	private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.pl.system.email.config.email.anonymous.types.complex.Emailmessage", "com.elnovio.pl.system.email.config.email", false);

	public static gw.xml.XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
		return TYPEINSTANCETYPE.get();
	}

	public final com.elnovio.pl.system.email.config.email.anonymous.types.complex.Emailmessage get$TypeInstance_2() {
		return (com.elnovio.pl.system.email.config.email.anonymous.types.complex.Emailmessage) super.get$TypeInstance().cast(com.elnovio.pl.system.email.config.email.anonymous.types.complex.Emailmessage.class);
	}

	public final void set$TypeInstance(com.elnovio.pl.system.email.config.email.anonymous.types.complex.Emailmessage value) {
		_state.setTypeInstance(value);
	}

	public static Emailmessage parse(byte[] buffer) {
		return (Emailmessage) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), buffer, null).cast(Emailmessage.class);
	}

	public static Emailmessage parse(byte[] buffer, gw.xml.XmlParseOptions options) {
		return (Emailmessage) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), buffer, options).cast(Emailmessage.class);
	}

	public static Emailmessage parse(java.io.File file) {
		return (Emailmessage) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(Emailmessage.class);
	}

	public static Emailmessage parse(java.io.File file, gw.xml.XmlParseOptions options) {
		return (Emailmessage) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast(Emailmessage.class);
	}

	public static Emailmessage parse(java.io.InputStream is) {
		return (Emailmessage) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), is, null).cast(Emailmessage.class);
	}

	public static Emailmessage parse(java.io.InputStream is, gw.xml.XmlParseOptions options) {
		return (Emailmessage) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), is, options).cast(Emailmessage.class);
	}

	public static Emailmessage parse(java.io.Reader reader) {
		return (Emailmessage) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(Emailmessage.class);
	}

	public static Emailmessage parse(java.io.Reader reader, gw.xml.XmlParseOptions options) {
		return (Emailmessage) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), reader, options).cast(Emailmessage.class);
	}

	public static Emailmessage parse(String str) {
		return (Emailmessage) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), str, null).cast(Emailmessage.class);
	}

	public static Emailmessage parse(String str, gw.xml.XmlParseOptions options) {
		return (Emailmessage) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), str, options).cast(Emailmessage.class);
	}

	public static Emailmessage parse(java.net.URL url) {
		return (Emailmessage) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast(Emailmessage.class);
	}

	public static Emailmessage parse(java.net.URL url, gw.xml.XmlParseOptions options) {
		return (Emailmessage) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), url, options).cast(Emailmessage.class);
	}

	public static Emailmessage parse(java.nio.file.Path path) {
		return (Emailmessage) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast(Emailmessage.class);
	}

	public static Emailmessage parse(java.nio.file.Path path, gw.xml.XmlParseOptions options) {
		return (Emailmessage) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), path, options).cast(Emailmessage.class);
	}

	public static gw.xml.XmlElementTypeData asTypeData() {
		return TYPE.get();
	}

	public final Class<? extends Emailmessage> get$Class() {
		return getClass();
	}

	public Emailmessage() {
		this(new com.elnovio.pl.system.email.config.email.anonymous.types.complex.Emailmessage());
	}

	public Emailmessage(com.elnovio.pl.system.email.config.email.anonymous.types.complex.Emailmessage ti) {
		super(-1898093360, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), ti);
	}

	private Emailmessage(gw.internal.xml.XmlElementState state) {
		super(-1898093360, state);
	}

	public final void setSender(Sender _Sender) {
		TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Sender", _Sender);
	}

	public final void setRecipient(List<Recipient> _Recipient) {
		TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Recipient", _Recipient);
	}

	public final void setReplyto(Replyto _Replyto) {
		TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Replyto", _Replyto);
	}

	public final void setBody(String _Body) {
		TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Body", _Body);
	}

	public final void setBody_elem(Emailmessage_Body _Body_elem) {
		TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Body_elem", _Body_elem);
	}

	public final void setDocument(List<Document> _Document) {
		TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Document", _Document);
	}

	public final void setHeader(List<Header> _Header) {
		TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Header", _Header);
	}

	public final void setSubject(String _Subject) {
		TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Subject", _Subject);
	}

	@Autoinsert
	@Autocreate(value = Callable.class)
	public final Sender getSender() {
		return (Sender) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Sender");
	}

	@Autoinsert
	@Autocreate(value = Callable.class)
	public final List<Recipient> getRecipient() {
		return (List<Recipient>) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Recipient");
	}

	@Autoinsert
	@Autocreate(value = Callable.class)
	public final Replyto getReplyto() {
		return (Replyto) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Replyto");
	}

	@Autoinsert
	@Autocreate(value = Callable.class)
	public final String getBody() {
		return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Body");
	}

	@Autoinsert
	@Autocreate(value = Callable.class)
	public final Emailmessage_Body getBody_elem() {
		return (Emailmessage_Body) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Body_elem");
	}

	@Autoinsert
	@Autocreate(value = Callable.class)
	public final List<Document> getDocument() {
		return (List<Document>) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Document");
	}

	@Autoinsert
	@Autocreate(value = Callable.class)
	public final List<Header> getHeader() {
		return (List<Header>) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Header");
	}

	@Autoinsert
	@Autocreate(value = Callable.class)
	public final String getSubject() {
		return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Subject");
	}

}
