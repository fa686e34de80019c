/*
 * Adapts the base web-service servlet to the platform: it reads configuration, publishes schemas
 * and WSDLs, and guards and instruments each incoming call. Generated service schemas and WSDLs
 * get the shared SOAP header schema import, header messages and header bindings, and each
 * non-local port gets an address. For a call, beforeInvoke waits for the server runlevel and
 * records a start time. preUnmarshal then stores per-request state and runs availability,
 * permission, locale, DB-connection and external-transaction checks, queuing undo callables on
 * finallyList. afterInvoke closes profiling, reports timing and clears the traceability id.
 * getWsdlFault turns any thrown exception into a WsdlFault with a code, message and optional
 * detail.
 */
package gw.internal.xml.ws.server;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.logging.PLLoggingMarker;
import com.elnovio.pl.logging.PLTraceabilityUtils;
import com.elnovio.pl.system.dependency.CommonDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.ConvertToSOAPException;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.service.context.ServiceTokenManager;
import com.elnovio.pl.system.servlet.ServletUtilities;
import com.elnovio.pl.system.transaction.CommitOptions;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import entity.User;

import gw.api.exception.ErrorInfo;
import gw.api.exception.HasErrorInfo;
import gw.api.intentionallogging.IntentionalLogger;
import gw.api.profiler.WebServiceProfiler;
import gw.api.server.AvailabilityLevel;
import gw.api.system.PLConfigParameters;
import gw.api.system.ParameterKey;
import gw.api.system.server.Runlevel;
import gw.api.system.server.ServerUtil;
import gw.api.util.ConfigAccess;
import gw.api.webservice.exception.SOAPException;
import gw.api.xsd.XSDPublishHelper;
import gw.fs.IFile;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.module.RuntimeModule;
import gw.internal.xml.module.XmlModule;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ReflectUtil;
import gw.lang.reflect.TypeSystem;
import gw.pl.logging.ElapsedTime;
import gw.pl.logging.LogMessageParams;
import gw.plugin.security.WebservicesAuthenticationContext;
import gw.plugin.security.WebservicesAuthenticationPlugin;
import gw.util.concurrent.LockingLazyVar;
import gw.xml.XmlElement;
import gw.xml.ws.WebServiceException;
import gw.xml.ws.WsdlFault;
import gw.xml.ws.WsiAuthenticationException;
import gw.xml.ws.WsiRequestLocal;
import gw.xml.ws.annotation.ExternalTransactionIdRequiredException;
import gw.xml.ws.annotation.IWsiCheckDuplicateExternalTransaction;
import gw.xsd.elnovio.soapheaders.Authentication;
import gw.xsd.elnovio.soapheaders.GwLanguage;
import gw.xsd.elnovio.soapheaders.GwLocale;
import gw.xsd.elnovio.soapheaders.Locale;
import gw.xsd.elnovio.soapheaders.TraceabilityId;
import gw.xsd.elnovio.soapheaders.TransactionId;
import gw.xsd.gw.gw_pl_wsdl_additions.Address;
import gw.xsd.w3c.soap12.Binding;
import gw.xsd.w3c.soap12.Header;
import gw.xsd.w3c.soap12.enums.UseChoice;
import gw.xsd.w3c.wsdl.anonymous.elements.TBindingOperation_Input;
import gw.xsd.w3c.wsdl.anonymous.elements.TBinding_Operation;
import gw.xsd.w3c.wsdl.anonymous.elements.TDefinitions_Binding;
import gw.xsd.w3c.wsdl.anonymous.elements.TDefinitions_Message;
import gw.xsd.w3c.wsdl.anonymous.elements.TDefinitions_Service;
import gw.xsd.w3c.wsdl.anonymous.elements.TMessage_Part;
import gw.xsd.w3c.wsdl.anonymous.elements.TService_Port;
import gw.xsd.w3c.xmlschema.Import;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import typekey.SystemPermissionType;

/**
 * One instance serves every call, so per-call data lives in ThreadLocal and WsiRequestLocal
 * fields, while _generatingWsiLocal, the cached perf-timing flag and the lazy type lookups are
 * shared by all calls on the instance.
 */
public class PLWebservicesServlet extends WebservicesServletBase
{
  /**
   * The {@link WebServiceProfiler} bound to the current web service call
   */
  private static final WsiRequestLocal<WebServiceProfiler> WSI_REQUEST_PROFILER = new WsiRequestLocal<>();
  /**
   * A request scoped variable containing the {@link HttpServletRequest} of the current web service call.
   * For calls without one, a local request is used when ScopedVariableSupportedForAllCapturedRequests is enabled.
   */
  public static final WsiRequestLocal<HttpServletRequest> WSI_HTTP_REQUEST = new WsiRequestLocal<>();

  /**
   * 60 * 1000 gives 60000; checkAvailability passes it to waitForRunLevel as the timeout when a
   * call must wait for its required runlevel.
   */
  public static final int TIMEOUT_60_SECS = 60 * 1000;

  /**
   * This is the hardcoded name of the SOAP message header for the {@link Authentication} element, this is sync'ed with the name
   * that is used whenever {@link Authentication} is passed into a WS call and the generated SOAP WSDL
   */
  public static final String WSDL_MSG_AUTH_HDR = "gw-authentication";
  /**
   * This is the hardcoded name of the SOAP message header for the {@link GwLocale} element, this is sync'ed with the name
   * that is used whenever {@link GwLocale} is passed into a WS call and the generated SOAP WSDL
   */
  public static final String WSDL_MSG_LOCALE_HDR = "gw-locale-only";
  /**
   * This is the hardcoded name of the SOAP message header for the {@link GwLanguage} element, this is sync'ed with the name
   * that is used whenever {@link GwLanguage} is passed into a WS call and the generated SOAP WSDL
   */
  public static final String WSDL_MSG_LANG_HDR = "gw-language-only";
  /**
   * This is the hardcoded name of the SOAP message header for the {@link TraceabilityId} element, this is sync'ed with the name
   * that is used whenever {@link TraceabilityId} is passed into a WS call and the generated SOAP WSDL
   */
  public static final String WSDL_MSG_TRACE_HDR = "gw-traceability-id";

