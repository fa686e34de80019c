package com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex;

import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Batchlimit;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Connectionfactoryjndi;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Destinationjndi;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Durablesubscription;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Messagereceivetimeout;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Messageselector;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Nolocal;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Password;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Pluginhandler;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_User;
import com.elnovio.xsd.config.inbound_integration_config.enums.JmsIntegration_Traceabilityidcreationpoint;
import com.elnovio.xsd.config.inbound_integration_config.types.complex.InboundIntegration;
import com.elnovio.xsd.config.inbound_integration_config.util;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlTypeInstance;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(InboundIntegration.class)
public class JmsIntegration extends InboundIntegration {

  public static final QName $ELEMENT_QNAME_Traceabilityidcreationpoint =
      new QName("http://elnovio.com/config/integration/inbound", "traceabilityidcreationpoint", "cii") ;
  public static final QName $ELEMENT_QNAME_Pluginhandler =
      new QName("http://elnovio.com/config/integration/inbound", "pluginhandler", "cii") ;
  public static final QName $ELEMENT_QNAME_Connectionfactoryjndi =
      new QName("http://elnovio.com/config/integration/inbound", "connectionfactoryjndi", "cii") ;
  public static final QName $ELEMENT_QNAME_Destinationjndi =
      new QName("http://elnovio.com/config/integration/inbound", "destinationjndi", "cii") ;
  public static final QName $ELEMENT_QNAME_User =
      new QName("http://elnovio.com/config/integration/inbound", "user", "cii") ;
  public static final QName $ELEMENT_QNAME_Password =
      new QName("http://elnovio.com/config/integration/inbound", "password", "cii") ;
  public static final QName $ELEMENT_QNAME_Durablesubscription =
      new QName("http://elnovio.com/config/integration/inbound", "durablesubscription", "cii") ;
  public static final QName $ELEMENT_QNAME_Nolocal =
      new QName("http://elnovio.com/config/integration/inbound", "nolocal", "cii") ;
  public static final QName $ELEMENT_QNAME_Messageselector =
      new QName("http://elnovio.com/config/integration/inbound", "messageselector", "cii") ;
  public static final QName $ELEMENT_QNAME_Messagereceivetimeout =
      new QName("http://elnovio.com/config/integration/inbound", "messagereceivetimeout", "cii") ;
  public static final QName $ELEMENT_QNAME_Batchlimit =
      new QName("http://elnovio.com/config/integration/inbound", "batchlimit", "cii") ;
  public static final QName $ELEMENT_QNAME_JndiProperties =
      new QName("http://elnovio.com/config/integration/inbound", "jndi-properties", "cii") ;
  public static final QName $ELEMENT_QNAME_Threadpool =
      new QName("http://elnovio.com/config/integration/inbound", "threadpool", "cii") ;
  public static final QName $ELEMENT_QNAME_Pollinginterval =
      new QName("http://elnovio.com/config/integration/inbound", "pollinginterval", "cii") ;
  public static final QName $ELEMENT_QNAME_Throttleinterval =
      new QName("http://elnovio.com/config/integration/inbound", "throttleinterval", "cii") ;
  public static final QName $ELEMENT_QNAME_Ordered =
      new QName("http://elnovio.com/config/integration/inbound", "ordered", "cii") ;
  public static final QName $ELEMENT_QNAME_Stoponerror =
      new QName("http://elnovio.com/config/integration/inbound", "stoponerror", "cii") ;
  public static final QName $ELEMENT_QNAME_Transactional =
      new QName("http://elnovio.com/config/integration/inbound", "transactional", "cii") ;
  public static final QName $ELEMENT_QNAME_Osgiservice =
      new QName("http://elnovio.com/config/integration/inbound", "osgiservice", "cii") ;

