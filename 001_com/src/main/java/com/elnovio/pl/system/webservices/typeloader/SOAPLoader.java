/*
 * Builds and caches Gosu type-system types for one WSDL endpoint, and maps between dotted type
 * names and WSDL qualified names through a WSDLParseInfo that holds the parsed WSDL. Type names
 * take the form base.category.Name, where the category is api, entity, enums or fault.
 * getOrCreateType splits such a name, asks getQNameForType for the WSDL name and builds a service,
 * entity or enum type, which it wraps in a type reference before caching. Most lookups first call
 * maybeLoadWSDL, which consults the parse info only after setMaybeReloadWSDL has flagged a check,
 * and which drops the cache when a change is reported. createService turns a WSDL service into an
 * Axis client service wired to this loader's type resolvers.
 */
package com.elnovio.pl.system.webservices.typeloader;

import gw.api.soap.SOAPServiceBase;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.ITypeRef;
import gw.lang.reflect.TypeSystem;
import gw.util.CaseInsensitiveHashMap;
import gw.util.GosuClassUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.handler.HandlerInfo;

import org.apache.axis.client.Service;
import org.apache.axis.encoding.TypeMappingDelegate;
import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.ServiceEntry;

/**
 * Manages information from WSDL describing a web service and creates and caches
 * the SOAP types built from it.
 */
public class SOAPLoader
{
  /**
   * getOrCreateType answers these relative names with an empty abstract root type in any category,
   * without consulting the WSDL.
   */
  public static final String SOAP_BASE_TYPE_CLASSNAME = "SOAPBaseType";
  public static final String SOAP_BASE_ENUM_CLASSNAME = "SOAPBaseEnum";

  private static final String DEPRECATED_ANNOTATION = "@deprecated";

  /**
   * Category segments that follow the package base in a type name; the is* helpers compare against
   * them exactly, so case matters here even though the type cache ignores case.
   */
  static final String API_PREFIX = "api";
  static final String TYPE_PREFIX = "entity";
  static final String ENUM_PREFIX = "enums";
  static final String FAULT_PREFIX = "fault";

  /**
   * Keyed by fully qualified name ignoring case; getCachedType casts every value to ITypeRef,
   * which holds because getOrCreateType stores type references.
   */
  private CaseInsensitiveHashMap<String, IType> _typeCache = new CaseInsensitiveHashMap<String, IType>();
  private WSDLEndPoint _endpoint;
  private WSDLParseInfo _parseInfo;
  /**
   * Starts true so the first maybeLoadWSDL consults the parse info; setMaybeReloadWSDL sets it
   * again, and SOAPLocalTypeLoader reads it directly to tell whether the WSDL has been checked.
   */
  boolean _wsdlNeedsReloadCheck = true;

  public SOAPLoader(WSDLEndPoint endpoint) {
    _endpoint = endpoint;
    _parseInfo = new WSDLParseInfo(_endpoint);
    // Single-element list holding the package base from the endpoint given here;
    // setMaybeReloadWSDL does not recompute it.
    HANDLED_PREFIXES = Arrays.asList(_parseInfo.getPackageNameBase());
  }
  
  public int getTimeout() {
   return _endpoint.getCallTimeout();
  }
  
  public String getPackageNameBase() {
    return _parseInfo.getPackageNameBase(); 
  }
  
  public IWSDLType getWSDLTypeForTypeName(String typeName) {
    return _parseInfo.getWSDLTypeForTypeName(typeName);
  }

  /**
   * With base P, "P.entity.Foo" leaves "entity.Foo", whose text before the last dot, "entity",
   * selects a type lookup; "P.api.Foo" selects a binding lookup, and "P.Foo" returns null. A name
   * outside P with no dot at all is looked up directly as a type, and any other name gives null.
   */
  public QName getQNameForType(String typeName) {
    if (typeName.startsWith(getPackageNameBase())) {
      maybeLoadWSDL();
      String base = typeName.substring(getPackageNameBase().length()+1);
      int lastDot = base.lastIndexOf('.');
      if (lastDot == -1) {
        return null;
      }
      String type = base.substring(0, lastDot);

      if ( isService( type ) )
        return  _parseInfo.getBindingForClassName(typeName);
      else if (isType( type ) || isFault( type ) || isEnum (type))
        return _parseInfo.getTypeForTypeName(typeName);
      return null;
    } else {
      if (typeName.indexOf('.') == -1) {
        maybeLoadWSDL();
        return _parseInfo.getTypeForTypeName(typeName);
      }
    }
    return null;
  }
  