  /**
   * Wraps this servlet's logger; logRequestProcessed and logIncomingRequestStarted use it to emit
   * start, stop, error and fail events under the web-service-operation marker.
   */
  public static final IntentionalLogger IL = IntentionalLogger.from(getILogger());

  /**
   * Set through setGeneratingWsiLocal. When true, postConfigureWebservicePath returns a namespace
   * folder path, the header schema import climbs two extra levels, and no Address elements are
   * added to the WSDL ports.
   */
  private boolean _generatingWsiLocal;


  public PLWebservicesServlet()
  {
  }

  public PLWebservicesServlet(boolean wsiLocal)
  {
    super(wsiLocal);
  }

  @Override
  public void init( ServletConfig config )
    throws ServletException
  {
    // Runs before super.init so the servlet environment already exists while the base class
    // initializes.
    ServletUtilities.initServletEnvironment( config.getServletContext() );
    super.init( config );
  }

  @Override
  protected String getStringValue( final ServletConfig config, final String name, final String defaultValue )
  {
    // The platform parameter named "Webservices" plus the setting name wins when it exists and
    // holds a non-empty value; for example a setting "X" is looked up as "WebservicesX". A missing
    // key, a null value or an empty string falls back to the base lookup with its default.
    ParameterKey<String> parameterKey = PLConfigParameters.getKeyMap().get("Webservices" + name);
    if (parameterKey != null) {
      String value = parameterKey.getValue();
      if (value != null && value.length() > 0) {
        return value;
      }
    }
    return super.getStringValue( config, name, defaultValue );
  }

  @Override
  protected boolean getBooleanValue( final ServletConfig config, final String name, final boolean defaultValue )
  {
    // Only a null value falls through to the base lookup, so a platform parameter set to false
    // overrides the servlet configuration just as true does.
    ParameterKey<Boolean> parameterKey = PLConfigParameters.getKeyMap().get("Webservices" + name);
    if (parameterKey != null) {
      Boolean value = parameterKey.getValue();
      if (value != null) {
        return value;
      }
    }

    return super.getBooleanValue( config, name, defaultValue );
  }

  protected void initAvailable()
  {
    // The no-argument form does no file reading of its own; it delegates all work to
    // onRefreshTypeSystem.
    onRefreshTypeSystem();
  }


  protected void printIndexBody( DftreeNode node, String reqPath ) throws IOException
  {
    // Generated schemas are listed between the schemas and the WSDLs.
    printIndexWebServices( node, reqPath );

    // TreeSets keep the schema and WSDL names sorted and free of duplicates in the index page.
    Set<String> xsds = new TreeSet<String>();
    Set<String> wsdls = new TreeSet<String>();
    extractXmlResourcesForIndex( xsds, wsdls );

    printIndexSchemas( node, reqPath, xsds );
    // The generated schemas are printed after the plain schemas and before the WSDLs, which fixes
    // the order of the index categories.
    printIndexGeneratedSchemas( node, reqPath );
    printIndexWSDLs( node, reqPath, wsdls );
  }

  @Override
  protected void doGetXSD( WebservicesResponseAdapter responseAdapter, String path ) throws ServletException
  {
    try {
      // Paths that XSDPublishHelper publishes are written by that helper as text/xml with status
      // 200. Every other path goes to the base handler. An IOException from either branch is
      // rethrown as a ServletException.
      if( XSDPublishHelper.getAdditionalPaths().contains( path ) ) {
        responseAdapter.setContentType( "text/xml" );
        responseAdapter.setStatus( HttpServletResponse.SC_OK );
        XSDPublishHelper.outputSchema( path, responseAdapter.getOutputStream() );
      }
      else {
        super.doGetXSD( responseAdapter, path );
      }
    }
    catch( IOException ex ) {
      throw new ServletException( ex );
    }
  }


  public String postConfigureWebservicePath( IType type, String xsdRootPath )
  {
    // For a WSI-local run the path is the root plus the namespace with dots turned into slashes
    // and a trailing slash. For example, root "r/" and namespace "a.b" give "r/a/b/". Otherwise
    // the result is an empty string.
    return _generatingWsiLocal ? xsdRootPath + type.getNamespace().replace( '.', '/' ) + "/" : "";
  }

