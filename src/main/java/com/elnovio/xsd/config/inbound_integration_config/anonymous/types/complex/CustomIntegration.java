package com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex;

import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.CustomIntegration_Workagentimpl;
import com.elnovio.xsd.config.inbound_integration_config.enums.CustomIntegration_Traceabilityidcreationpoint;
import com.elnovio.xsd.config.inbound_integration_config.types.complex.InboundIntegration;

import gw.lang.SimplePropertyProcessing;
import gw.xml.annotation.SuperTypeData;

import javax.annotation.Generated;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SuperTypeData(InboundIntegration.class)
@SimplePropertyProcessing
@SuppressWarnings("all")
public class CustomIntegration extends InboundIntegration
{

  /**
   * <H2>Schema Doc</H2>
   * The traceabilityidcreationpoint must be either PAYLOAD or MESSAGE. <br/>
   *   - PAYLOAD means the id is registered from the payload (incoming XML file)
   * directly under the &amp;lt;RequestHeader&amp;gt; of the existing
   * &amp;lt;INSURANCEREQUEST&amp;gt; tag.
   * <br/><br/>
   *   - MESSAGE means the id is registered from the Content Handler
   * implementation class by overriding the abstract method getTraceIds(). A
   * hashmap of key-value pairs is expected to be returned. The key and value of
   * the hashmap will be the type (e.g, PolicyNumber) and value (e.g,
   * PL263-550-911) of the traceability id.
   * <br/><br/>
   * Optional element.<br/><br/>
   * [cii]:traceabilityidcreationpoint
   */
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Traceabilityidcreationpoint = new javax.xml.namespace.QName( "http://elnovio.com/config/integration/inbound", "traceabilityidcreationpoint", "cii" );
  
  /**
   * <H2>Schema Doc</H2>
   * Required if the method from the Content Handler does not return an array. If the following is not filled
   * though no worry, a default will be assigned internally. Otherwise, it should point to a classes
   * implementing the interface gw.api.content.WorkAgent
   * <br/><br/>
   * [cii]:workagentimpl
   */
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Workagentimpl = new javax.xml.namespace.QName( "http://elnovio.com/config/integration/inbound", "workagentimpl", "cii" );
  
  /**
   * <H2>Schema Doc</H2>
   * List of key, value pairs for passing parameters into the message processing methods of the Content Handler class.
   * A parameter is a non XML but something we will need within the Content Handler methods/processes.
   * Optional element. Note here that you can always use system properties for the parameters needed by
   * implementations of our code, so you don't need to provide them here, but feel free to if you feel you must. 
   * Think of it as a built-in message parameter functionality.
   * <br/><br/>
   * [cii]:parameters
   */
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Parameters = new javax.xml.namespace.QName( "http://elnovio.com/config/integration/inbound", "parameters", "cii" );
  
  /**
   * <H2>Schema Doc</H2>
   * Configuration of the threadpool we will use to thread the RESTful Service calls, managed by the DRC.
   * <br/><br/>
   * [cii]:threadpool
   */
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Threadpool = new javax.xml.namespace.QName( "http://elnovio.com/config/integration/inbound", "threadpool", "cii" );
  
  /**
   * <H2>Schema Doc</H2>
   * Interval in milliseconds at which the monitor will check the DB for new messages.
   * <br/><br/>
   * [cii]:pollinginterval
   */
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Pollinginterval = new javax.xml.namespace.QName( "http://elnovio.com/config/integration/inbound", "pollinginterval", "cii" );
  
  /**
   * <H2>Schema Doc</H2>
   * Interval in milliseconds at which the DRC checks to see if it is allowed to process new messages.
   * <br/><br/>
   * [cii]:throttleinterval
   */
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Throttleinterval = new javax.xml.namespace.QName( "http://elnovio.com/config/integration/inbound", "throttleinterval", "cii" );
  