  public String getWSDLTypeForQName(QName typeQName) {
    return _parseInfo.getTypeNameForQName(typeQName);
  }
  
  public IType getTypeForQName(QName typeQName) {
    String type = _parseInfo.getTypeNameForQName(typeQName);
    return type != null ? TypeSystem.getByFullName(type) : null;
  }

  /**
   * Names are gathered only when maybeLoadWSDL returns true, meaning no reload check was pending
   * or the check found a change; a pending check that finds nothing changed yields an empty set.
   */
  public Set<? extends CharSequence> getAllTypeNames() {
    Set<String> types = new HashSet<String>();
    if (maybeLoadWSDL()) {
      types.addAll(_parseInfo.getAllTypeNames());
      types.addAll(_parseInfo.getAllBindingTypeNames());
    }
    return types;
  }

  public QName getServiceForBindingQName(QName binding) {
    maybeLoadWSDL();
    return _parseInfo.getServiceForBindingQName(binding);
  }

  public List<WSDLBinding> getAllBindings() {
    maybeLoadWSDL();
    return _parseInfo.getAllBindingEntries();
  }

  public List<WSDLService> getAllServices() {
    maybeLoadWSDL();
    return _parseInfo.getAllServices();
  }

  private boolean isService(String typeName) {
    return API_PREFIX.equals(typeName);
  }

  private boolean isType(String typeName) {
    return TYPE_PREFIX.equals(typeName);
  }

  private boolean isFault(String typeName) {
    return FAULT_PREFIX.equals(typeName);
  }

  private boolean isEnum(String typeName) {
    return ENUM_PREFIX.equals(typeName);
  }

  public boolean isInitalized() {
    return !_wsdlNeedsReloadCheck;
  }

  /**
   * True only while maybeLoadWSDL runs; SOAPLocalTypeLoader.getType reads it to print a stack
   * trace for type requests that arrive during loading.
   */
  boolean _loadingWSDL = false;
  /**
   * Returns true without work when no reload check is pending; otherwise it reports whether the
   * parse info found a change and clears the type cache in that case.
   */
  public synchronized boolean maybeLoadWSDL() {
    _loadingWSDL = true;
    try {
      if (!_wsdlNeedsReloadCheck) {
        return true;
      }
      // Cleared before the check, so a reentrant call, or any later call after resetIfChanged
      // throws, returns true without checking again.
      _wsdlNeedsReloadCheck = false;
      boolean changed = _parseInfo.resetIfChanged();
      if (changed) {
        _typeCache.clear();
      }
      return changed;
    } finally {
      _loadingWSDL = false;
    }
  }

  public boolean isEnumList(QName qName) {
    return _parseInfo.isEnumList(qName);
  }

  public boolean isEnum(QName type) {
    return _parseInfo.isEnum(type);
  }

  public boolean isSimpleType(QName type) {
    return _parseInfo.isSimpleType(type);
  }

  private List<String> HANDLED_PREFIXES;
  public List<String> getHandledPrefixes() {
    return HANDLED_PREFIXES;
  }

  public Service createService(QName serviceQName, SOAPServiceBase instance) {
    try {
      Service service = _parseInfo.createService( serviceQName );
      // Keeps session state across calls made through this service.
      service.setMaintainSession(true);

      Set<QName> ports = _parseInfo.getPortsForService(serviceQName);
      for (QName port : ports) {
        List<HandlerInfo> handlerChain = service.getHandlerRegistry().getHandlerChain( port );
        Map<String, Object> config = new HashMap<String, Object>();
        config.put("timeout", getTimeout());
        config.put("instance", instance);
        // Each port of the service gets an outbound handler configured with this endpoint's
        // timeout and the calling service instance.
        handlerChain.add( new HandlerInfo( GWOutboundCallHandler.class, config, new QName[0] ) );
      }

      // The same resolver type is registered for the SOAP encoding namespace and for the empty
      // namespace, so both resolve types through this loader.
      service.getTypeMappingRegistry().register( "http://schemas.xmlsoap.org/soap/encoding/",
        new TypeMappingDelegate( new GosuSOAPTypeResolver(this) ) );

      service.getTypeMappingRegistry().register( "", new TypeMappingDelegate(new GosuSOAPTypeResolver(this)));

      return service;
    }
    catch ( ServiceException e )
    {
      // A ServiceException from the parse info or Axis is rethrown unchecked.
      throw new RuntimeException( e );
    }
  }

  public WSDLEndPoint getEndPoint() {
    return _endpoint;
  }

  public EndPointAuthentication getEndPointAuthentication() {
    return _endpoint.getAuthentication();
  }