  /**
   * Called once per service with its generated schema and WSDL. It registers the header schema
   * index, prepends an import for the header schema, and adds port addresses when not generating
   * WSI-local output. It then declares the header namespace, adds one message per header, and
   * binds four of those messages as input headers on every SOAP 1.1 and 1.2 operation.
   */
  public void postConfigureWebservice( IType type, WsiServiceInfo serviceInfo )
  {
    // The cast gives access to the schema index behind the Authentication element, so the header
    // schema is listed among the service's schemas.
    XmlElementTypeDataImpl typeData = (XmlElementTypeDataImpl)Authentication.asTypeData();
    serviceInfo.getSchemas().add(typeData.getSchemaIndex());

    StringBuilder pathToSoapHeadersSchema = new StringBuilder();

    if (_generatingWsiLocal) {
      pathToSoapHeadersSchema.append("../../");
    }
    // One "../" per dot climbs from the service's folder back to the schema root. Example: type
    // "a.b.Svc" has 2 dots and gives "../../gw/xsd/elnovio/soapheaders.xsd". The WSI-local
    // prefix adds two more levels.
    for (int i = 0; i < countDots(type); i++) {
      pathToSoapHeadersSchema.append("../");
    }

    pathToSoapHeadersSchema.append("gw/xsd/elnovio/soapheaders.xsd");
    // Put the above in an import.
    Import imprt = new Import();

    // The import uses the namespace of the Authentication element, taken from its QName rather
    // than written out.
    imprt.setSchemaLocation(pathToSoapHeadersSchema.toString());
    imprt.setNamespace(Authentication.$QNAME.getNamespaceURI());
    // Index 0 puts the import ahead of every other child, because XML Schema requires imports to
    // appear before the schema's declarations.
    serviceInfo.getSchema().get$Children().add( 0, imprt );

    // Do WSDL now.
    String wsdlTns = serviceInfo.getWsdl().getTargetNamespace();

    // Port addresses are added only for published WSDLs; WSI-local output keeps its ports without
    // an Address child.
    if (!_generatingWsiLocal) {
      // The address keeps the literal "${...}" text around the app code. For app code "c" and type
      // "a.b.Svc" it is "${c}/ws/a/b/Svc".
      final String gwAddress = "${" + Version.getAppCode() + "}/ws/" + type.getName().replace('.', '/');
      for (final TDefinitions_Service service : serviceInfo.getWsdl().getService()) {
      for (final TService_Port port : service.getPort()) {
        Address gwAddressElement = new Address();
        // A port name ending in Soap12Port gets the base address, and one ending in Soap11Port
        // gets the base plus "/soap11". A port name with neither suffix stops WSDL generation with
        // an IllegalStateException.
        if (port.getName().endsWith("Soap12Port")) {
          gwAddressElement.setLocation(gwAddress);
        } else if (port.getName().endsWith("Soap11Port")) {
          gwAddressElement.setLocation(gwAddress + "/soap11");
        }  else {
          throw new IllegalStateException("Unrecognized port name: " + port.getName());
        }
        port.addChild(gwAddressElement);
      }
      }
    }

    // Declare the SOAP headers namespace on the WSDL.
    serviceInfo.getWsdl().declareNamespace(Authentication.$QNAME);

    // Each call adds a message whose single part has the same name as the message and points at
    // the header element. The bindings below refer to these messages by name in the WSDL target
    // namespace. The transaction-id message is declared here but is not among the headers bound
    // below.
    addGwSoapHeader(serviceInfo, WSDL_MSG_AUTH_HDR, Authentication.$QNAME);
    addGwSoapHeader(serviceInfo, WSDL_MSG_LOCALE_HDR, GwLocale.$QNAME);
    addGwSoapHeader(serviceInfo, WSDL_MSG_LANG_HDR, GwLanguage.$QNAME);
    addGwSoapHeader(serviceInfo, "gw-transaction-id", TransactionId.$QNAME);
    addGwSoapHeader(serviceInfo, WSDL_MSG_TRACE_HDR, TraceabilityId.$QNAME);

    // Put SOAP headers on all messages.
    for (TDefinitions_Binding binding : serviceInfo.getWsdl().getBinding()) {
      // The SOAP 1.2 and SOAP 1.1 checks are independent, so a binding that carries both binding
      // children would receive both sets of headers.
      if (binding.getChild(Binding.$QNAME) != null) {

        for (TBinding_Operation operation : binding.getOperation()) {
          TBindingOperation_Input input = operation.getInput();

          // Each operation input gets the authentication, language, locale and traceability
          // headers, in that order.
          input.addChild(create12Header(wsdlTns, WSDL_MSG_AUTH_HDR));
          input.addChild(create12Header(wsdlTns, WSDL_MSG_LANG_HDR));
          input.addChild(create12Header(wsdlTns, WSDL_MSG_LOCALE_HDR));
          input.addChild(create12Header(wsdlTns, WSDL_MSG_TRACE_HDR));
        }
      }

      if (binding.getChild(gw.xsd.w3c.soap11.Binding.$QNAME) != null) {

        for (TBinding_Operation operation : binding.getOperation()) {
          TBindingOperation_Input input = operation.getInput();

          input.addChild(create11Header(wsdlTns, WSDL_MSG_AUTH_HDR));
          input.addChild(create11Header(wsdlTns, WSDL_MSG_LANG_HDR));
          input.addChild(create11Header(wsdlTns, WSDL_MSG_LOCALE_HDR));
          input.addChild(create11Header(wsdlTns, WSDL_MSG_TRACE_HDR));
        }
      }

    }
  }

  /**
   * The message QName uses the WSDL target namespace and the part name equals the message name,
   * matching what addGwSoapHeader declared; use is literal.
   */
  private Header create12Header(String wsdlTns, String localPart) {
    Header header = new Header();
    header.setMessage(new QName(wsdlTns, localPart));
    header.setPart(localPart);
    header.setUse(UseChoice.Literal);
    return header;
  }

  /**
   * Same shape as create12Header, but built from the SOAP 1.1 header and enum types.
   */
  private gw.xsd.w3c.soap11.Header create11Header(String wsdlTns, String localPart) {
    gw.xsd.w3c.soap11.Header header = new gw.xsd.w3c.soap11.Header();
    header.setMessage(new QName(wsdlTns, localPart));
    header.setPart(localPart);
    header.setUse(gw.xsd.w3c.soap11.enums.UseChoice.Literal);
    return header;
  }

  private void addGwSoapHeader( WsiServiceInfo serviceInfo, String messageName, QName elementQName )
  {
    // The message and its part share one name, which create12Header and create11Header rely on
    // when they set the part.
    TDefinitions_Message message = new TDefinitions_Message();
    message.setName(messageName);

    TMessage_Part part = new TMessage_Part();
    part.setName(messageName);
    part.setElement(elementQName);
    message.getPart().add(part);

    serviceInfo.getWsdl().getMessage().add(message);
  }