  /**
   * <H2>Schema Doc</H2>
   * Specifies whether messages should be  processed on this integration strictly in the order in which they are received, within each thread of the threadpool.
   * <br/><br/>
   * [cii]:ordered
   */
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Ordered = new javax.xml.namespace.QName( "http://elnovio.com/config/integration/inbound", "ordered", "cii" );
  
  /**
   * <H2>Schema Doc</H2>
   * Specifies whether messages within each thread should stop processing or continue when an error occurs.
   * <br/><br/>
   * [cii]:stoponerror
   */
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Stoponerror = new javax.xml.namespace.QName( "http://elnovio.com/config/integration/inbound", "stoponerror", "cii" );
  
  /**
   * <H2>Schema Doc</H2>
   * Specifies whether we should begin a 'bundle' for this call and commit those changes at the very end. If the DRC module does not understand the transactional meta-data, it will throw it back to the Content Handler module and log a warning in the log file. This is ignored for queue and durable-queue SBC implementations, so for any other implementation that is not of queue and durable-queue type then this has to be 'true'.
   * <br/><br/>
   * [cii]:transactional
   */
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Transactional = new javax.xml.namespace.QName( "http://elnovio.com/config/integration/inbound", "transactional", "cii" );
  
  /**
   * <H2>Schema Doc</H2>
   * Provide here the fully qualified OSGI service interface name that this Content Handler will be using to process the SBC.
   * <br/><br/>
   * [cii]:osgiservice
   */
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Osgiservice = new javax.xml.namespace.QName( "http://elnovio.com/config/integration/inbound", "osgiservice", "cii" );
  
  /**
   * <H2>Schema Doc</H2>
   * Name of the inbound message. Should uniquely identify this integration amongst your custom inbound integrations. 
   * <br/><br/>
   * Attribute [name] 
   */
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Name = new javax.xml.namespace.QName( "", "name", "" );
  
  /**
   * <H2>Schema Doc</H2>
   * Allows to programatically turn an integration off. Anything other than 'true' will be treated as false. 
   * <br/><br/>
   * Attribute [disabled] 
   */
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Disabled = new javax.xml.namespace.QName( "", "disabled", "" );
  
  /**
   * <H2>Schema Doc</H2>
   * Environment in which this property is applicable. Should be set to the environment name, or 'default'. For unit testing or LOCAL:
   * a value of 'default' is a good start.
   * <br/><br/>
   * Attribute [env] 
   */
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Env = new javax.xml.namespace.QName( "", "env", "" );
  
  /**
   * <H2>Schema Doc</H2>
   * Specifies if we want system to process distributed messages for this message.  true or false. Very important that we always set a value for this. 
   * <br/><br/>
   * Attribute [distributed] 
   */
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Distributed = new javax.xml.namespace.QName( "", "distributed", "" );
  
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPE =
  new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(
  com.elnovio.xsd.config.inbound_integration_config.util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.CustomIntegration", "com.elnovio.xsd.config.inbound_integration_config",
  /*hasBody*/ false
  );
  
  public CustomIntegration() {
    super( /** anon id */ 428688481, TYPE.get() );
  }
  
  private CustomIntegration(gw.internal.xml.XmlTypeInstanceState state) {
    super( /** anon id */ 428688481, state );
  }
  
  protected CustomIntegration(int tid, gw.internal.xml.XmlTypeInstanceTypeDataImpl type) {
    super(tid, type);
  }
  
  protected CustomIntegration(int tid, gw.internal.xml.XmlTypeInstanceState state) {
    super(tid, state);
  }
  
