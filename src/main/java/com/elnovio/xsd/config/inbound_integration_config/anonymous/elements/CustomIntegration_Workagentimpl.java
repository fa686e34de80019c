package com.elnovio.xsd.config.inbound_integration_config.anonymous.elements;

import com.elnovio.xsd.config.inbound_integration_config.types.simple.NonEmptyString;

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
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData( {})
public final class CustomIntegration_Workagentimpl extends XmlElement {
	public static final QName $QNAME = new QName(
			"http://elnovio.com/config/integration/inbound",
			"workagentimpl", "cii");
	public static final XmlNamespace $NAMESPACE = new XmlNamespace(
			"http://elnovio.com/config/integration/inbound", "cii");
	private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
			com.elnovio.xsd.config.inbound_integration_config.util.SchemaAccess,
			"com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.CustomIntegration_Workagentimpl",
			"com.elnovio.xsd.config.inbound_integration_config", false);

	private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
			com.elnovio.xsd.config.inbound_integration_config.util.SchemaAccess,
			"com.elnovio.xsd.config.inbound_integration_config.types.simple.NonEmptyString",
			"com.elnovio.xsd.config.inbound_integration_config", false);

	public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
		return TYPEINSTANCETYPE.get();
	}

	final public com.elnovio.xsd.config.inbound_integration_config.types.simple.NonEmptyString get$TypeInstance_2() {
		return ((com.elnovio.xsd.config.inbound_integration_config.types.simple.NonEmptyString) super
				.get$TypeInstance()
				.cast(
						com.elnovio.xsd.config.inbound_integration_config.types.simple.NonEmptyString.class));
	}

	final public void set$TypeInstance(
			com.elnovio.xsd.config.inbound_integration_config.types.simple.NonEmptyString value) {
		this._state.setTypeInstance(value);
	}

	public static XmlElementTypeData asTypeData() {
		return TYPE.get();
	}

	public final Class<? extends CustomIntegration_Workagentimpl> get$Class() {
		return this.getClass();
	}

	public CustomIntegration_Workagentimpl() {
		this(
				new NonEmptyString());
	}

	public CustomIntegration_Workagentimpl(
			NonEmptyString typeInstance) {
		super(1453489456, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(),
				typeInstance);
	}

	private CustomIntegration_Workagentimpl(XmlElementState state) {
		super(1453489456, state);
	}

	public CustomIntegration_Workagentimpl(String value) {
		this();
		this.set$Value(value);
	}

	public final void setValue(String value) {
		TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "Value",
				value);
	}

	public final void set$Value(String value) {
		TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "Value",
				value);
	}

	@Autocreate(Callable.class)
	@Autoinsert
	public final String getValue() {
		return (String) TYPEINSTANCETYPE
				.get().getPropertyValue(get$TypeInstance_2(), "Value");
	}

	@Autocreate(Callable.class)
	@Autoinsert
	public final String get$Value() {
		return (String) TYPEINSTANCETYPE
				.get().getPropertyValue(get$TypeInstance_2(), "Value");
	}
}