  /**
   * Counts the '.' characters in the type's full name by cutting the string after each dot found.
   * "a.b.Svc" returns 2, and a name with no dot returns 0.
   */
  private int countDots( IType type )
  {
    int count = 0;
    String remaining = type.getName();
    while( true ) {
      int idx = remaining.indexOf('.');
      if( idx < 0 ) {
        return count;
      }
      count++;
      remaining = remaining.substring( idx + 1 );
    }
  }

  protected void printIndexGeneratedSchemas( DftreeNode node, String reqPath ) throws IOException
  {
    // Adds a "Generated Schemas" category with one entry per XSDPublishHelper path; each link is
    // reqPath followed by the path.
    DftreeNode category = new DftreeNode( "Generated Schemas" );
    node.addChild( category );

    for( String path : XSDPublishHelper.getAdditionalPaths() ) {
      String url = reqPath + path;
      addDftreeChild( category, path, url );
    }
  }

  /**
   * Reads the availability configuration at the given path. First checks the config files,
   * then the global module's resources, and finally falls back to the superclass.
   * @param path relative location of the availability configuration
   * @return true if it was found and the data was processed
   */
  @Override
  protected boolean initAvailable( String path )
  {
    File confFile = ConfigAccess.getConfigFile( path );
    if(  confFile != null ) {
      // If the config file exists but cannot be read, the RuntimeException stops the lookup, so
      // the module and base fallbacks are not tried for that path.
      try {
        readAvailable( new FileInputStream( confFile ) );
        return true;
      }
      catch( IOException e ) {
        throw new RuntimeException( "initAvailable from path " + confFile, e );
      }
    }

    IFile resFile = TypeSystem.getGlobalModule().getFileRepository().findFirstFile( path );
    // Reached only when no config file was found; the global module's file repository is searched
    // next, and its first match is used.
    if(  resFile != null ) {
      try {
        readAvailable( resFile.openInputStream() );
        return true;
      }
      catch( IOException e ) {
        throw new RuntimeException( "initAvailable from module " + resFile, e );
      }
    }
    return super.initAvailable( path );
  }

  // Cache a boolean.
  private Boolean _perfTimingExistsBool;
  /**
   * The profiling hook is looked up by this full type name and called reflectively, so the servlet
   * works whether or not that type is present.
   */
  public static final String PERF_TIMING_REF = "com.elnovio.commons.performance.gmeter.PerfTiming";

  public boolean perfTimingExists()
  {
    // Null means not yet checked; after the first lookup the answer is kept for the life of this
    // servlet instance.
    if( _perfTimingExistsBool == null ) {
      _perfTimingExistsBool = TypeSystem.getByFullNameIfValid( PERF_TIMING_REF ) != null;
    }
    return _perfTimingExistsBool;
  }

  /**
   * Start time per thread. beforeInvoke sets it only when perfTimingExists is true, and
   * afterInvoke reads it under the same condition to compute the delta.
   */
  ThreadLocal<Long> _timeBefore = new ThreadLocal<Long>();
  /**
   * Set in preUnmarshal when perf timing exists and read in afterInvoke as the package and
   * operation arguments of the timing report.
   */
  ThreadLocal<String> _serviceName = new ThreadLocal<String>();
  ThreadLocal<String> _opName = new ThreadLocal<String>();
  @Override
  final protected void beforeInvoke(WebservicesRequest request, WebservicesResponseAdapter responseAdapter) {
    super.beforeInvoke(request, responseAdapter);

    // If we've not started, wait for starting if remote
    Runlevel target = InitTab.getStartingRunlevel();
    // This caps the target so it becomes whichever of the starting runlevel and SHUTDOWN is
    // earlier.
    if (Runlevel.SHUTDOWN.isEarlier(target)) {
      target = Runlevel.SHUTDOWN;
    }
    // Only non-local calls block here, and only while the current runlevel is still earlier than
    // the target.
    if (!isWsiLocal()) {
      if (InitTab.getInstance().getRunLevel().isEarlier(target)) {
        InitTab.getInstance().waitForRunLevel(target, 0);
      }
    }
    // Stores the start time for afterInvoke's elapsed-time report.
    if (perfTimingExists()) {
      _timeBefore.set(System.currentTimeMillis());
    }
  }

  @Override
  final protected void afterInvoke(WebservicesRequest request, WebservicesResponseAdapter responseAdapter) {
    // The profiler is read before the base hook runs, and profiling is exited only after that hook
    // returns.
    WebServiceProfiler profiler = WSI_REQUEST_PROFILER.get();
    super.afterInvoke(request, responseAdapter);
    if (profiler != null) {
      profiler.maybeExitProfiling();
    }

    if (perfTimingExists()) { // based on boolean calculated in beforeInvoke
      long timeAfter = System.currentTimeMillis();
      // The elapsed time is cast to int. For example, a start of 1000 and an end of 1250 report
      // 250. The service and operation names come from the thread-locals set in preUnmarshal.
      ReflectUtil.invokeStaticMethod(PERF_TIMING_REF, "roundTrip",
              new Object[] {
                      -1, // address
                      (int) (timeAfter - _timeBefore.get()), // delta time
                      -1, // sys id
                      _serviceName.get(), // package
                      _opName.get(), // operation
                      Collections.emptyList(), // contexts
                      false // isError
              });
    }

    // Clear the traceability id in case it was set during this request.
    PLTraceabilityUtils.removeTraceabilityID();

  }

