package com.elnovio.xsd.config.inbound_integration_config.anonymous.elements;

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
public final class CustomIntegration_Traceabilityidcreationpoint extends XmlElement {
	public static final QName $QNAME = new QName(
			"http://elnovio.com/config/integration/inbound",
			"traceabilityidcreationpoint", "cii");
	public static final XmlNamespace $NAMESPACE = new XmlNamespace(
			"http://elnovio.com/config/integration/inbound", "cii");
	private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
			com.elnovio.xsd.config.inbound_integration_config.util.SchemaAccess,
			"com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.CustomIntegration_Traceabilityidcreationpoint",
			"com.elnovio.xsd.config.inbound_integration_config", false);

	private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
			com.elnovio.xsd.config.inbound_integration_config.util.SchemaAccess,
			"com.elnovio.xsd.config.inbound_integration_config.anonymous.types.simple.CustomIntegration_Traceabilityidcreationpoint",
			"com.elnovio.xsd.config.inbound_integration_config", false);

	public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
		return TYPEINSTANCETYPE.get();
	}

	final public com.elnovio.xsd.config.inbound_integration_config.anonymous.types.simple.CustomIntegration_Traceabilityidcreationpoint get$TypeInstance_2() {
		return ((com.elnovio.xsd.config.inbound_integration_config.anonymous.types.simple.CustomIntegration_Traceabilityidcreationpoint) super
				.get$TypeInstance()
				.cast(
						com.elnovio.xsd.config.inbound_integration_config.anonymous.types.simple.CustomIntegration_Traceabilityidcreationpoint.class));
	}

	final public void set$TypeInstance(
			com.elnovio.xsd.config.inbound_integration_config.anonymous.types.simple.CustomIntegration_Traceabilityidcreationpoint value) {
		this._state.setTypeInstance(value);
	}

	public static XmlElementTypeData asTypeData() {
		return TYPE.get();
	}

	public final Class<? extends CustomIntegration_Traceabilityidcreationpoint> get$Class() {
		return this.getClass();
	}

	public CustomIntegration_Traceabilityidcreationpoint() {
		this(
				new com.elnovio.xsd.config.inbound_integration_config.anonymous.types.simple.CustomIntegration_Traceabilityidcreationpoint());
	}

	public CustomIntegration_Traceabilityidcreationpoint(
			com.elnovio.xsd.config.inbound_integration_config.anonymous.types.simple.CustomIntegration_Traceabilityidcreationpoint typeInstance) {
		super(1842118509, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(),
				typeInstance);
	}

	private CustomIntegration_Traceabilityidcreationpoint(XmlElementState state) {
		super(1842118509, state);
	}

	public CustomIntegration_Traceabilityidcreationpoint(
			com.elnovio.xsd.config.inbound_integration_config.enums.CustomIntegration_Traceabilityidcreationpoint value) {
		this();
		this.set$Value(value);
	}

	public final void setValue(com.elnovio.xsd.config.inbound_integration_config.enums.CustomIntegration_Traceabilityidcreationpoint value) {
		TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "Value",
				value);
	}

	public final void set$Value(com.elnovio.xsd.config.inbound_integration_config.enums.CustomIntegration_Traceabilityidcreationpoint value) {
		TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "Value",
				value);
	}

	@Autocreate(Callable.class)
	@Autoinsert
	public final com.elnovio.xsd.config.inbound_integration_config.enums.CustomIntegration_Traceabilityidcreationpoint getValue() {
		return (com.elnovio.xsd.config.inbound_integration_config.enums.CustomIntegration_Traceabilityidcreationpoint) TYPEINSTANCETYPE
				.get().getPropertyValue(get$TypeInstance_2(), "Value");
	}

	@Autocreate(Callable.class)
	@Autoinsert
	public final com.elnovio.xsd.config.inbound_integration_config.enums.CustomIntegration_Traceabilityidcreationpoint get$Value() {
		return (com.elnovio.xsd.config.inbound_integration_config.enums.CustomIntegration_Traceabilityidcreationpoint) TYPEINSTANCETYPE
				.get().getPropertyValue(get$TypeInstance_2(), "Value");
	}
}