  public static final QName $ATTRIBUTE_QNAME_Name =
      new QName("", "name", "") ;
  public static final QName $ATTRIBUTE_QNAME_Disabled =
      new QName("", "disabled", "") ;
  public static final QName $ATTRIBUTE_QNAME_Env =
      new QName("", "env", "") ;
  public static final QName $ATTRIBUTE_QNAME_Distributed =
      new QName("", "distributed", "") ;

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess,
      "com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.JmsIntegration",
      "com.elnovio.xsd.config.inbound_integration_config",
      false);
  public JmsIntegration() {
    super(1704672806, TYPE.get());
  }

  private JmsIntegration(XmlTypeInstanceState state) {
    super(1704672806, state);
  }

  protected JmsIntegration(int nodeIndex, XmlTypeInstanceTypeDataImpl typeData) {
    super(nodeIndex, typeData);
  }

  protected JmsIntegration(int nodeIndex, XmlTypeInstanceState state) {
    super(nodeIndex, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  @Override
  public Class<? extends JmsIntegration> get$Class() {
    return this.getClass();
  }

  /** 
   * Sets the value of the Traceabilityidcreationpoint property.
   */
  public final void setTraceabilityidcreationpoint( JmsIntegration_Traceabilityidcreationpoint value ) {
    TYPE.get().setPropertyValue( this, "_Traceabilityidcreationpoint", value ) ;
  }

  public final void setTraceabilityidcreationpoint_elem(com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Traceabilityidcreationpoint value) {
    TYPE.get().setPropertyValue( this, "_Traceabilityidcreationpoint_elem", value ) ;
  }

  /** 
   * Sets the value of the Pluginhandler property.
   */
  public final void setPluginhandler( String value ) {
    TYPE.get().setPropertyValue( this, "_Pluginhandler", value ) ;
  }

  public final void setPluginhandler_elem(JmsIntegration_Pluginhandler value) {
    TYPE.get().setPropertyValue( this, "_Pluginhandler_elem", value ) ;
  }

  /** 
   * Sets the value of the Connectionfactoryjndi property.
   */
  public final void setConnectionfactoryjndi( String value ) {
    TYPE.get().setPropertyValue( this, "_Connectionfactoryjndi", value ) ;
  }

  public final void setConnectionfactoryjndi_elem(JmsIntegration_Connectionfactoryjndi value) {
    TYPE.get().setPropertyValue( this, "_Connectionfactoryjndi_elem", value ) ;
  }

  /** 
   * Sets the value of the Destinationjndi property.
   */
  public final void setDestinationjndi( String value ) {
    TYPE.get().setPropertyValue( this, "_Destinationjndi", value ) ;
  }

  public final void setDestinationjndi_elem(JmsIntegration_Destinationjndi value) {
    TYPE.get().setPropertyValue( this, "_Destinationjndi_elem", value ) ;
  }

  /** 
   * Sets the value of the User property.
   */
  public final void setUser( String value ) {
    TYPE.get().setPropertyValue( this, "_User", value ) ;
  }

  public final void setUser_elem(JmsIntegration_User value) {
    TYPE.get().setPropertyValue( this, "_User_elem", value ) ;
  }

  /** 
   * Sets the value of the Password property.
   */
  public final void setPassword( String value ) {
    TYPE.get().setPropertyValue( this, "_Password", value ) ;
  }

  public final void setPassword_elem(JmsIntegration_Password value) {
    TYPE.get().setPropertyValue( this, "_Password_elem", value ) ;
  }

  /** 
   * Sets the value of the Durablesubscription property.
   */
  public final void setDurablesubscription( String value ) {
    TYPE.get().setPropertyValue( this, "_Durablesubscription", value ) ;
  }

  public final void setDurablesubscription_elem(JmsIntegration_Durablesubscription value) {
    TYPE.get().setPropertyValue( this, "_Durablesubscription_elem", value ) ;
  }

  /** 
   * Sets the value of the Nolocal property.
   */
  public final void setNolocal( Boolean value ) {
    TYPE.get().setPropertyValue( this, "_Nolocal", value ) ;
  }

  public final void setNolocal_elem(JmsIntegration_Nolocal value) {
    TYPE.get().setPropertyValue( this, "_Nolocal_elem", value ) ;
  }

  /** 
   * Sets the value of the Messageselector property.
   */
  public final void setMessageselector( String value ) {
    TYPE.get().setPropertyValue( this, "_Messageselector", value ) ;
  }

  public final void setMessageselector_elem(JmsIntegration_Messageselector value) {
    TYPE.get().setPropertyValue( this, "_Messageselector_elem", value ) ;
  }

  /** 
   * Sets the value of the Messagereceivetimeout property.
   */
  public final void setMessagereceivetimeout( Long value ) {
    TYPE.get().setPropertyValue( this, "_Messagereceivetimeout", value ) ;
  }

  public final void setMessagereceivetimeout_elem(JmsIntegration_Messagereceivetimeout value) {
    TYPE.get().setPropertyValue( this, "_Messagereceivetimeout_elem", value ) ;
  }

  /** 
   * Sets the value of the Batchlimit property.
   */
  public final void setBatchlimit( Long value ) {
    TYPE.get().setPropertyValue( this, "_Batchlimit", value ) ;
  }

  public final void setBatchlimit_elem(JmsIntegration_Batchlimit value) {
    TYPE.get().setPropertyValue( this, "_Batchlimit_elem", value ) ;
  }

  /** 
   * Sets the value of the JndiProperties property.
   */
  public final void setJndiProperties( com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_JndiProperties value ) {
    TYPE.get().setPropertyValue( this, "_JndiProperties", value ) ;
  }


  /**
   * Gets the value of the Traceabilityidcreationpoint property. 
   */
  @Autocreate( Callable.class )
  @Autoinsert( )
  public final JmsIntegration_Traceabilityidcreationpoint getTraceabilityidcreationpoint() {
    return (( JmsIntegration_Traceabilityidcreationpoint ) TYPE.get().getPropertyValue( this, "_Traceabilityidcreationpoint" )) ;
  }

  /**
   * Gets the value of the Traceabilityidcreationpoint_elem property. 
   */
  @Autocreate( Callable.class )
  @Autoinsert( )
  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Traceabilityidcreationpoint getTraceabilityidcreationpoint_elem() {
    return (( com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Traceabilityidcreationpoint ) TYPE.get().getPropertyValue( this, "_Traceabilityidcreationpoint_elem" )) ;
  }

  /**
   * Gets the value of the Pluginhandler property. 
   */
  @Autocreate( Callable.class )
  @Autoinsert( )
  public final String getPluginhandler() {
    return (( String ) TYPE.get().getPropertyValue( this, "_Pluginhandler" )) ;
  }

  /**
   * Gets the value of the Pluginhandler_elem property. 
   */
  @Autocreate( Callable.class )
  @Autoinsert( )
  public final JmsIntegration_Pluginhandler getPluginhandler_elem() {
    return (( JmsIntegration_Pluginhandler ) TYPE.get().getPropertyValue( this, "_Pluginhandler_elem" )) ;
  }

  /**
   * Gets the value of the Connectionfactoryjndi property. 
   */
  @Autocreate( Callable.class )
  @Autoinsert( )
  public final String getConnectionfactoryjndi() {
    return (( String ) TYPE.get().getPropertyValue( this, "_Connectionfactoryjndi" )) ;
  }

  /**
   * Gets the value of the Connectionfactoryjndi_elem property. 
   */
  @Autocreate( Callable.class )
  @Autoinsert( )
  public final JmsIntegration_Connectionfactoryjndi getConnectionfactoryjndi_elem() {
    return (( JmsIntegration_Connectionfactoryjndi ) TYPE.get().getPropertyValue( this, "_Connectionfactoryjndi_elem" )) ;
  }

  /**
   * Gets the value of the Destinationjndi property. 
   */
  @Autocreate( Callable.class )
  @Autoinsert( )
  public final String getDestinationjndi() {
    return (( String ) TYPE.get().getPropertyValue( this, "_Destinationjndi" )) ;
  }

  /**
   * Gets the value of the Destinationjndi_elem property. 
   */
  @Autocreate( Callable.class )
  @Autoinsert( )
  public final JmsIntegration_Destinationjndi getDestinationjndi_elem() {
    return (( JmsIntegration_Destinationjndi ) TYPE.get().getPropertyValue( this, "_Destinationjndi_elem" )) ;
  }

  /**
   * Gets the value of the User property. 
   */
  @Autocreate( Callable.class )
  @Autoinsert( )
  public final String getUser() {
    return (( String ) TYPE.get().getPropertyValue( this, "_User" )) ;
  }

  /**
   * Gets the value of the User_elem property. 
   */
  @Autocreate( Callable.class )
  @Autoinsert( )
  public final JmsIntegration_User getUser_elem() {
    return (( JmsIntegration_User ) TYPE.get().getPropertyValue( this, "_User_elem" )) ;
  }

  /**
   * Gets the value of the Password property. 
   */
  @Autocreate( Callable.class )
  @Autoinsert( )
  public final String getPassword() {
    return (( String ) TYPE.get().getPropertyValue( this, "_Password" )) ;
  }

  /**
   * Gets the value of the Password_elem property. 
   */
  @Autocreate( Callable.class )
  @Autoinsert( )
  public final JmsIntegration_Password getPassword_elem() {
    return (( JmsIntegration_Password ) TYPE.get().getPropertyValue( this, "_Password_elem" )) ;
  }

  /**
   * Gets the value of the Durablesubscription property. 
   */
  @Autocreate( Callable.class )
  @Autoinsert( )
  public final String getDurablesubscription() {
    return (( String ) TYPE.get().getPropertyValue( this, "_Durablesubscription" )) ;
  }

  /**
   * Gets the value of the Durablesubscription_elem property. 
   */
  @Autocreate( Callable.class )
  @Autoinsert( )
  public final JmsIntegration_Durablesubscription getDurablesubscription_elem() {
    return (( JmsIntegration_Durablesubscription ) TYPE.get().getPropertyValue( this, "_Durablesubscription_elem" )) ;
  }

  /**
   * Gets the value of the Nolocal property. 
   */
  @Autocreate( Callable.class )
  @Autoinsert( )
  public final Boolean getNolocal() {
    return (( Boolean ) TYPE.get().getPropertyValue( this, "_Nolocal" )) ;
  }

  /**
   * Gets the value of the Nolocal_elem property. 
   */
  @Autocreate( Callable.class )
  @Autoinsert( )
  public final JmsIntegration_Nolocal getNolocal_elem() {
    return (( JmsIntegration_Nolocal ) TYPE.get().getPropertyValue( this, "_Nolocal_elem" )) ;
  }

  /**
   * Gets the value of the Messageselector property. 
   */
  @Autocreate( Callable.class )
  @Autoinsert( )
  public final String getMessageselector() {
    return (( String ) TYPE.get().getPropertyValue( this, "_Messageselector" )) ;
  }

  /**
   * Gets the value of the Messageselector_elem property. 
   */
  @Autocreate( Callable.class )
  @Autoinsert( )
  public final JmsIntegration_Messageselector getMessageselector_elem() {
    return (( JmsIntegration_Messageselector ) TYPE.get().getPropertyValue( this, "_Messageselector_elem" )) ;
  }

  /**
   * Gets the value of the Messagereceivetimeout property. 
   */
  @Autocreate( Callable.class )
  @Autoinsert( )
  public final Long getMessagereceivetimeout() {
    return (( Long ) TYPE.get().getPropertyValue( this, "_Messagereceivetimeout" )) ;
  }

  /**
   * Gets the value of the Messagereceivetimeout_elem property. 
   */
  @Autocreate( Callable.class )
  @Autoinsert( )
  public final JmsIntegration_Messagereceivetimeout getMessagereceivetimeout_elem() {
    return (( JmsIntegration_Messagereceivetimeout ) TYPE.get().getPropertyValue( this, "_Messagereceivetimeout_elem" )) ;
  }

  /**
   * Gets the value of the Batchlimit property. 
   */
  @Autocreate( Callable.class )
  @Autoinsert( )
  public final Long getBatchlimit() {
    return (( Long ) TYPE.get().getPropertyValue( this, "_Batchlimit" )) ;
  }

  /**
   * Gets the value of the Batchlimit_elem property. 
   */
  @Autocreate( Callable.class )
  @Autoinsert( )
  public final JmsIntegration_Batchlimit getBatchlimit_elem() {
    return (( JmsIntegration_Batchlimit ) TYPE.get().getPropertyValue( this, "_Batchlimit_elem" )) ;
  }

  /**
   * Gets the value of the JndiProperties property. 
   */
  @Autocreate( Callable.class )
  @Autoinsert( )
  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_JndiProperties getJndiProperties() {
    return (( com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_JndiProperties ) TYPE.get().getPropertyValue( this, "_JndiProperties" )) ;
  }
  public JmsIntegration get$TypeInstance_2() { return this; }
  @Override
  public JmsIntegration get$TypeInstance() { return get$TypeInstance_2(); }
}