  protected WsdlFault getWsdlFault( Throwable throwable, WsiServiceInfo serviceInfo )
  {
    // A WsdlFault is returned unchanged. Any other throwable is mapped to a new WsdlFault below.
    WsdlFault wsdlFault = null;
    if (throwable instanceof WsdlFault) {
      wsdlFault = (WsdlFault) throwable;
    } else {

      // decide what FaultCode, subcode, message and detail to store in the WsdlFault
      WsdlFault.FaultCode faultCode = null;
      String faultSubCode = null;
      String message = null;
      // getExceptionTypeExpected matches the thrown type against the exceptions the service
      // declares. Only a declared type makes the throwable's own message the fault message up
      // front.
      IType declaredFaultType = getExceptionTypeExpected(serviceInfo.getThrownExceptions(), TypeSystem.getTypeFromObject(throwable));
      if (declaredFaultType != null) {
        message = throwable.getMessage();
      }

      // Is it ConvertToSOAPException or SoapException?
      Throwable work = throwable instanceof ConvertToSOAPException ? ((ConvertToSOAPException) throwable).convertToSOAPException() : throwable;
      // Codes come from the converted exception when a ConvertToSOAPException was thrown. A
      // SOAPException supplies the fault code and error code, and its converted type gets a second
      // declared-type check. A HasErrorInfo supplies both codes and its message, which replaces
      // any message taken earlier.
      if (work instanceof SOAPException) {
        if (declaredFaultType == null) {
          declaredFaultType = getExceptionTypeExpected(serviceInfo.getThrownExceptions(), TypeSystem.getTypeFromObject(work));
        }
        faultCode = ((SOAPException) work).getFaultCode();
        faultSubCode = ((SOAPException) work).getErrorCode();
      } else if (work instanceof HasErrorInfo) {
        ErrorInfo ei = ((HasErrorInfo) work).getErrorInfo();
        faultCode = ei.getFaultCode();
        faultSubCode = ei.getErrorCode();
        message = ei.getMessage();
      }

      // With no code yet, an undeclared RuntimeException becomes Receiver. A declared exception
      // becomes Sender, and so does an undeclared WebServiceException whose isSenderFault is true.
      if (faultCode == null) {
        // An undeclared exception is a receiver fault, unless it is a WebServiceException marked as a sender fault.
        if (declaredFaultType == null && (!(work instanceof WebServiceException) || !((WebServiceException) work).isSenderFault())) {
          faultCode = WsdlFault.FaultCode.Receiver;
        } else {
          faultCode = WsdlFault.FaultCode.Sender;
        }
      }

      // warn if it is unexpected
      if (declaredFaultType == null) {
        // Logs the original throwable, not the converted one, so the warning shows what the
        // operation actually threw.
        getILogger().warn("Unexpected exception: ", throwable);
      }

      // Compute an appropriate message to go with the exception if the message has not already been fetched
      if (message == null) {
        // An undeclared exception that is not a WebServiceException uses toString, which also
        // carries the class name. Otherwise getMessage is used, and a null message becomes "".
        if (declaredFaultType == null && !(work instanceof WebServiceException)) {
          message = work.toString();
        } else {
          message = (work.getMessage() == null) ? "" : work.getMessage();
        }
      }

      XmlElement detailElement = null;
      // The detail element is named after the declared type's relative name in the service
      // schema's target namespace. Undeclared faults carry no detail.
      if (declaredFaultType != null) {
        //-- link the detail block to the element schema declared for the expected exception
        detailElement = new XmlElement(new QName(serviceInfo.getSchema().getTargetNamespace(), declaredFaultType.getRelativeName()));
      }

      // The converted exception, not the original throwable, becomes the fault's cause.
      wsdlFault = new WsdlFault(message, work);
      wsdlFault.setCode(faultCode);
      wsdlFault.setDetail(detailElement);
    }

    return wsdlFault;
  }

  public void preUnmarshal(IType type, XmlElement headersFromEnvelope, XmlElement body, IMethodInfo method, List<Callable> finallyList, WebservicesRequest request, QName opName)
    throws IOException
  {
    // Records the service type name and operation local part for the timing report in afterInvoke.
    if (perfTimingExists()) {
      _opName.set(opName.getLocalPart());
      _serviceName.set(type.getName());
    }

    getRequestLocalMapForCurrentThread().put(WSI_HTTP_REQUEST, null);
    Object httpServletRequest = request.getHttpServletRequest();
    // A call without a servlet request gets a LocalHttpServletRequest only when
    // ScopedVariableSupportedForAllCapturedRequests is on. If the request URL fails to parse, the
    // URI stays null and the local request is still built. Otherwise the stored value may be null.
    if (httpServletRequest == null && PLConfigParameters.ScopedVariableSupportedForAllCapturedRequests.getValue()) {
      URI uri = null;
      try {
        uri = new URI(request.getRequestURL());
      } catch (Throwable t) {
        getILogger().debug("Local WS has invalid url: " + request.getRequestURL());
        // continue anyway.
      }
      httpServletRequest = new LocalHttpServletRequest(uri);
    }
    ((WsiRequestLocal) WSI_HTTP_REQUEST).set(httpServletRequest);

    if (!InitTab.getInstance().getRunLevel().isEarlier(Runlevel.NODAEMONS)) {
      // only if we are beyond starting (or resuming)
      getRequestLocalMapForCurrentThread().put(WSI_REQUEST_PROFILER, null);
      // The profiler is named from the type, the method display name or "document" when there is
      // no method, and the current traceability id. afterInvoke exits it.
      WebServiceProfiler profiler = new WebServiceProfiler(type.getName(), (method == null) ? "document" : method.getDisplayName(), PLTraceabilityUtils.getTraceabilityID());
      WSI_REQUEST_PROFILER.set(profiler);
      profiler.maybeEnterProfiling();
    }

    // Availability is checked first, so a runlevel wait or rejection happens before
    // authentication. Each later step that changes thread state adds its undo callable to
    // finallyList before it throws or returns, so undo covers only the steps already taken.
    checkAvailability(type, method, opName);

    checkPermissions(type, method, finallyList, request, headersFromEnvelope);

    checkLocale(headersFromEnvelope, finallyList);

    handleReduceDBConnections(type, method, finallyList);
    handleExternalTransaction(type, method, headersFromEnvelope, finallyList);
  }

