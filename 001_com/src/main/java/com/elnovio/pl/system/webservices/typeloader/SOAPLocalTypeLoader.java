/*
 * Exposes the soap.local namespaces to the Gosu type system as a singleton global type loader
 * backed by one SOAPLoader for a local endpoint. initMe registers the singleton. getType
 * initialises the endpoint and loader on demand through maybeInit and delegates type creation to
 * SOAPLoader.getOrCreateType. reloadWSDL, under the type system lock, discards the endpoint,
 * loader and cached type names, rebuilds them, forces the WSDL check and refreshes the type
 * system.
 */
package com.elnovio.pl.system.webservices.typeloader;

import gw.lang.reflect.IType;
import gw.lang.reflect.ReflectUtil;
import gw.lang.reflect.TypeLoaderBase;
import gw.lang.reflect.TypeSystem;
import gw.util.CaseInsensitiveSet;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SOAPLocalTypeLoader extends TypeLoaderBase implements ISOAPLoaderFinder
{
  private static final SOAPLocalTypeLoader INSTANCE = new SOAPLocalTypeLoader();
  /**
   * Fixed, read-only namespace set returned by getAllNamespaces.
   */
  private static final Set<String> _namespaces;

  static {
    Set<String> namespaces = new HashSet<String>();
    namespaces.add("soap");
    namespaces.add("soap.local");
    namespaces.add("soap.local.api");
    namespaces.add("soap.local.enums");
    namespaces.add("soap.local.fault");
    namespaces.add("soap.local.entity");
    _namespaces = Collections.unmodifiableSet(namespaces);
  }

  /**
   * Marks the first reloadWSDL, which clears error types instead of refreshing the type system.
   */
  private static boolean _firstLoad = true;

  public static void initMe() {
    TypeSystem.pushGlobalTypeLoader(INSTANCE);
  }

  public static SOAPLocalTypeLoader getInstance()
  {
    return INSTANCE;
  }

  private boolean _typeSystemNeedsRefresh = true;
  /**
   * Guards maybeInit against reentry on the same thread, which the synchronized monitor alone
   * would allow.
   */
  private boolean _initializing = false;
  private LocalEndPoint _soapLocalEndpoint;
  private SOAPLoader _localLoader;

  private SOAPLocalTypeLoader()
  {
  }

  private synchronized void maybeInit()
  {
    if ( _typeSystemNeedsRefresh && !_initializing)
    {
      _initializing = true;

      _soapLocalEndpoint = null;
      try {
        String gMeterUtilRef = "com.elnovio.commons.performance.gmeter.GMeterUtil";
        // When the helper type exists and its isRunningGMeter returns true, the endpoint is its
        // job configuration's ServerTarget plus "/soap", so target T gives T/soap; otherwise the
        // local endpoint constant is used.
        if (TypeSystem.getByFullNameIfValid(gMeterUtilRef)!=null &&
            (Boolean) ReflectUtil.invokeStaticMethod(gMeterUtilRef, "isRunningGMeter", new Object[0]))  {
          Object jobConfiguration = ReflectUtil.invokeStaticMethod(gMeterUtilRef, "getJobConfiguration", new Object[0]);
          String serverTarget = (String)ReflectUtil.getProperty(jobConfiguration, "ServerTarget");
          _soapLocalEndpoint = new LocalEndPoint(serverTarget+"/soap");
        } else {
          _soapLocalEndpoint = new LocalEndPoint(LocalEndPoint.LOCAL);
        }
        // An existing loader is re-pointed and flagged for a reload check rather than replaced,
        // keeping its type cache until a change is found.
        if ( _localLoader != null ) {
          _localLoader.setMaybeReloadWSDL(_soapLocalEndpoint);
        } else {
          _localLoader = new SOAPLoader( _soapLocalEndpoint );
        }
        _typeSystemNeedsRefresh = false;
      } finally {
        _initializing = false;
      }
    }
  }

  public IType getType(String fullyQualifiedName)
  {
    // Only names under soap.local. are served; everything else returns null.
    if (fullyQualifiedName.startsWith("soap.local.")) {
      maybeInit();
      if (_localLoader != null) {
        if (_localLoader._loadingWSDL) {
          Thread.dumpStack();
        }
        return _localLoader.getOrCreateType(this, fullyQualifiedName);
      }
    }
    return null;
  }

  public Set<String> getAllNamespaces()
  {
    return _namespaces;
  }

  @Override
  public Set<? extends CharSequence> getAllTypeNames() {
    // The static field starts as an empty set, so names are computed only after reloadWSDL has
    // nulled it; if the loader is absent or its WSDL not yet checked, an empty set is cached until
    // the next reload.
    if (_allTypeNames == null) {
      if (_localLoader != null && !_localLoader._wsdlNeedsReloadCheck) {
        _allTypeNames = _localLoader.getAllTypeNames();
      } else {
        _allTypeNames = new CaseInsensitiveSet<CharSequence>();
      }
    }
    return _allTypeNames;
  }

  public List<String> getHandledPrefixes()
  {
    return Collections.emptyList();
  }

  @Override
  public SOAPLoader getSOAPLoader(String typeName) {
    if (typeName.startsWith("soap.local.")) {
      return _localLoader;
    }
    return null;
  }

  private static Set<? extends CharSequence> _allTypeNames = new CaseInsensitiveSet<CharSequence>();

  public void reloadWSDL()
  {
    // Nulling _localLoader makes maybeInit build a fresh SOAPLoader, whose maybeLoadWSDL then
    // checks the WSDL before the final refresh.
    TypeSystem.lock();
    try {
      _typeSystemNeedsRefresh = true;
      _soapLocalEndpoint = null;
      _localLoader = null;
      _allTypeNames = null;
      // After the first load, the type system is refreshed both before the rebuild and once the
      // new WSDL is loaded.
      if (!_firstLoad) {
        TypeSystem.refresh(true);
      }
      maybeInit();
      _localLoader.maybeLoadWSDL();
      if (_firstLoad) {
        TypeSystem.clearErrorTypes();
      } else {
        TypeSystem.refresh(true);
      }
      _firstLoad = false;
    } finally {
      TypeSystem.unlock();
    }
  }
}
