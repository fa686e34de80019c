/*
 * Global Gosu type loader for names under "soap." other than "soap.local.", holding one SOAPLoader
 * per configured web service endpoint. Endpoints come from XML files, either in a source directory
 * given to the map constructor or in the SOAP registry config directory. maybeInit lazily rebuilds
 * the map from endpoint name to loader after a refresh, reusing existing loaders by name. getType
 * picks the loader whose package base prefixes the name, loads its WSDL when needed and asks it
 * for the type.
 */
package com.elnovio.pl.system.webservices.typeloader;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.modules.key.VDirKey;
import com.elnovio.pl.config.PLConfigResourceKeys;

import gw.lang.cli.CommandLineAccess;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeLoaderBase;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.module.IExecutionEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SOAPTypeLoader extends TypeLoaderBase implements ISOAPLoaderFinder {
  static final String SOAP_PREFIX = "soap";

  /**
   * Set by initMe and by the map constructor; getInstance returns null until one of them has run.
   */
  private static SOAPTypeLoader INSTANCE;

  public static void initMe() {
    INSTANCE = new SOAPTypeLoader();
    TypeSystem.pushGlobalTypeLoader(INSTANCE);
  }

  public static SOAPTypeLoader getInstance() {
    return INSTANCE;
  }

  /**
   * Starts true so the first getType or getAllTypeNames call builds the map of loaders.
   */
  private boolean _typeSystemNeedsRefresh = true;
  /**
   * The synchronized lock is reentrant, so a nested call on the building thread sees this flag and
   * returns without starting a second rebuild.
   */
  private boolean _initializing = false;
  private File _configRoot = null;
  private List<IEndPoint> _endpoints;

  /**
   * Contains initialized type loaders, keyed by endpoint name.
   */
  private Map<String, SOAPLoader> _typeLoaders = new HashMap<String, SOAPLoader>();

  public SOAPTypeLoader(IExecutionEnvironment env, Map args) {
    this();
    // A missing "src" entry fails at once. The path is tried as given and then relative to the
    // parent directory of the running program, and the constructor fails if neither exists.
    Object arg = args.get("src");
    if (arg == null) {
     throw new IllegalArgumentException("You must specify a source directory for the soap type loader with a \"src\" attribute.");
    }
    String sourceRoot = "" + arg;
    File file = new File(sourceRoot);
    if (!file.exists()) {
      File parentFile = CommandLineAccess.getCurrentProgram().getParentFile();
      file = new File(parentFile, sourceRoot);
    }
    if (!file.exists()) {
      throw new IllegalArgumentException("Unable to resolve the path \"" + sourceRoot + "\".  Tried " + new File(sourceRoot).getPath() + " and " + file.getPath());
    }
    _configRoot = file;
    INSTANCE = this;
    getAllEndPoints();
  }

  public SOAPTypeLoader() {
  }

  /**
   * Swaps in a fresh map and moves over loaders whose endpoint still exists. Loaders left in the
   * old map, whose endpoints are gone, are dropped. The refresh flag is cleared only after a full
   * pass, while finally always resets _initializing, so a failed build is retried on the next
   * call.
   */
  private synchronized void maybeInit() {
    if (_typeSystemNeedsRefresh && !_initializing) {
      _initializing = true; // build is in progress

      // Clearing the cached endpoints makes getEndpoints read the registry again.
      _endpoints = null;

      try{
        Map<String,SOAPLoader> typeLoaders = _typeLoaders;
        _typeLoaders = new HashMap<String, SOAPLoader>();

        List<IEndPoint> endpointList = getEndpoints();
        for (IEndPoint endPoint : endpointList) {
          final SOAPLoader soapLoader = getOrRefreshLoader(typeLoaders, endPoint);
          _typeLoaders.put(endPoint.getName(), soapLoader);
        }
        _namespaces = null;

        _typeSystemNeedsRefresh = false; // no rebuild in progress
      } finally { // Just in case an Error is thrown.
        _initializing = false;
      }
    }
  }

  /**
   * Caches a copy of the registry's endpoints until maybeInit or refresh clears it.
   */
  List<IEndPoint> getEndpoints() {
    if(_endpoints == null) {
      _endpoints = new ArrayList<IEndPoint>(SoapRegistry.getAllEndPoints());
    }
    return _endpoints;
  }

  private SOAPLoader getOrRefreshLoader(Map<String, SOAPLoader> typeLoaders, IEndPoint endPoint) {
    // Removing the loader from the old map is what marks it as still in use; a reused loader is
    // handed the current endpoint definition so it can decide whether to reload its WSDL.
    SOAPLoader soapLoader = typeLoaders.remove(endPoint.getName());
    if (soapLoader != null) {
      soapLoader.setMaybeReloadWSDL(endPoint);
    } else {
      soapLoader = new SOAPLoader(endPoint);
    }
    return soapLoader;
  }

  public IType getType(String fullyQualifiedName) {
    // For example, "soap.crm.api.X" is handled, while "soap.local.X" or a name outside "soap."
    // returns null.
    if (fullyQualifiedName.startsWith(SOAP_PREFIX + ".") && !fullyQualifiedName.startsWith(SOAP_PREFIX + ".local.")) {
      maybeInit();

      SOAPLoader soapLoader = getLoader(fullyQualifiedName);
      if (soapLoader != null){
        // Prints a stack trace when this lookup happens while the loader is still loading its
        // WSDL, then carries on with the lookup.
        if( soapLoader._loadingWSDL ) { Thread.dumpStack(); }

        soapLoader.maybeLoadWSDL();
        return soapLoader.getOrCreateType(this, fullyQualifiedName);
      }
    }
    return null;
  }

  /**
   * Each endpoint adds "soap", "soap.<name>" and its api, enums, fault and entity subpackages. For
   * example, an endpoint named crm adds "soap.crm.api". The set is cached until maybeInit or
   * refresh clears it.
   */
  public Set<String> getAllNamespaces() {
    if (_namespaces == null) {
      List<IEndPoint> endpointList = getEndpoints();
      Set<String> namespaces = new HashSet<String>();
      for (IEndPoint iEndPoint : endpointList) {
        addNamespacesForLoader(namespaces, iEndPoint.getName());
      }
      _namespaces = namespaces;
    }
    return _namespaces;
  }

  private void addNamespacesForLoader(Set<String> namespaces, String loaderName) {
    namespaces.add(SOAP_PREFIX);
    namespaces.add(SOAP_PREFIX + "." + loaderName);
    namespaces.add(SOAP_PREFIX + "." + loaderName + "." + "api");
    namespaces.add(SOAP_PREFIX + "." + loaderName + "." + "enums");
    namespaces.add(SOAP_PREFIX + "." + loaderName + "." + "fault");
    namespaces.add(SOAP_PREFIX + "." + loaderName + "." + "entity");
  }

  @Override
  public Set<? extends CharSequence> getAllTypeNames() {
    maybeInit();
    Set<CharSequence> typeNames = new HashSet<CharSequence>();
    for (SOAPLoader soapLoader : _typeLoaders.values()) {
      typeNames.addAll(soapLoader.getAllTypeNames());
    }
    return typeNames;
  }

  @Override
  public void refresh(boolean clearCachedTypes) {
    super.refresh( clearCachedTypes );
    _typeSystemNeedsRefresh = true;
    _endpoints = null;
    _namespaces = null;
    if(clearCachedTypes) {
      _typeLoaders = new HashMap<String, SOAPLoader>();
    }
  }

  public void refreshAll() {
    refresh(true);
  }

  public List<String> getHandledPrefixes() {
    return Collections.emptyList();
  }

  @Override
  public SOAPLoader getSOAPLoader(String typeName) {
    return getLoader(typeName);
  }

  /**
   * With a source directory, the first file whose name matches case-insensitively is returned and
   * moduleName is ignored. Otherwise the module's registry directory is used, falling back to the
   * shared one when the file is missing and the module is copy-on-edit.
   */
  public File getConfigFile(String fileName, String moduleName) {
    if (_configRoot != null) {
      File[] files = _configRoot.listFiles();
      for (File file : files) {
        if(file.getName().equalsIgnoreCase(fileName)) {
            return file;
        }
      }
      return null;
    }
    final VDirKey dirKey = PLConfigResourceKeys.SOAP_REGISTRY_DIR;
    if( moduleName == null ) {
      return dirKey.getDir().getFile(fileName);
    } else {
      File file = new File(dirKey.getDir().getDirForModule(moduleName), fileName);
      if (!file.exists() && ConfigFileAccess.INSTANCE.get().isModuleCopyOnEdit(moduleName)) {
        file = dirKey.getDir().getFile(fileName);
      }
      return file;
    }
  }

  public List<IEndPoint> getAllEndPoints() {
    WebServiceXMLFileBlock webServiceXMLFileBlock = new WebServiceXMLFileBlock();

    if (_configRoot != null) {
      for (File file : _configRoot.listFiles()) {
        webServiceXMLFileBlock.run(file);
      }
    } else {
      PLConfigResourceKeys.SOAP_REGISTRY_DIR.getDir().eachFile(webServiceXMLFileBlock);
    }
    return webServiceXMLFileBlock.getEndPoints();
  }

  private SOAPLoader getLoader(String typeName) {
    // Returns the first loader, in HashMap order, whose package base is followed by "." and at
    // least one more character. For example, base "soap.crm" matches "soap.crm.api.X" but not
    // "soap.crmx.Y" or "soap.crm.".
    for (SOAPLoader soapLoader : _typeLoaders.values()) {
      String packageNameBase = soapLoader.getPackageNameBase();
      if( typeName.startsWith( packageNameBase ) && typeName.length() > packageNameBase.length() + 1 && typeName.charAt(packageNameBase.length()) == '.' ) {
        return soapLoader;
      }
    }
    return null;
  }
}