  /**
   * Does nothing when there are no headers. The dedicated language and locale headers take
   * precedence; the generic locale header is read only when neither is present, and then one text
   * supplies both language and locale. Nil elements are ignored. An unknown language fails the
   * call with a WebServiceException. A dedicated locale header that does not parse also fails,
   * while a generic locale that does not parse is left null.
   */
  private void checkLocale(final XmlElement headersFromEnvelope, final List<Callable> finallyList)
  {
    if (null != headersFromEnvelope) {
      GWLanguage gwlanguage = null;
      GWLocale gwlocale = null;
      XmlElement gw_language = headersFromEnvelope.getChild( GwLanguage.$QNAME );
      XmlElement gw_locale = headersFromEnvelope.getChild( GwLocale.$QNAME );
      XmlElement locale = headersFromEnvelope.getChild( Locale.$QNAME );

      if( (gw_language==null) && (gw_locale==null) ) {
        if((null!=locale) && (!locale.is$Nil())) {
            gwlanguage = GWLanguage.parseLocaleCode( locale.get$Text() );
            if( gwlanguage == null ) {
              throw new WebServiceException( "Locale " + locale.get$Text() + " not found" );
            }
            gwlocale = GWLocale.parseLocaleCode( locale.get$Text() );
        }
      }
      else {
        if((null!=gw_language) && (!gw_language.is$Nil())) {
          gwlanguage = GWLanguage.parseLocaleCode( gw_language.get$Text() );
          if( gwlanguage == null ) {
            throw new WebServiceException( "Language " + gw_language.get$Text() + " not found" );
          }
        }
        if( (gw_locale != null) && (!gw_locale.is$Nil())) {
          gwlocale = GWLocale.parseLocaleCode( gw_locale.get$Text() );
          if( gwlocale == null ) {
            throw new WebServiceException( "Locale " + gw_locale.get$Text() + " not found" );
          }
        }
      }

      if (null!=gwlanguage) {
        // The undo callable is queued before the value is set, and it resets to null rather than
        // restoring any earlier language.
        finallyList.add((Callable<Object>) () -> {
          MetadataDependencies.getCurrentLocaleProvider().setCurrentLanguage(null);
          return null;
        });
        MetadataDependencies.getCurrentLocaleProvider().setCurrentLanguage(gwlanguage);
      }

      if (null!=gwlocale) {
        finallyList.add((Callable<Object>) () -> {
          MetadataDependencies.getCurrentLocaleProvider().setCurrentLocale(null);
          return null;
        });
        MetadataDependencies.getCurrentLocaleProvider().setCurrentLocale(gwlocale);
      }
    }
  }

  /**
   * Requires TC_SOAPADMIN unless a WsiPermissions annotation on the method, or else on the type,
   * lists other permissions. An empty list skips the authentication requirement, though an enabled
   * plugin still runs. Each listed permission is checked in order, and the first missing one ends
   * the call.
   */
  private void checkPermissions(IType type, IMethodInfo method, final List<Callable> finallyList, WebservicesRequest request, XmlElement headersFromEnvelope)
  {
    // Default permission if none is specified by an annotation.
    SystemPermissionType[] requiredPermissions = new SystemPermissionType[] { SystemPermissionType.TC_SOAPADMIN };

    // PermAnnoType and PermissionAnnoType both resolve the same type name. The method uses the
    // first for the method-level lookup and the second for the class-level lookup and the property
    // read.
    IAnnotationInfo permissionsAnnotation = (method == null) ? null : method.getAnnotation(PermAnnoType.get());
    if (permissionsAnnotation == null) {
      //-- try the class-level annotation
      permissionsAnnotation = type.getTypeInfo().getAnnotation(PermissionAnnoType.get());
    }
    if (permissionsAnnotation != null) {
      Object instance = permissionsAnnotation.getInstance();
      requiredPermissions = (SystemPermissionType[]) PermissionAnnoType.get()
        .getTypeInfo()
        .getProperty("RequiredPermissions")
        .getAccessor()
        .getValue(instance);
    }

    User user = null;
    boolean authenticationPluginEnabled = false;
    PluginConfig pluginConfig = PLDependencies.getPluginConfig();
    if ((pluginConfig != null) && pluginConfig.isPluginEnabled( WebservicesAuthenticationPlugin.class ))
    {
      try
      {
        WebservicesAuthenticationPlugin plugin = pluginConfig.getPlugin( WebservicesAuthenticationPlugin.class );
        authenticationPluginEnabled = true;
        // A non-null user gets an authenticated token that is installed for this thread with its
        // timeout suspended. The undo callable clears the thread's token and removes it from the
        // manager.
        user = plugin.authenticate( new WebservicesAuthenticationContext( headersFromEnvelope, request.getHttpServletRequest(), request.getHttpHeaders() ) );
        if (user != null) {
          ServiceTokenManager stm = PLDependencies.getServiceTokenManager();
          CommonDependencies commonDependencies = PLDependencies.getCommonDependencies();
          ServiceToken token = stm.createAuthenticatedToken( user );
          finallyList.add((Callable<Object>) () -> {
            commonDependencies.setServiceToken(null);
            stm.removeToken(token);
            return null;
          });
          commonDependencies.setServiceToken(token);
          stm.suspendTokenTimeout(token);
        }
      }
      catch( PluginException e ) {
        //-- ignore an unavailable WebservicesAuthenticationPlugin
      }
    }

    if( requiredPermissions.length > 0 ) {
      // A PluginException from getPlugin leaves authenticationPluginEnabled false and gives the
      // "no authentication service" message. One thrown by authenticate leaves it true and gives
      // the plain authentication message.
      if( user == null ) {
        if( !authenticationPluginEnabled ) {
          throw new WsiAuthenticationException("This webservice call requires authentication, but no authentication service is available");
        }
        throw new WsiAuthenticationException("This webservice call requires authentication");
      }

      for( SystemPermissionType systemPermission : requiredPermissions ) {
        if( !InternalMethods.asUserInternal( user ).hasCustomPermission( null, systemPermission ) ) {
          throw new WsiAuthenticationException("User is missing \"" + systemPermission.getCode() + "\" permission, which is required for this webservice call");
        }
      }
    }
  }

