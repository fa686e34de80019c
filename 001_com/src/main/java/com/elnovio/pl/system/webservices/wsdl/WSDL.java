/*
 * Describes one SOAP web service and turns its type's methods into an Axis deployment (WSDD)
 * document, which it deploys into an Axis engine and then uses to emit a WSDL document that is
 * cached as a WSDLFingerprint. getWsdl and forceGetWSDL call publish first when the service is not
 * yet published, then generateUnsortedWSDL looks the deployed service up by name and feeds its
 * options to GWEmitter. The cached bytes, the published flag and the emitted type names are shared
 * state. unpublish and invalidateIfContainedType clear the first two so the next getWsdl redeploys
 * and regenerates. Equality, hashing and ordering use only the name.
 */
package com.elnovio.pl.system.webservices.wsdl;

import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.system.webservices.IJavaRpcAPI;
import com.elnovio.pl.system.webservices.PLWSDLRegistry;
import com.elnovio.pl.system.webservices.SOAPAuthAndContextHandler;
import com.elnovio.pl.system.webservices.axis.GWEmitter;
import com.elnovio.pl.system.webservices.axis.GWRpcProvider;
import com.elnovio.pl.system.webservices.axis.GWServiceDesc;

import gw.api.webservice.exception.BadIdentifierException;
import gw.api.webservice.exception.PermissionException;
import gw.api.webservice.exception.ServerStateException;
import gw.entity.IEntityCollection;
import gw.lang.reflect.IExceptionInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;
import gw.util.CaseInsensitiveSet;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.WSDDEngineConfiguration;
import org.apache.axis.constants.Style;
import org.apache.axis.deployment.wsdd.WSDDConstants;
import org.apache.axis.deployment.wsdd.WSDDDeployment;
import org.apache.axis.deployment.wsdd.WSDDDocument;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.TypeMappingRegistryImpl;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.utils.ByteArrayOutputStream;
import org.apache.axis.utils.XMLUtils;
import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class WSDL implements Comparable<WSDL>
{
  /**
   * Option keys written as WSDD parameters by buildWSDDDocument and read back through
   * service.getOption in generateUnsortedWSDL, so both sides must use the same strings.
   */
  public static final String OPTION_WSDL_TARGETNAMESPACE = "wsdlTargetNamespace";
  public static final String OPTION_EXTRACLASSES = "extraClasses";

  /**
   * Used as the Axis service name when deploying and when looking the service up again, and the
   * only field that equals, hashCode and compareTo look at.
   */
  private String _name;
  /**
   * For a Gosu service this and _implClass hold the same class; for a Java service this is the
   * IJavaRpcAPI type.
   */
  private IType _javaInterface;
  private IType _implClass;
  private String _namespace;
  /**
   * Cached WSDL bytes; null means getWsdl must generate them again.
   */
  private WSDLFingerprint _wsdl;
  private boolean _isPublished = false;
  
  /**
   * Type names emitted by the last generation, matched case-insensitively by
   * invalidateIfContainedType; empty before the first generation, so until then only the
   * implementation class name can match.
   */
  private CaseInsensitiveSet<CharSequence> _typeNames = new CaseInsensitiveSet<CharSequence>();
  /**
   * getErrors and getWarnings hand out these lists themselves rather than copies, so callers see
   * and change the same lists.
   */
  private List<String> _errors = new ArrayList<String>();
  private List<String> _warnings = new ArrayList<String>();

  public WSDL( Class interfaceClass, Class implClass, String namespace )
  {
    // all non-Gosu web services must have IJavaRpcAPI as their interface
    assert IJavaRpcAPI.class.equals( interfaceClass ) :
      "This constructor may only be called with IJavaRpcAPI as a web service.";

    // For the asserted interface the name becomes the short class name, so it is the Axis service
    // name.
    _name = ClassUtils.getShortClassName( interfaceClass );
    _implClass = TypeSystem.get( implClass );
    _javaInterface = TypeSystem.get( interfaceClass );
    _namespace = namespace;
  }

  public WSDL( IGosuClass clazz, String namespace )
  {
    // The Gosu class is both interface and implementation, so the WSDD operations come from its
    // own methods.
    _name = clazz.getRelativeName();
    _namespace = namespace;
    _implClass = clazz;
    _javaInterface = clazz;
  }

  public String getName()
  {
    return _name;
  }

  @Override
  public boolean equals( Object o )
  {
    if( this == o )
    {
      return true;
    }
    if( o == null || getClass() != o.getClass() )
    {
      return false;
    }

    WSDL wsdl = ( WSDL ) o;

    // Only the name counts: two instances with different implementations but the same name are
    // equal, matching the name-keyed map in WSDLRegistry.
    if( !_name.equals( wsdl._name ) )
    {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode()
  {
    return _name.hashCode();
  }

  public IType getJavaInterface()
  {
    return _javaInterface;
  }

  public IType getImplClass()
  {
    return _implClass;
  }

  public String getImplClassName()
  {
    return _implClass.getName();
  }

  public String getNamespace()
  {
    return _namespace;
  }

  public List<String> getErrors()
  {
    return _errors;
  }

  public List<String> getWarnings()
  {
    return _warnings;
  }

  public void publish( AxisEngine server ) throws Exception
  {
    // The call context is flushed before deploying.
    SOAPAuthAndContextHandler.flushCallContext();

    publishWithoutGenerate( server );
    // Set only after deployment succeeds, so a failed deploy leaves the service unpublished and
    // the next getWsdl tries again.
    _isPublished = true;
  }

  public void unpublish()
  {
    // Clears only local state; the service stays registered in the engine, but the next getWsdl
    // deploys it again.
    _wsdl = null;
    _isPublished = false;
  }

  public void forceGetWSDL( AxisEngine server, String locationURL ) throws Exception {
    if ( !_isPublished ) {
      publish( server );
    }
    // Regenerates on every call regardless of the cache, refreshing _typeNames, but does not store
    // the result in _wsdl.
    generateUnsortedWSDL( server, locationURL );    
  }

  public WSDLFingerprint getWsdl( AxisEngine server, String locationURL )
  {
    try {

      if ( !_isPublished ) {
        publish( server );
      }

      // Generation happens once; later calls return the cached fingerprint until unpublish or
      // invalidation clears it.
      if ( _wsdl == null )
      {
        Document doc = generateUnsortedWSDL( server, locationURL );

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Serializes the DOM to bytes, which the fingerprint wraps.
        XMLUtils.DocumentToStream( doc, baos );
        byte[] retVal =  baos.toByteArray();
        _wsdl =new WSDLFingerprint( retVal );
      }
    }
    catch( Throwable t )
    {
      // Any failure, including a rejected method in buildWSDDDocument, is logged and swallowed;
      // the caller then gets whatever was cached, which is null when nothing was generated.
      LoggerCategory.PLUGIN.error( "could not generate wsdl for " + getName(), t );
    }

    return _wsdl;
  }

  public int compareTo( WSDL o )
  {
    // Agrees with equals, since both compare only the name.
    return _name.compareTo( o._name );
  }

  public boolean invalidateIfContainedType( String fullyQualifiedTypeName )
  {
    // a type also counts as contained when one of its supertypes is contained
    IType type = TypeSystem.getByFullNameIfValid( fullyQualifiedTypeName );
    // Supertypes are checked first, recursively, until a type has no supertype; if service types
    // include B and A extends B, invalidating "A" recurses to "B", finds it in _typeNames and
    // clears the cache. A name the type system does not know skips this walk and is matched
    // directly.
    if( type != null )
    {
      IType superType = type.getSupertype();
      if( superType != null && invalidateIfContainedType( superType.getName() ) )
      {
        return true;
      }
    }

    // Both checks ignore case; a match forces a redeploy and a regeneration on the next getWsdl.
    if( _implClass.getName().equalsIgnoreCase( fullyQualifiedTypeName ) || _typeNames.contains( fullyQualifiedTypeName ) )
    {
      _wsdl = null;
      _isPublished = false;
      return true;
    }
    return false;
  }

  /**
   * Builds the wsdd (web service deployment definition) document for this class and deploys it to the
   * given axis engine (basically registers it in the system as being available)
   */
  void publishWithoutGenerate( AxisEngine ae ) throws Exception {
    Document deployDoc = buildWSDDDocument();
    WSDDDocument wsddDoc = new WSDDDocument( deployDoc );
    EngineConfiguration config = ae.getConfig();
    // The cast assumes the engine runs on a WSDD-based configuration; the service is added to its
    // live deployment.
    WSDDDeployment deployment = ( ( WSDDEngineConfiguration ) config ).getDeployment();
    wsddDoc.deploy( deployment );
    // Keeps the engine from writing its configuration back out, so the deployment exists only in
    // memory.
    ae.setShouldSaveConfig( false );
    ae.refreshGlobalOptions();
  }

  /**
   * Generate the WSDL for this class without sorting it
   */
  private Document generateUnsortedWSDL( AxisEngine server, String locationUrl ) throws ClassNotFoundException, IOException, WSDLException, SAXException, ParserConfigurationException {
    Document doc = null;
    // Needs the service that publishWithoutGenerate deployed under this same name.
    SOAPService service = server.getService( getName() );
    // The cast relies on the deployed service handing back a GWServiceDesc.
    GWServiceDesc serviceDesc = ( GWServiceDesc ) service.getInitializedServiceDesc( null );
    serviceDesc.initializeForGeneration();
    GWEmitter emitter = new GWEmitter();
    emitter.setStyle( Style.RPC );
    emitter.setVersionMessage( "" );
    // Reads back the target namespace stored as a WSDD parameter by buildWSDDDocument.
    String targetNamespace = ( String ) service.getOption( OPTION_WSDL_TARGETNAMESPACE );
    emitter.setIntfNamespace( targetNamespace );
    emitter.setLocationUrl( locationUrl );
    emitter.setServiceDesc( serviceDesc );
    // A fresh type mapping registry for each generation, so no mappings carry over from an earlier
    // run.
    TypeMappingRegistryImpl reg = new TypeMappingRegistryImpl();
    emitter.setTypeMappingRegistry( reg );
    String extraClasses = ( String ) service.getOption( OPTION_EXTRACLASSES );
    // The option is only set when exception classes were listed at deploy time.
    if ( extraClasses != null && extraClasses.length() > 0 ) {
      emitter.setExtraClasses( extraClasses );
    }

    doc = emitter.emit( 0 );

    // Replaces, rather than merges, the type names used for invalidation.
    _typeNames = emitter.getTypeNames();

    return doc;
  }

  private Document buildWSDDDocument()
  {
    // Stays null only if a DOM builder cannot be created, since that exception is caught below.
    Document retVal = null;
    try {
      retVal = XMLUtils.newDocument();

      Element deployment = retVal.createElementNS( WSDDConstants.URI_WSDD, "deployment" );
      retVal.appendChild( deployment );
      Element service = retVal.createElementNS( WSDDConstants.URI_WSDD, "service" );
      deployment.appendChild( service );
      service.setAttribute( "name", getName() );
      // Builds deployment > service, with the service named after getName() and served by a
      // handler provider.
      service.setAttribute( "provider", "Handler" );

      // GWRpcProvider is the handler class that serves calls, and className tells it which
      // implementation to use.
      addAttribute( retVal, service, "handlerClass", GWRpcProvider.class.getName() );
      addAttribute( retVal, service, "className", getImplClass().getName() );
      addAttribute( retVal, service, "allowedMethods", "*" );

      PLWSDLRegistry registry = new PLWSDLRegistry();
      List<String> list = new ArrayList<String>();
      for( Class clazz : registry.getExceptionClasses() )
      {
        list.add( clazz.getName() );
      }

      if( !list.isEmpty() )
      {
        // List.toString yields "[a.X, b.Y]" and the substring strips the brackets, giving the
        // comma-and-space separated "a.X, b.Y".
        String additionalClasses = list.toString();
        addAttribute( retVal, service, WSDL.OPTION_EXTRACLASSES, additionalClasses.substring( 1, additionalClasses.length() - 1 ) );
      }

      addAttribute( retVal, service, WSDL.OPTION_WSDL_TARGETNAMESPACE, getNamespace() );

      IType iFace = getJavaInterface();
      List<IMethodInfo> allMethods = new ArrayList<IMethodInfo>();
      allMethods.addAll( iFace.getTypeInfo().getMethods() );
      // Sorted by name, then by parameter count, so operations are written in a stable order.
      Collections.sort( allMethods, new WSDLMethodComparator() );
      ITypeInfo typeInfo = getJavaInterface().getTypeInfo();
      if( typeInfo != null ) {
        Set<WSMethodSignature> methodSignatureSet = new HashSet<WSMethodSignature>();
        String documentation = typeInfo.getDescription();
        if (typeInfo.isDeprecated()) {
          String deprecatedReason = typeInfo.getDeprecatedReason();
          documentation += "\n@deprecated";
          // For description "Foo" and reason "old" this gives "Foo\n@deprecated old\n"; with an
          // empty reason it gives "Foo\n@deprecated\n".
          documentation += StringUtils.isEmpty(deprecatedReason) ? "\n" : " " + deprecatedReason + "\n";
        }
        String value = documentation;
        createDocumentationElement( retVal, service, value );
        for( IMethodInfo data : allMethods )
        {
          // Only methods that GWServiceDesc.belongsOnSOAP accepts become operations.
          if( GWServiceDesc.belongsOnSOAP( data ) )
          {
            WSMethodSignature signature = new WSMethodSignature( data.getDisplayName(), data.getParameters().length );
            // Overloads are told apart only by parameter count, so foo(String) and foo(int)
            // collide and the whole deploy fails.
            boolean isUnique = methodSignatureSet.add( signature );
            if (!isUnique) {
              throw new DuplicateExportedMethodsException(
                  getName() + " exports two duplicate methods " + signature + ".  " +
                  "Methods with the same name and the same number of parameters " +
                  "are not allowed.  Either rename one of the methods or give " +
                  "them different numbers of parameters");
            }
            
            // The operation is filled with documentation, parameters and faults, in that order,
            // and is appended to the service only at the end.
            Element operation = retVal.createElementNS( WSDDConstants.URI_WSDD, "operation" );

            operation.setAttribute( "name", data.getDisplayName() );

            createDocumentationElement( retVal, operation, buildDescription( data ) );

            // fail the deploy on type entity collection exposed as services.
            IType entityCollectionType = TypeSystem.get( IEntityCollection.class );
            for( IParameterInfo parameterData : data.getParameters() )
            {
              // Any parameter whose type is assignable to IEntityCollection aborts the whole
              // build, not just this method.
              if( entityCollectionType.isAssignableFrom( parameterData.getFeatureType() ) )
              {
                throw new InvalidSOAPTypeException(
                    getName() + '#' + data.getName() +
                    " exposes a method that has a parameter that is an " +
                    entityCollectionType.getName() + ".  These types cannot be directly set as " +
                    "a parameter of a web service call.  Instead, try redefining the method with " +
                    "a strongly typed array of entities.");
              }
              Element parameter = retVal.createElementNS( WSDDConstants.URI_WSDD, "parameter" );
              parameter.setAttribute( "name", parameterData.getName());
              // A QName with an empty namespace prints as its local part alone, so the type
              // attribute is just the relative name.
              parameter.setAttribute( "type", new QName( "", parameterData.getFeatureType().getRelativeName() ).toString() );
              createDocumentationElement( retVal, parameter, parameterData.getDescription() );

              operation.appendChild( parameter );
            }

            // fail the deploy on type entity collection exposed as services.
            if( data.getReturnType() != null && entityCollectionType.isAssignableFrom( data.getReturnType() ) )
            {
              throw new InvalidSOAPTypeException(
                  getName() + '#' + data.getName() +
                  " exposes a method that has a return type that is an " +
                  entityCollectionType.getName() + ".  These types cannot be directly set as " +
                  "a return type of a web service call.  Instead, try redefining the method with " +
                  "a strongly typed array of entities.");
            }

            StringWriter writer = new StringWriter();
            SerializationContext context = new SerializationContext( writer, null );
            context.setPretty( true );

            List<IExceptionInfo> exceptions = data.getExceptions();
            boolean declaresPermissionException = false;
            boolean declaresServerStateException = false;
            boolean declaresBadIdentifierException = false;
            for( IExceptionInfo exception : exceptions )
            {
              String exceptionClassName = exception.getName();
              // Platform exceptions and AxisFault get no fault element.
              if( exceptionClassName.startsWith( "java." ) || exceptionClassName.startsWith( "javax." ) || exceptionClassName.equals( AxisFault.class.getName() ) )
              {
                continue;
              }

              // Declared faults are named by display name; the defaults added below use the full
              // class name instead.
              String name = exception.getDisplayName();

                // These flags stop the three standard faults from being added a second time when
                // the method already declares them.
                if( exceptionClassName.equals( PermissionException.class.getName() ) )
                {
                  declaresPermissionException = true;
                }
                else if( exceptionClassName.equals( ServerStateException.class.getName() ) )
                {
                  declaresServerStateException = true;
                }
                else if( exceptionClassName.equals( BadIdentifierException.class.getName() ) ) {
                  declaresBadIdentifierException = true;
                }

              String type = new QName( "", exception.getExceptionType().getRelativeName() ).toString();
              Element fault = createFaultElement( retVal, name, exceptionClassName, type );
              operation.appendChild( fault );
            }

            // Every operation ends up with ServerStateException, PermissionException and
            // BadIdentifierException faults, declared or not.
            if( !declaresServerStateException )
            {
              createFaultElementFromExceptionClass( ServerStateException.class, retVal, operation );
            }
            if( !declaresPermissionException )
            {
              createFaultElementFromExceptionClass( PermissionException.class, retVal, operation );
            }
            if (!declaresBadIdentifierException) {
              createFaultElementFromExceptionClass( BadIdentifierException.class, retVal, operation );
            }

            service.appendChild( operation );
          }
        }
      }
    }
    catch( ParserConfigurationException e )
    {
      // this really should not occur
    }
    return retVal;
  }

  private void createFaultElementFromExceptionClass( Class<? extends Exception> exceptionClass, Document retVal, Element operation )
  {
    String exceptionClassName = exceptionClass.getName();
    TypeSystem.getByFullName( exceptionClassName );
    // The fault name and class are both the full class name, and the type is the simple name.
    String type = new QName( "", exceptionClass.getSimpleName() ).toString();
    Element fault = createFaultElement( retVal, exceptionClassName, exceptionClassName, type );
    operation.appendChild( fault );
  }

  private Element createFaultElement( Document document, String name, String exceptionClassName, String type )
  {
    Element fault = document.createElementNS( WSDDConstants.URI_WSDD, "fault" );
    // Every fault gets the same qname, "fault", with no namespace.
    String qName = new QName( "", "fault" ).toString();
    fault.setAttribute( "name", name );
    fault.setAttribute( "qname", qName );
    fault.setAttribute( "class", exceptionClassName );
    fault.setAttribute( "type", type );
    return fault;
  }

  /**
   * Each call appends a parameter child with name and value, which Axis exposes as a service
   * option.
   */
  private static void addAttribute( Document retVal, Element service, String paramName,
                                    String paramValue )
  {
    Element handlerParam = retVal.createElementNS( WSDDConstants.URI_WSDD, "parameter" );
    service.appendChild( handlerParam );
    handlerParam.setAttribute( "name", paramName );
    handlerParam.setAttribute( "value", paramValue );
  }

  private static void createDocumentationElement( Document document, Element parent, String documentation )
  {
    Element paramDocumentation = document.createElementNS( WSDDConstants.URI_WSDD, "documentation" );
    // A text node is used, so markup characters in descriptions are escaped when the document is
    // serialized.
    Text paramDocVal = document.createTextNode( documentation );
    paramDocumentation.appendChild( paramDocVal );
    parent.appendChild( paramDocumentation );
  }

  private static String buildDescription( IMethodInfo data )
  {
    StringBuffer out = new StringBuffer();
    out.append( data.getDescription() );
    // append deprecated info
    if( data.isDeprecated() )
    {
      out.append( "\n<br>" ).append( "@deprecated " );
      if( data.getDeprecatedReason() != null && data.getDeprecatedReason().length() > 0 )
      {
        out.append( data.getDeprecatedReason() );
      }
    }

    return out.toString();
  }

  public boolean isValid()
  {
    // Java types always count as valid; a Gosu class is valid only while it is compiling neither
    // its declarations nor its header.
    return !( getJavaInterface() instanceof IGosuClass ) || ( !( ( IGosuClass ) getJavaInterface() ).isCompilingDeclarations() && !( ( IGosuClass ) getJavaInterface() ).isCompilingHeader() );
  }

  /**
   * Orders nulls first, then by name, then fewer parameters first, so foo(a) comes before foo(a,
   * b).
   */
  private static class WSDLMethodComparator implements Comparator<IMethodInfo> {
    public int compare(final IMethodInfo o1, final IMethodInfo o2) {
      if ( o1 == null ) {
        return o2 == null ? 0 : -1;
      } else if ( o2 == null ) {
        return 1;
      } else {
        int compareValue = o1.getName().compareTo( o2.getName() );
        if ( compareValue == 0 ) {
          compareValue = o1.getParameters().length - o2.getParameters().length;
        }
        return compareValue;
      }
    }
  }
}
