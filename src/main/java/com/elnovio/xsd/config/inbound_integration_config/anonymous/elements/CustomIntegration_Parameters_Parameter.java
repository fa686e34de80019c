package com.elnovio.xsd.config.inbound_integration_config.anonymous.elements;

import com.elnovio.xsd.config.inbound_integration_config.types.complex.Keyvaluepair;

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
public final class CustomIntegration_Parameters_Parameter extends XmlElement {
	public static final QName $QNAME = new QName(
			"http://elnovio.com/config/integration/inbound",
			"parameter", "cii");
	public static final XmlNamespace $NAMESPACE = new XmlNamespace(
			"http://elnovio.com/config/integration/inbound", "cii");
	public static final QName $ELEMENT_QNAME_Key = new QName(
			"http://elnovio.com/config/integration/inbound",
			"key", "cii");
	public static final QName $ELEMENT_QNAME_Value = new QName(
			"http://elnovio.com/config/integration/inbound",
			"value", "cii");
	private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
			com.elnovio.xsd.config.inbound_integration_config.util.SchemaAccess,
			"com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.CustomIntegration_Parameters_Parameter",
			"com.elnovio.xsd.config.inbound_integration_config", false);

	private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
			com.elnovio.xsd.config.inbound_integration_config.util.SchemaAccess,
			"com.elnovio.xsd.config.inbound_integration_config.types.complex.Keyvaluepair",
			"com.elnovio.xsd.config.inbound_integration_config", false);

	public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
		return TYPEINSTANCETYPE.get();
	}

	final public com.elnovio.xsd.config.inbound_integration_config.types.complex.Keyvaluepair get$TypeInstance_2() {
		return ((com.elnovio.xsd.config.inbound_integration_config.types.complex.Keyvaluepair) super
				.get$TypeInstance()
				.cast(
						com.elnovio.xsd.config.inbound_integration_config.types.complex.Keyvaluepair.class));
	}

	final public void set$TypeInstance(
			com.elnovio.xsd.config.inbound_integration_config.types.complex.Keyvaluepair value) {
		this._state.setTypeInstance(value);
	}

	public static XmlElementTypeData asTypeData() {
		return TYPE.get();
	}

	public final Class<? extends CustomIntegration_Parameters_Parameter> get$Class() {
		return this.getClass();
	}

	public CustomIntegration_Parameters_Parameter() {
		this(
				new Keyvaluepair());
	}

	public CustomIntegration_Parameters_Parameter(
			Keyvaluepair typeInstance) {
		super(1508534648, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(),
				typeInstance);
	}

	private CustomIntegration_Parameters_Parameter(XmlElementState state) {
		super(1508534648, state);
	}

	public final void setKey(String value) {
		TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Key", value);
	}

	public final void setKey_elem(Keyvaluepair_Key value) {
		TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Key_elem", value);
	}

	public final void setValue(String value) {
		TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Value", value);
	}

	public final void setValue_elem(Keyvaluepair_Value value) {
		TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Value_elem", value);
	}

	@Autocreate(Callable.class)
	@Autoinsert
	public final String getKey() {
		return (String) TYPEINSTANCETYPE
				.get().getPropertyValue(get$TypeInstance_2(), "_Key");
	}

	@Autocreate(Callable.class)
	@Autoinsert
	public final Keyvaluepair_Key getKey_elem() {
		return (Keyvaluepair_Key) TYPEINSTANCETYPE
				.get().getPropertyValue(get$TypeInstance_2(), "_Key_elem");
	}

	@Autocreate(Callable.class)
	@Autoinsert
	public final String getValue() {
		return (String) TYPEINSTANCETYPE
				.get().getPropertyValue(get$TypeInstance_2(), "_Value");
	}

	@Autocreate(Callable.class)
	@Autoinsert
	public final Keyvaluepair_Value getValue_elem() {
		return (Keyvaluepair_Value) TYPEINSTANCETYPE
				.get().getPropertyValue(get$TypeInstance_2(), "_Value_elem");
	}
}