  private void checkAvailability(IType type, IMethodInfo method, QName opName)
  {
    // MAINTENANCE is the requirement when neither the method nor the type carries a
    // WsiAvailability annotation; otherwise its Availability property decides.
    AvailabilityLevel requiredAvailability = AvailabilityLevel.MAINTENANCE;  // Default
    IAnnotationInfo availabilityAnnotation = (method == null) ? null : method.getAnnotation(AvailAnnoType.get());
    if (availabilityAnnotation == null) {
      //-- try the class-level annotation
      availabilityAnnotation = type.getTypeInfo().getAnnotation(AvailAnnoType.get());
    }
    if (availabilityAnnotation != null) {
      Object instance = availabilityAnnotation.getInstance();
      requiredAvailability = (AvailabilityLevel) AvailAnnoType.get()
        .getTypeInfo()
        .getProperty("Availability")
        .getAccessor()
        .getValue(instance);
    }

    Runlevel requiredRunlevel = requiredAvailability.getRunlevel();
    Runlevel actualRunlevel = InitTab.getInstance().getRunLevel();

    // When the current runlevel is already at or past the required one, the call proceeds without
    // waiting.
    if (actualRunlevel.isEarlier(requiredRunlevel)) {
      // When the starting runlevel is itself earlier than the required one, the call fails at
      // once. Only otherwise does it wait up to TIMEOUT_60_SECS. Any throwable during the wait
      // becomes a WebServiceException carrying its message.
      if (InitTab.getStartingRunlevel().isEarlier(requiredRunlevel)) {
        AvailabilityLevel availabilityLevel = AvailabilityLevel.getAvailabilityLevel(actualRunlevel);
        // A runlevel with no matching availability level is shown as "Unknown( <runlevel> )".
        String availabilityLevelDescription = (availabilityLevel == null) ? "Unknown( " + actualRunlevel + " )" : availabilityLevel.toString();

        throw new WebServiceException("Insufficient runlevel for operation "
          + opName
          + ". Required: " + requiredAvailability
          + ", Actual: " + availabilityLevelDescription);
      }

      try {
        InitTab.getInstance().waitForRunLevel(requiredRunlevel, TIMEOUT_60_SECS);
      }
      catch( Throwable e ) {
        throw new WebServiceException("On waiting for runlevel " + requiredAvailability + " on operation " + opName + ": " + e.getMessage());
      }
    }
  }

  private void handleReduceDBConnections(IType type, IMethodInfo method, List<Callable> finallyList) {
    // Defaults to false. A WsiReduceDBConnections annotation on the method, or else on the type,
    // enables the reservation only when its ReduceDBConnections property is true; a null property
    // keeps the default.
    boolean reduceDBConn = false;

    IAnnotationInfo reduceDBConnAnnotation = (method == null) ? null : method.getAnnotation(ReduceDBAnnoType.get());
    if (reduceDBConnAnnotation == null) {
      //-- try the class-level annotation
      reduceDBConnAnnotation = type.getTypeInfo().getAnnotation(ReduceDBAnnoType.get());
    }
    if (reduceDBConnAnnotation != null) {
      Object instance = reduceDBConnAnnotation.getInstance();
      Boolean reduceDBConnValue = (Boolean) ReduceDBAnnoType.get()
              .getTypeInfo()
              .getProperty("ReduceDBConnections")
              .getAccessor()
              .getValue(instance);
      if (reduceDBConnValue != null) {
        reduceDBConn = reduceDBConnValue.booleanValue();
      }
    }
    if (reduceDBConn) {
      // The reservation is made before its release callable is queued, so each reservation is
      // paired with exactly one release.
      ConnectionHandlerFactory.reserve();
      finallyList.add((Callable<Object>) () -> {
        ConnectionHandlerFactory.release();
        return null;
      });
    }
  }

  /**
   * Only the presence of the annotation matters at first. With a transaction id header, the id
   * goes into this thread's commit options, which are cleared when the finally callables run.
   * Without one, the call fails only if the annotation's Required flag is true; otherwise it
   * proceeds with no commit options.
   */
  private void handleExternalTransaction(IType type, IMethodInfo method, XmlElement headersFromEnvelope, List<Callable> finallyList) {

    IAnnotationInfo transAnno = (method == null) ? null : method.getAnnotation(TransAnnoType.get());
    if (transAnno == null) {
      //-- try the class-level annotation
      transAnno = type.getTypeInfo().getAnnotation(TransAnnoType.get());
    }
    if (transAnno != null) {
      String transId = getTransactionId(headersFromEnvelope);
      if (transId != null) {
        CommitOptions commitOptions = new CommitOptions();
        commitOptions.setTransactionId(transId);
        CommitOptions.setThreadCommitOptions(commitOptions);
        finallyList.add((Callable<Object>) () -> {
          CommitOptions.clearThreadCommitOptions();
          return null;
        });
      } else {
        if (((IWsiCheckDuplicateExternalTransaction)transAnno.getInstance()).getRequired()) {
          throw new ExternalTransactionIdRequiredException();
        }
      }
    }
  }

