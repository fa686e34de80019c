package com.elnovio.xsd.config.inbound_integration_config;

import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Ordered;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Osgiservice;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Pollinginterval;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Stoponerror;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Threadpool;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Throttleinterval;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Transactional;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Batchlimit;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Connectionfactoryjndi;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Destinationjndi;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Durablesubscription;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_JndiProperties;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Messagereceivetimeout;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Messageselector;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Nolocal;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Password;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Pluginhandler;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_User;
import com.elnovio.xsd.config.inbound_integration_config.enums.JmsIntegration_Traceabilityidcreationpoint;

import gw.internal.xml.XmlElementInternals;
import gw.internal.xml.XmlElementState;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElement;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlParseOptions;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import javax.annotation.Generated;

@SuperTypeData(com.elnovio.xsd.config.inbound_integration_config.InboundIntegration.class)
@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public final class JmsIntegration
    extends XmlElement
{

    public final static javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound", "jms-integration", "cii");
    public final static gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace("http://elnovio.com/config/integration/inbound", "cii");
    public final static javax.xml.namespace.QName $ELEMENT_QNAME_Traceabilityidcreationpoint = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound", "traceabilityidcreationpoint", "cii");
    public final static javax.xml.namespace.QName $ELEMENT_QNAME_Pluginhandler = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound", "pluginhandler", "cii");
    public final static javax.xml.namespace.QName $ELEMENT_QNAME_Connectionfactoryjndi = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound", "connectionfactoryjndi", "cii");
    public final static javax.xml.namespace.QName $ELEMENT_QNAME_Destinationjndi = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound", "destinationjndi", "cii");
    public final static javax.xml.namespace.QName $ELEMENT_QNAME_User = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound", "user", "cii");
    public final static javax.xml.namespace.QName $ELEMENT_QNAME_Password = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound", "password", "cii");
    public final static javax.xml.namespace.QName $ELEMENT_QNAME_Durablesubscription = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound", "durablesubscription", "cii");
    public final static javax.xml.namespace.QName $ELEMENT_QNAME_Nolocal = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound", "nolocal", "cii");
    public final static javax.xml.namespace.QName $ELEMENT_QNAME_Messageselector = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound", "messageselector", "cii");
    public final static javax.xml.namespace.QName $ELEMENT_QNAME_Messagereceivetimeout = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound", "messagereceivetimeout", "cii");
    public final static javax.xml.namespace.QName $ELEMENT_QNAME_Batchlimit = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound", "batchlimit", "cii");
    public final static javax.xml.namespace.QName $ELEMENT_QNAME_JndiProperties = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound", "jndi-properties", "cii");
    public final static javax.xml.namespace.QName $ELEMENT_QNAME_Threadpool = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound", "threadpool", "cii");
    public final static javax.xml.namespace.QName $ELEMENT_QNAME_Pollinginterval = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound", "pollinginterval", "cii");
    public final static javax.xml.namespace.QName $ELEMENT_QNAME_Throttleinterval = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound", "throttleinterval", "cii");
    public final static javax.xml.namespace.QName $ELEMENT_QNAME_Ordered = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound", "ordered", "cii");
    public final static javax.xml.namespace.QName $ELEMENT_QNAME_Stoponerror = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound", "stoponerror", "cii");
    public final static javax.xml.namespace.QName $ELEMENT_QNAME_Transactional = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound", "transactional", "cii");
    public final static javax.xml.namespace.QName $ELEMENT_QNAME_Osgiservice = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound", "osgiservice", "cii");
    public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Name = new javax.xml.namespace.QName("", "name", "");
    public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Disabled = new javax.xml.namespace.QName("", "disabled", "");
    public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Env = new javax.xml.namespace.QName("", "env", "");
    public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Distributed = new javax.xml.namespace.QName("", "distributed", "");
    private final static gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.JmsIntegration", "com.elnovio.xsd.config.inbound_integration_config", false);
    private final static gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.JmsIntegration", "com.elnovio.xsd.config.inbound_integration_config", false);

    public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
        return TYPEINSTANCETYPE.get();
    }

    public final com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.JmsIntegration get$TypeInstance() {
        return ((com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.JmsIntegration) super.get$TypeInstance().cast(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.JmsIntegration.class));
    }

    public final void set$TypeInstance(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.JmsIntegration instance) {
        _state.setTypeInstance(instance);
    }

    /**
     * Parses the specified <code>byte</code> array as an XML document.
     *
     * @param bytes
     *  An array containing the XML document to be parsed.
     */
    public static JmsIntegration parse(byte[] bytes) {
        return ((JmsIntegration) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, null).cast(JmsIntegration.class));
    }

    /**
     * Parses the specified <code>byte</code> array as an XML document.
     *
     * @param params
     *  Parse-time parameters to modify how parsing is performed.
     * @param bytes
     *  An array containing the XML document to be parsed.
     */
    public static JmsIntegration parse(byte[] bytes, XmlParseOptions params) {
        return ((JmsIntegration) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, params).cast(JmsIntegration.class));
    }

    /**
     * Parses the specified <code>java.io.File</code> object as an XML document.
     *
     * @param file
     *  The <code>java.io.File</code> object to be parsed.
     */
    public static JmsIntegration parse(File file) {
        return ((JmsIntegration) XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(JmsIntegration.class));
    }

    /**
     * Parses the specified <code>java.io.File</code> object as an XML document.
     *
     * @param params
     *  Parse-time parameters to modify how parsing is performed.
     * @param file
     *  The <code>java.io.File</code> object to be parsed.
     */
    public static JmsIntegration parse(File file, XmlParseOptions params) {
        return ((JmsIntegration) XmlElementInternals.instance().cg_parse(TYPE.get(), file, params).cast(JmsIntegration.class));
    }

    /**
     * Parses the specified <code>java.io.InputStream</code> object as an XML document.
     *
     * @param stream
     *  The <code>java.io.InputStream</code> object to be parsed.
     */
    public static JmsIntegration parse(InputStream stream) {
        return ((JmsIntegration) XmlElementInternals.instance().cg_parse(TYPE.get(), stream, null).cast(JmsIntegration.class));
    }

    /**
     * Parses the specified <code>java.io.InputStream</code> object as an XML document.
     *
     * @param params
     *  Parse-time parameters to modify how parsing is performed.
     * @param stream
     *  The <code>java.io.InputStream</code> object to be parsed.
     */
    public static JmsIntegration parse(InputStream stream, XmlParseOptions params) {
        return ((JmsIntegration) XmlElementInternals.instance().cg_parse(TYPE.get(), stream, params).cast(JmsIntegration.class));
    }

    /**
     * Parses the specified <code>java.io.Reader</code> object as an XML document.
     *
     * @param reader
     *  The <code>java.io.Reader</code> object to be parsed.
     */
    public static JmsIntegration parse(Reader reader) {
        return ((JmsIntegration) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(JmsIntegration.class));
    }

    /**
     * Parses the specified <code>java.io.Reader</code> object as an XML document.
     *
     * @param params
     *  Parse-time parameters to modify how parsing is performed.
     * @param reader
     *  The <code>java.io.Reader</code> object to be parsed.
     */
    public static JmsIntegration parse(Reader reader, XmlParseOptions params) {
        return ((JmsIntegration) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, params).cast(JmsIntegration.class));
    }

    /**
     * Parses the specified <code>java.lang.String</code> object.
     *
     * @param location
     *  The <code>java.lang.String</code> object to parse.
     */
    public static JmsIntegration parse(String location) {
        return ((JmsIntegration) XmlElementInternals.instance().cg_parse(TYPE.get(), location, null).cast(JmsIntegration.class));
    }

    /**
     * Parses the specified <code>java.lang.String</code> object.
     *
     * @param params
     *  Parse-time parameters to modify how parsing is performed.
     * @param location
     *  The <code>java.lang.String</code> object to parse.
     */
    public static JmsIntegration parse(String location, XmlParseOptions params) {
        return ((JmsIntegration) XmlElementInternals.instance().cg_parse(TYPE.get(), location, params).cast(JmsIntegration.class));
    }

    /**
     * Parses the specified <code>java.net.URL</code> object referring to an XML
     * document.
     *
     * @param url
     *  The <code>java.net.URL</code> object referring to the document to be parsed.
     */
    public static JmsIntegration parse(URL url) {
        return ((JmsIntegration) XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast(JmsIntegration.class));
    }

    /**
     * Parses the specified <code>java.net.URL</code> object referring to an XML
     * document.
     *
     * @param params
     *  Parse-time parameters to modify how parsing is performed.
     * @param url
     *  The <code>java.net.URL</code> object referring to the document to be parsed.
     */
    public static JmsIntegration parse(URL url, XmlParseOptions params) {
        return ((JmsIntegration) XmlElementInternals.instance().cg_parse(TYPE.get(), url, params).cast(JmsIntegration.class));
    }

    /**
     * Parses the specified <code>java.nio.file.Path</code> object referring to an XML
     * document.
     *
     * @param uri
     *  The <code>java.nio.file.Path</code> object referring to the document to be
     *  parsed.
     */
    public static JmsIntegration parse(Path uri) {
        return ((JmsIntegration) XmlElementInternals.instance().cg_parse(TYPE.get(), uri, null).cast(JmsIntegration.class));
    }

    /**
     * Parses the specified <code>java.nio.file.Path</code> object referring to an XML
     * document.
     *
     * @param params
     *  Parse-time parameters to modify how parsing is performed.
     * @param uri
     *  The <code>java.nio.file.Path</code> object referring to the document to be
     *  parsed.
     */
    public static JmsIntegration parse(Path uri, XmlParseOptions params) {
        return ((JmsIntegration) XmlElementInternals.instance().cg_parse(TYPE.get(), uri, params).cast(JmsIntegration.class));
    }

    /**
     * Returns the shared element type data corresponding to this XML element.
     */
    public static XmlElementTypeData asTypeData() {
        return TYPE.get();
    }

    /**
     * Returns the runtime class of this XML element.
     */
    public final Class<? extends JmsIntegration> get$Class() {
        return ((Class<? extends JmsIntegration> ) this.getClass());
    }

    /**
     * Constructs an instance of <code>JmsIntegration</code>.
     *
     */
    public JmsIntegration() {
        this(new com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.JmsIntegration());
    }

    /**
     * Constructs an instance of <code>JmsIntegration</code> using the specified type
     * instance.
     *
     * @param typeInstance
     *  The bean used to manage the data model of this <code>JmsIntegration</code>
     *  object.
     */
    public JmsIntegration(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.JmsIntegration typeInstance) {
        super(-1392573390, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
    }

    private JmsIntegration(XmlElementState obj) {
        super(-1392573390, obj);
    }

    public final void setTraceabilityidcreationpoint(JmsIntegration_Traceabilityidcreationpoint value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Traceabilityidcreationpoint", value);
    }

    public final void setTraceabilityidcreationpoint_elem(com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Traceabilityidcreationpoint value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Traceabilityidcreationpoint_elem", value);
    }

    public final void setPluginhandler(String value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Pluginhandler", value);
    }

    public final void setPluginhandler_elem(JmsIntegration_Pluginhandler value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Pluginhandler_elem", value);
    }

    public final void setConnectionfactoryjndi(String value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Connectionfactoryjndi", value);
    }

    public final void setConnectionfactoryjndi_elem(JmsIntegration_Connectionfactoryjndi value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Connectionfactoryjndi_elem", value);
    }

    public final void setDestinationjndi(String value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Destinationjndi", value);
    }

    public final void setDestinationjndi_elem(JmsIntegration_Destinationjndi value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Destinationjndi_elem", value);
    }

    public final void setUser(String value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_User", value);
    }

    public final void setUser_elem(JmsIntegration_User value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_User_elem", value);
    }

    public final void setPassword(String value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Password", value);
    }

    public final void setPassword_elem(JmsIntegration_Password value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Password_elem", value);
    }

    public final void setDurablesubscription(String value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Durablesubscription", value);
    }

    public final void setDurablesubscription_elem(JmsIntegration_Durablesubscription value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Durablesubscription_elem", value);
    }

    public final void setNolocal(Boolean value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Nolocal", value);
    }

    public final void setNolocal_elem(JmsIntegration_Nolocal value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Nolocal_elem", value);
    }

    public final void setMessageselector(String value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Messageselector", value);
    }

    public final void setMessageselector_elem(JmsIntegration_Messageselector value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Messageselector_elem", value);
    }

    public final void setMessagereceivetimeout(Long value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Messagereceivetimeout", value);
    }

    public final void setMessagereceivetimeout_elem(JmsIntegration_Messagereceivetimeout value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Messagereceivetimeout_elem", value);
    }

    public final void setBatchlimit(Long value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Batchlimit", value);
    }

    public final void setBatchlimit_elem(JmsIntegration_Batchlimit value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Batchlimit_elem", value);
    }

    public final void setJndiProperties(JmsIntegration_JndiProperties value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_JndiProperties", value);
    }

    public final void setThreadpool(String value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Threadpool", value);
    }

    public final void setThreadpool_elem(InboundIntegration_Threadpool value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Threadpool_elem", value);
    }

    public final void setPollinginterval(BigInteger value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Pollinginterval", value);
    }

    public final void setPollinginterval_elem(InboundIntegration_Pollinginterval value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Pollinginterval_elem", value);
    }

    public final void setThrottleinterval(BigInteger value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Throttleinterval", value);
    }

    public final void setThrottleinterval_elem(InboundIntegration_Throttleinterval value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Throttleinterval_elem", value);
    }

    public final void setOrdered(Boolean value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Ordered", value);
    }

    public final void setOrdered_elem(InboundIntegration_Ordered value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Ordered_elem", value);
    }

    public final void setStoponerror(Boolean value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Stoponerror", value);
    }

    public final void setStoponerror_elem(InboundIntegration_Stoponerror value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Stoponerror_elem", value);
    }

    public final void setTransactional(Boolean value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Transactional", value);
    }

    public final void setTransactional_elem(InboundIntegration_Transactional value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Transactional_elem", value);
    }

    public final void setOsgiservice(Boolean value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Osgiservice", value);
    }

    public final void setOsgiservice_elem(InboundIntegration_Osgiservice value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Osgiservice_elem", value);
    }

    public final void setName(String value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Name", value);
    }

    public final void setDisabled(Boolean value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Disabled", value);
    }

    public final void setEnv(String value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Env", value);
    }

    public final void setDistributed(Boolean value) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Distributed", value);
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final JmsIntegration_Traceabilityidcreationpoint getTraceabilityidcreationpoint() {
        return (JmsIntegration_Traceabilityidcreationpoint) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Traceabilityidcreationpoint");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Traceabilityidcreationpoint getTraceabilityidcreationpoint_elem() {
        return (com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Traceabilityidcreationpoint) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Traceabilityidcreationpoint_elem");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final String getPluginhandler() {
        return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Pluginhandler");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final JmsIntegration_Pluginhandler getPluginhandler_elem() {
        return (JmsIntegration_Pluginhandler) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Pluginhandler_elem");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final String getConnectionfactoryjndi() {
        return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Connectionfactoryjndi");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final JmsIntegration_Connectionfactoryjndi getConnectionfactoryjndi_elem() {
        return (JmsIntegration_Connectionfactoryjndi) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Connectionfactoryjndi_elem");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final String getDestinationjndi() {
        return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Destinationjndi");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final JmsIntegration_Destinationjndi getDestinationjndi_elem() {
        return (JmsIntegration_Destinationjndi) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Destinationjndi_elem");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final String getUser() {
        return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_User");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final JmsIntegration_User getUser_elem() {
        return (JmsIntegration_User) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_User_elem");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final String getPassword() {
        return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Password");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final JmsIntegration_Password getPassword_elem() {
        return (JmsIntegration_Password) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Password_elem");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final String getDurablesubscription() {
        return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Durablesubscription");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final JmsIntegration_Durablesubscription getDurablesubscription_elem() {
        return (JmsIntegration_Durablesubscription) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Durablesubscription_elem");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final Boolean getNolocal() {
        return (Boolean) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Nolocal");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final JmsIntegration_Nolocal getNolocal_elem() {
        return (JmsIntegration_Nolocal) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Nolocal_elem");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final String getMessageselector() {
        return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Messageselector");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final JmsIntegration_Messageselector getMessageselector_elem() {
        return (JmsIntegration_Messageselector) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Messageselector_elem");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final Long getMessagereceivetimeout() {
        return (Long) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Messagereceivetimeout");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final JmsIntegration_Messagereceivetimeout getMessagereceivetimeout_elem() {
        return (JmsIntegration_Messagereceivetimeout) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Messagereceivetimeout_elem");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final Long getBatchlimit() {
        return (Long) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Batchlimit");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final JmsIntegration_Batchlimit getBatchlimit_elem() {
        return (JmsIntegration_Batchlimit) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Batchlimit_elem");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final JmsIntegration_JndiProperties getJndiProperties() {
        return (JmsIntegration_JndiProperties) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_JndiProperties");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final String getThreadpool() {
        return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Threadpool");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final InboundIntegration_Threadpool getThreadpool_elem() {
        return (InboundIntegration_Threadpool) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Threadpool_elem");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final BigInteger getPollinginterval() {
        return (BigInteger) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Pollinginterval");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final InboundIntegration_Pollinginterval getPollinginterval_elem() {
        return (InboundIntegration_Pollinginterval) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Pollinginterval_elem");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final BigInteger getThrottleinterval() {
        return (BigInteger) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Throttleinterval");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final InboundIntegration_Throttleinterval getThrottleinterval_elem() {
        return (InboundIntegration_Throttleinterval) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Throttleinterval_elem");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final Boolean getOrdered() {
        return (Boolean) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Ordered");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final InboundIntegration_Ordered getOrdered_elem() {
        return (InboundIntegration_Ordered) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Ordered_elem");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final Boolean getStoponerror() {
        return (Boolean) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Stoponerror");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final InboundIntegration_Stoponerror getStoponerror_elem() {
        return (InboundIntegration_Stoponerror) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Stoponerror_elem");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final Boolean getTransactional() {
        return (Boolean) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Transactional");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final InboundIntegration_Transactional getTransactional_elem() {
        return (InboundIntegration_Transactional) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Transactional_elem");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final Boolean getOsgiservice() {
        return (Boolean) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Osgiservice");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final InboundIntegration_Osgiservice getOsgiservice_elem() {
        return (InboundIntegration_Osgiservice) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Osgiservice_elem");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final String getName() {
        return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Name");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final Boolean getDisabled() {
        return (Boolean) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Disabled");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final String getEnv() {
        return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Env");
    }

    @Autoinsert
    @Autocreate(value = Callable.class)
    public final Boolean getDistributed() {
        return (Boolean) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Distributed");
    }

}