  public static gw.xml.XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }
  
  /**
   * Runtime type of this model object.
   */
  public Class<? extends CustomIntegration> get$Class() {
    return (Class)getClass();
  }
  
  /**
   * <H2>Schema Doc</H2>
   * The traceabilityidcreationpoint must be either PAYLOAD or MESSAGE. <br/>
   *   - PAYLOAD means the id is registered from the payload (incoming XML file)
   * directly under the &amp;lt;RequestHeader&amp;gt; of the existing
   * &amp;lt;INSURANCEREQUEST&amp;gt; tag.
   * <br/><br/>
   *   - MESSAGE means the id is registered from the Content Handler
   * implementation class by overriding the abstract method getTraceIds(). A
   * hashmap of key-value pairs is expected to be returned. The key and value of
   * the hashmap will be the type (e.g, PolicyNumber) and value (e.g,
   * PL263-550-911) of the traceability id.
   * <br/><br/>
   * Optional element. Null allowed. <br/><br/>
   * [cii]:traceabilityidcreationpoint
   */
  public final void setTraceabilityidcreationpoint(CustomIntegration_Traceabilityidcreationpoint value) {
    (TYPE.get() ).setPropertyValue(this, "_Traceabilityidcreationpoint", value);
  }
  
  /**
   * <H2>Schema Doc</H2>
   * The traceabilityidcreationpoint must be either PAYLOAD or MESSAGE. <br/>
   *   - PAYLOAD means the id is registered from the payload (incoming XML file)
   * directly under the &amp;lt;RequestHeader&amp;gt; of the existing
   * &amp;lt;INSURANCEREQUEST&amp;gt; tag.
   * <br/><br/>
   *   - MESSAGE means the id is registered from the Content Handler
   * implementation class by overriding the abstract method getTraceIds(). A
   * hashmap of key-value pairs is expected to be returned. The key and value of
   * the hashmap will be the type (e.g, PolicyNumber) and value (e.g,
   * PL263-550-911) of the traceability id.
   * <br/><br/>
   * Optional element. Null allowed. <br/><br/>
   * [cii]:traceabilityidcreationpoint
   */
  public final void setTraceabilityidcreationpoint_elem(com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.CustomIntegration_Traceabilityidcreationpoint value) {
    (TYPE.get() ).setPropertyValue(this, "_Traceabilityidcreationpoint_elem", value);
  }
  
  /**
   * <H2>Schema Doc</H2>
   * Required if the method from the Content Handler does not return an array. If the following is not filled
   * though no worry, a default will be assigned internally. Otherwise, it should point to a classes
   * implementing the interface gw.api.content.WorkAgent. Nullable. <br/><br/>
   * [cii]:workagentimpl
   */
  public final void setWorkagentimpl(String value) {
    (TYPE.get() ).setPropertyValue(this, "_Workagentimpl", value);
  }
  
  /**
   * <H2>Schema Doc</H2>
   * Required if the method from the Content Handler does not return an array. If the following is not filled
   * though no worry, a default will be assigned internally. Otherwise, it should point to a classes
   * implementing the interface gw.api.content.WorkAgent. Nullable. <br/><br/>
   * [cii]:workagentimpl
   */
  public final void setWorkagentimpl_elem(CustomIntegration_Workagentimpl value) {
    (TYPE.get() ).setPropertyValue(this, "_Workagentimpl_elem", value);
  }
  
  /**
   * <H2>Schema Doc</H2>
   * List of key, value pairs for passing parameters into the message processing methods of the Content Handler class.
   * A parameter is a non XML but something we will need within the Content Handler methods/processes.
   * Optional element. Note here that you can always use system properties for the parameters needed by
   * implementations of our code, so you don't need to provide them here, but feel free to if you feel you must. 
   * Think of it as a built-in message parameter functionality.
   * <br/><br/>
   * [cii]:parameters
   */
  public final void setParameters(com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.CustomIntegration_Parameters value) {
    (TYPE.get() ).setPropertyValue(this, "_Parameters", value);
  }
  
  /**
   * <H2>Schema Doc</H2>
   * The traceabilityidcreationpoint must be either PAYLOAD or MESSAGE. <br/>
   *   - PAYLOAD means the id is registered from the payload (incoming XML file)
   * directly under the &amp;lt;RequestHeader&amp;gt; of the existing
   * &amp;lt;INSURANCEREQUEST&amp;gt; tag.
   * <br/><br/>
   *   - MESSAGE means the id is registered from the Content Handler
   * implementation class by overriding the abstract method getTraceIds(). A
   * hashmap of key-value pairs is expected to be returned. The key and value of
   * the hashmap will be the type (e.g, PolicyNumber) and value (e.g,
   * PL263-550-911) of the traceability id.
   * <br/><br/>
   * Optional element. Null allowed. <br/><br/>
   * [cii]:traceabilityidcreationpoint
   */
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert()
  public final CustomIntegration_Traceabilityidcreationpoint getTraceabilityidcreationpoint() {
    return (CustomIntegration_Traceabilityidcreationpoint)(TYPE.get() ).getPropertyValue(this, "_Traceabilityidcreationpoint");
  }
  
  /**
   * <H2>Schema Doc</H2>
   * The traceabilityidcreationpoint must be either PAYLOAD or MESSAGE. <br/>
   *   - PAYLOAD means the id is registered from the payload (incoming XML file)
   * directly under the &amp;lt;RequestHeader&amp;gt; of the existing
   * &amp;lt;INSURANCEREQUEST&amp;gt; tag.
   * <br/><br/>
   *   - MESSAGE means the id is registered from the Content Handler
   * implementation class by overriding the abstract method getTraceIds(). A
   * hashmap of key-value pairs is expected to be returned. The key and value of
   * the hashmap will be the type (e.g, PolicyNumber) and value (e.g,
   * PL263-550-911) of the traceability id.
   * <br/><br/>
   * Optional element. Null allowed. <br/><br/>
   * [cii]:traceabilityidcreationpoint
   */
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert()
  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.CustomIntegration_Traceabilityidcreationpoint getTraceabilityidcreationpoint_elem() {
    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.CustomIntegration_Traceabilityidcreationpoint)(TYPE.get() ).getPropertyValue(this, "_Traceabilityidcreationpoint_elem");
  }
  
  /**
   * <H2>Schema Doc</H2>
   * Required if the method from the Content Handler does not return an array. If the following is not filled
   * though no worry, a default will be assigned internally. Otherwise, it should point to a classes
   * implementing the interface gw.api.content.WorkAgent. Nullable. <br/><br/>
   * [cii]:workagentimpl
   */
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert()
  public final String getWorkagentimpl() {
    return (String)(TYPE.get() ).getPropertyValue(this, "_Workagentimpl");
  }
  
  /**
   * <H2>Schema Doc</H2>
   * Required if the method from the Content Handler does not return an array. If the following is not filled
   * though no worry, a default will be assigned internally. Otherwise, it should point to a classes
   * implementing the interface gw.api.content.WorkAgent. Nullable. <br/><br/>
   * [cii]:workagentimpl
   */
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert()
  public final CustomIntegration_Workagentimpl getWorkagentimpl_elem() {
    return (CustomIntegration_Workagentimpl)(TYPE.get() ).getPropertyValue(this, "_Workagentimpl_elem");
  }
  
  /**
   * <H2>Schema Doc</H2>
   * List of key, value pairs for passing parameters into the message processing methods of the Content Handler class.
   * A parameter is a non XML but something we will need within the Content Handler methods/processes.
   * Optional element. Note here that you can always use system properties for the parameters needed by
   * implementations of our code, so you don't need to provide them here, but feel free to if you feel you must. 
   * Think of it as a built-in message parameter functionality.
   * <br/><br/>
   * [cii]:parameters
   */
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert()
  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.CustomIntegration_Parameters getParameters() {
    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.CustomIntegration_Parameters)(TYPE.get() ).getPropertyValue(this, "_Parameters");
  }
  
  public CustomIntegration get$TypeInstance_2() {
    return this;
  }
  
  public CustomIntegration get$TypeInstance() {
    return get$TypeInstance_2();
  }
  
}