  /**
   * Returns null when there are no headers, no TransactionId header, or a nil one.
   */
  private String getTransactionId(XmlElement headersFromEnvelope) {
    if (headersFromEnvelope == null) {
      return null;
    }
    TransactionId transId = (TransactionId) headersFromEnvelope.getChild( TransactionId.$QNAME );
    if (transId != null && !transId.is$Nil()) {
      return transId.getValue();
    }
    return null;
  }

  public void setGeneratingWsiLocal( boolean generatingWsiLocal )
  {
    // Must be set before the service is configured, because postConfigureWebservicePath and
    // postConfigureWebservice read it there.
    _generatingWsiLocal = generatingWsiLocal;
  }

  //-- lazy annotation type lookups
  final LockingLazyVar<IType> PermAnnoType = new LockingLazyVar<IType>() {
    // Each lazy lookup runs on its first get() and the resolved type is kept for later calls.
    protected IType init() {
      return TypeSystem.getByFullName("gw.xml.ws.annotation.WsiPermissions");
    }
  };
  final LockingLazyVar<IType> TransAnnoType = new LockingLazyVar<IType>() {
    protected IType init() {
      return TypeSystem.getByFullName("gw.xml.ws.annotation.WsiCheckDuplicateExternalTransaction");
    }
  };
  final LockingLazyVar<IType> PermissionAnnoType = new LockingLazyVar<IType>() {
    protected IType init() {
      // Same full name as PermAnnoType.
      return TypeSystem.getByFullName("gw.xml.ws.annotation.WsiPermissions");
    }
  };
  final LockingLazyVar<IType> AvailAnnoType = new LockingLazyVar<IType>() {
    protected IType init() {
      return TypeSystem.getByFullName("gw.xml.ws.annotation.WsiAvailability");
    }
  };
  final LockingLazyVar<IType> ReduceDBAnnoType = new LockingLazyVar<IType>() {
    protected IType init() {
      return TypeSystem.getByFullName("gw.xml.ws.annotation.WsiReduceDBConnections");
    }
  };

  protected XmlModule getGlobalXmlModule() {
    // Returns the module chosen once by GlobalXmlModule.
    return GlobalXmlModule.get();
  }

  //-- lazy global XmlModule init
  final LockingLazyVar<XmlModule> GlobalXmlModule = new LockingLazyVar<XmlModule>() {
    // The first module found wins, in the order customer-build, test, content, then the bare
    // product code. For product code "p" with no "p-customer-build" but an existing "p-test",
    // "p-test" is used. The last lookup may return null.
    protected XmlModule init() {
      XmlModule custModule = RuntimeModule.forName(ServerUtil.getProduct().getProductCode() + "-customer-build");
      if (custModule != null) {
        return custModule;
      }

      XmlModule testModule = RuntimeModule.forName(ServerUtil.getProduct().getProductCode() + "-test");
      if (testModule != null) {
        return testModule;
      }

      XmlModule contentModule = RuntimeModule.forName(ServerUtil.getProduct().getProductCode() + "-content");
      if (contentModule != null) {
        return contentModule;
      }

      return RuntimeModule.forName(ServerUtil.getProduct().getProductCode());
    }
  };


  protected void logRequestProcessed(final WebservicesRequest request, final XmlElement requestElement, long timeMs, Throwable error) {
    // The info line is written for every request, with the elapsed time and the error, which is
    // null on success.
    getILogger ().info(PLLoggingMarker.WEB_SERVICE_OPERATION, "WS operation processed {}", asLogMessageParams(request, requestElement)
                                                                                      .put(ElapsedTime.ms(timeMs))
                                                                                      .put("error", error));
    // Success emits a stop event. Failure emits an error event and then a fail event, both using
    // the error's message.
    if (error == null) {
      IL.logStop(PLLoggingMarker.WEB_SERVICE_OPERATION, "WS operation processed", ElapsedTime.ms(timeMs), asLogMessageParams(request, requestElement));
    } else {
      IL.logError(PLLoggingMarker.WEB_SERVICE_OPERATION, error.getMessage(), error, asLogMessageParams(request, requestElement));
      IL.logFail(PLLoggingMarker.WEB_SERVICE_OPERATION, error.getMessage(), ElapsedTime.ms(timeMs), asLogMessageParams(request, requestElement));
    }
  }

  protected void logIncomingRequestStarted(final WebservicesRequest request, final XmlElement requestElement) {
    // Paired with the stop or fail event written by logRequestProcessed for the same request.
    IL.logStart(PLLoggingMarker.WEB_SERVICE_OPERATION, "WS operation processing started", asLogMessageParams(request, requestElement));
  }

  private LogMessageParams asLogMessageParams(final WebservicesRequest request, final XmlElement requestElement) {
    // name is the request element's QName or null. from is the servlet request's remote address,
    // or "local" when there is no servlet request. user is the current user's user name, or null
    // when there are no common dependencies or no current user.
    return LogMessageParams.create()
        .put("name", requestElement == null ? null : requestElement.get$QName())
        .put("from", Optional.ofNullable(request.getHttpServletRequest()).map(ServletRequest::getRemoteAddr).orElse("local"))
        .put("user", Optional.ofNullable(PLDependencies.getCommonDependencies()).map(CommonDependencies::getCurrentUser).map(user -> user.getCredential().getUserName()).orElse(null));
  }
}