  /**
   * Flags a check for the next maybeLoadWSDL and points the parse info at the new endpoint; cached
   * types stay until that check reports a change.
   */
  public void setMaybeReloadWSDL(WSDLEndPoint endPoint) {    
    _wsdlNeedsReloadCheck = true;
    _endpoint = endPoint;
    _parseInfo.setEndpoint(endPoint);
  }

  /**
   * Returns null on a miss or when the reference's _shouldReload reports true, so callers rebuild
   * stale types.
   */
  public IType getCachedType(String fullyQualifiedName) {
    ITypeRef type = (ITypeRef) _typeCache.get(fullyQualifiedName);
    if (type != null && !type._shouldReload()) {
      return type;
    }
    return null;
  }

  public void cacheType(String fullyQualifiedName, IType type) {
    _typeCache.put(fullyQualifiedName, type);
  }

  public ServiceEntry getServiceEntryByBinding(BindingEntry entry) {
    return _parseInfo.getSymbolTable().getServiceEntry( getServiceForBindingQName( entry.getQName() ) );
  }

  public IType getOrCreateType(ITypeLoader loader, String fullyQualifiedTypeName) {
    IType type = getCachedType(fullyQualifiedTypeName);
    if (type != null) {
      return type;
    }
    
    // Strips the package base and its dot, then requires exactly one more dot: "P.entity.Foo"
    // gives category "entity" and name "Foo", while "P.Foo" and "P.entity.a.Foo" return null.
    String relativeTypeName = fullyQualifiedTypeName.substring(getPackageNameBase().length()+1);

    int idx = relativeTypeName.indexOf('.');
    if (idx < 0) {
      return null;
    }
    String category = relativeTypeName.substring(0, idx);
    relativeTypeName = relativeTypeName.substring(idx+1);
    if (relativeTypeName.indexOf('.') >= 0) {
      return null;
    }

    if (relativeTypeName.equals(SOAP_BASE_ENUM_CLASSNAME) || relativeTypeName.equals(SOAP_BASE_TYPE_CLASSNAME)) {
      type = new EmptyAbstractType(loader, fullyQualifiedTypeName, 
          "Abstract Root class for SOAP entities and classes within the " + GosuClassUtil.getPackage(fullyQualifiedTypeName) + " namespace.");
    } else {
      // A null QName means the WSDL has no such name, so type stays null and nothing is cached.
      QName qname = getQNameForType(fullyQualifiedTypeName);
      if (qname != null) {
        if (isService( category )) {
          WSDLBinding binding = _parseInfo.getBinding( qname );
          type = new SOAPServiceType( this, loader, fullyQualifiedTypeName, binding, _parseInfo.getSymbolTable() );
        } else if (isType( category )) {
          IWSDLObjectType typeEntry = (IWSDLObjectType) _parseInfo.getTypeEntry( qname );
          if (typeEntry != null) {
            type = new SOAPEntityType( loader, fullyQualifiedTypeName, typeEntry );
          }
        } else if (isFault( category )) {
          IWSDLObjectType typeEntry = (IWSDLObjectType) _parseInfo.getTypeEntry( qname );
          // Fault names also need the parse info to mark the QName as a fault; otherwise no type
          // is built.
          if (typeEntry != null && _parseInfo.isFault(qname)) {
            type = new SOAPEntityType( loader, fullyQualifiedTypeName, typeEntry );
          }
        } else if (isEnum( category )) {
          WSDLEnum typeEntry = (WSDLEnum) _parseInfo.getTypeEntry( qname );
          if (typeEntry != null) {
            type = new SOAPEnumType( loader, fullyQualifiedTypeName, typeEntry );
          }
        } else {
          throw new IllegalStateException( "Unknown type name " + fullyQualifiedTypeName );
        }
      }
    }
    if (type != null) {
      // Wrapping in a type reference lets getCachedType check _shouldReload on later hits.
      type = TypeSystem.getOrCreateTypeReference(type);
      cacheType(fullyQualifiedTypeName, type);
    }
    return type;
  }

  static String getDeprecated(String documentation) {
    try {
      if (documentation != null) {
        BufferedReader reader = new BufferedReader(new StringReader(documentation));
        while (true) {
          String line = reader.readLine();
          if (line == null) {
            break;
          }
          int idx = line.indexOf(DEPRECATED_ANNOTATION);
          if (idx >= 0) {
            return line.substring(idx+DEPRECATED_ANNOTATION.length()).trim();
          }
        }
      }
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
    return null;
  }
}
