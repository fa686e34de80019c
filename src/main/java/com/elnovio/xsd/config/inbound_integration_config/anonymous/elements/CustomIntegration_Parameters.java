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

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData( {})
public final class CustomIntegration_Parameters extends XmlElement {
	public static final QName $QNAME = new QName(
			"http://elnovio.com/config/integration/inbound",
			"parameters", "cii");
	public static final XmlNamespace $NAMESPACE = new XmlNamespace(
			"http://elnovio.com/config/integration/inbound", "cii");
	public static final QName $ELEMENT_QNAME_Parameter = new QName(
			"http://elnovio.com/config/integration/inbound",
			"parameter", "cii");
	private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
			com.elnovio.xsd.config.inbound_integration_config.util.SchemaAccess,
			"com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.CustomIntegration_Parameters",
			"com.elnovio.xsd.config.inbound_integration_config", false);

	private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
			com.elnovio.xsd.config.inbound_integration_config.util.SchemaAccess,
			"com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.CustomIntegration_Parameters",
			"com.elnovio.xsd.config.inbound_integration_config", false);

	public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
		return TYPEINSTANCETYPE.get();
	}

	final public com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.CustomIntegration_Parameters get$TypeInstance_2() {
		return ((com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.CustomIntegration_Parameters) super
				.get$TypeInstance()
				.cast(
						com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.CustomIntegration_Parameters.class));
	}

	final public void set$TypeInstance(
			com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.CustomIntegration_Parameters value) {
		this._state.setTypeInstance(value);
	}

	public static XmlElementTypeData asTypeData() {
		return TYPE.get();
	}

	public final Class<? extends CustomIntegration_Parameters> get$Class() {
		return this.getClass();
	}

	public CustomIntegration_Parameters() {
		this(
				new com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.CustomIntegration_Parameters());
	}

	public CustomIntegration_Parameters(
			com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.CustomIntegration_Parameters typeInstance) {
		super(1475439854, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(),
				typeInstance);
	}

	private CustomIntegration_Parameters(XmlElementState state) {
		super(1475439854, state);
	}

	public final void setParameter(List<CustomIntegration_Parameters_Parameter> value) {
		TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(),
				"_Parameter", value);
	}

	@Autocreate(Callable.class)
	@Autoinsert
	public final List<CustomIntegration_Parameters_Parameter> getParameter() {
		return (List<CustomIntegration_Parameters_Parameter>) TYPEINSTANCETYPE
				.get().getPropertyValue(get$TypeInstance_2(), "_Parameter");
	}
}
