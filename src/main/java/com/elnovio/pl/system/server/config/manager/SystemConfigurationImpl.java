/*
 * Loads a main configuration file and its override files once into shared parsed data, then builds
 * two lazily computed parameter maps from it: one for built-in keys (plus registered extension
 * keys) and one for all other keys, split by a name test. Reads, writes and removals are routed to
 * the right map by the same test, and writes run registered pre-callbacks (which can veto) and
 * post-callbacks. Problems found while building the maps accumulate in one error collector, which
 * validation logs and turns into a startup failure. start() and stop() drop all cached state so
 * the next access reloads from disk.
 */
package com.elnovio.pl.system.server.config.manager;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elnovio.logging.LoggingSystemProvider;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.Extendable;
import com.elnovio.pl.system.dependency.ExtensionDelegate;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.Config;
import com.elnovio.pl.system.server.config.ConfigParser;
import com.elnovio.pl.system.server.config.Mimetypemapping;
import com.elnovio.pl.system.server.config.Param;
import com.elnovio.pl.system.server.config.Registry;
import com.elnovio.pl.system.server.config.Tablegroup;
import com.elnovio.pl.system.server.config.VelocityParam;

import gw.api.system.PLConfigParameters;
import gw.api.system.ParameterKey;
import gw.api.util.ArrayUtil;
import gw.pl.logging.LoggerCategory;
import gw.util.CiHashMap;
import gw.util.concurrent.LockingLazyVar;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SystemConfigurationImpl implements SystemConfigurationInternal, Serializable, Extendable<ParameterKeyProvider> {
  /**
   * Process-wide instance published to ServerDependencies by initialize(); reset() nulls it so the
   * next initialize() builds a fresh one.
   */
  private static volatile SystemConfigurationImpl _instance;
  private final Lock _lock;
  /**
   * Parsed contents of the main and override files, built on first get() under _lock and discarded
   * by clear().
   */
  private final LockingLazyVar<Data> _data;
  /**
   * Built-in map, built from the same parsed parameter lists; it is also cleared whenever an
   * extension is registered or unregistered, so new keys appear on next access.
   */
  private final LockingLazyVar<ParameterMap> _builtinParamMap;
  private final LockingLazyVar<ParameterMap> _paramMap;
  private final ParameterKeyFinder _builtinParamDefFinder;
  private final ParameterKeyFinder _paramDefFinder;
  /**
   * Both callback maps are guarded by _lock; readers copy the list under the lock before invoking
   * any callback.
   */
  private final CallbackMap _preCallbacks;
  private final CallbackMap _postCallbacks;
  /**
   * Shared by both map builds and kept until clear(), so errors from both builds are reported
   * together.
   */
  private final ConfigurationErrors _errors;
  private boolean _logErrors;
  /**
   * Cached file locations; null means "resolve from the resource keys on next use", which is what
   * clear() restores.
   */
  private volatile File _mainFile;
  private volatile File _overrideFiles[];
  private final ExtensionDelegate<ParameterKeyProvider> _extensionDelegate =
    new ExtensionDelegate<ParameterKeyProvider>(ParameterKeyProvider.class);

  /**
   * Reuses an existing instance, so repeated calls publish the same object until reset() is
   * called.
   */
  public static void initialize() {
    if (_instance == null) {
      _instance = new SystemConfigurationImpl();
    }
    ServerDependencies.setSystemConfiguration(_instance);
  }

  @Override
  public void setLogErrors(boolean logErrors) {
    _logErrors = logErrors;
  }

  public static void reset() {
    _instance = null;
  }

  public SystemConfigurationImpl() {
    _builtinParamDefFinder = new ExtendableParameterKeyFinder(new BuiltinParameterKeyFinderImpl());
    _paramDefFinder = new ParameterKeyFinderImpl();
    _preCallbacks = new CallbackMap();
    _postCallbacks = new CallbackMap();
    _errors = new ConfigurationErrors();

    _lock = new ReentrantLock();
    _data = new LockingLazyVar<Data>(_lock) {
      @Override
      protected Data init() {
        try {
          return new Data(getMainFile(), getOverrideFiles());
        } catch (IOException e) {
          // init() cannot throw checked exceptions, so a read or parse failure of any config file
          // surfaces as a RuntimeException from the first _data.get().
          throw new RuntimeException(e);
        }
      }
    };

    _builtinParamMap = new LockingLazyVar<ParameterMap>() {
      @Override
      protected ParameterMap init() {
        ParameterMap parameterMap = initParameterMap(_builtinParamDefFinder, true);
        // The shard id is read immediately after the built-in map is complete and pushed into the
        // logging context; filterShardId turns "unsharded" into an empty string.
        String shardId = parameterMap.getParamValue(PLConfigParameters.ShardId.getName()).getValue().toString();
        LoggingSystemProvider.get().setGlobalContextField("shardId", filterShardId(shardId));
        return parameterMap;
      }
    };

    _paramMap = new LockingLazyVar<ParameterMap>() {
      @Override
      protected ParameterMap init() {
        return initParameterMap(_paramDefFinder, false);
      }
    };

    setLogErrors(false);
  }

  private ParameterMap initParameterMap(ParameterKeyFinder parameterKeyFinder,
      final boolean isBuiltin) {
    ParameterMap paramMap = new ParameterMap(parameterKeyFinder);
    // Both maps are fed every parameter from every file, so each map reports an undefined name
    // only when the name belongs to its own side of isBuiltinParameter; otherwise each built-in
    // name would also be reported by the other map, and the reverse.
    ParamErrorHandler errors = new ParamErrorHandlerWrapper(_errors) {
      @Override
      public void addUndefinedParameter(String paramName) {
        if (isBuiltin ?
            isBuiltinParameter(paramName)
            : !isBuiltinParameter(paramName)) {
          super.addUndefinedParameter(paramName);
        }
      }
    };
    // File lists are added in load order (main file, then overrides) before defaults, so
    // addDefaultConfigParams runs after every explicit value has been seen.
    for (List<Param> params : _data.get().getParamLists()) {
      paramMap.addConfigParams(params, errors);
    }
    paramMap.addDefaultConfigParams(parameterKeyFinder.getParamDefs(), errors);
    if (isBuiltin) {
      // Only built-in keys are checked for being required.
      paramMap.checkRequiredConfigParams(parameterKeyFinder.getParamNames(), _errors);
    }
    return paramMap;
  }

  private File[] getOverrideFiles() {
    File[] overrideFiles = _overrideFiles;
    if (overrideFiles == null) {
      // The resource key's file list is reversed and then loaded in that reversed order by Data.
      overrideFiles = ArrayUtil.reverse(PLConfigResourceKeys.CONFIG_OVERRIDE_XML.getFiles());
      _overrideFiles = overrideFiles;
    }
    return overrideFiles;
  }

  private File getMainFile() {
    File mainFile = _mainFile;
    if (mainFile == null) {
      mainFile = PLConfigResourceKeys.CONFIG_XML.getFile();
      _mainFile = mainFile;
    }
    return mainFile;
  }

  /**
   * Throws only when validateAndLogErrors reports fatal errors; warnings alone never stop startup.
   */
  private void validate() {
    if (!validateAndLogErrors()) {
      throw new RuntimeException("Fatal configuration errors:  see log messages for details");
    }
  }

  public ConfigurationErrors getErrors() {
    return _errors;
  }

  /**
   * Unknown, illegal-local and system-overridden parameters are always logged at warn or info
   * level but never fail validation; the error-level details are logged, and false returned, only
   * when the collector reports fatal errors.
   */
  public boolean validateAndLogErrors() {
    for (int i = 0; i < _errors.undefinedParams.size(); i++) {
      PLLoggerCategory.SERVER_RUNLEVEL.warn("Unknown parameter specified (will be ignored): " + _errors.undefinedParams.get(i));
    }
    for (int i = 0; i < _errors.illegalLocalParams.size(); i++) {
      PLLoggerCategory.SERVER_RUNLEVEL.warn("Illegal parameter specified in a local config file (will be ignored): "
                                            + _errors.illegalLocalParams.get(i));
    }
    for (int i = 0; i < _errors.systemOverriddenParams.size(); i++) {
      String systemOverriddenParam = _errors.systemOverriddenParams.get(i);
      PLLoggerCategory.SERVER_RUNLEVEL.info("System property gw.config." + systemOverriddenParam + " overrides parameter: " + systemOverriddenParam + ".");
    }
    if (_errors.hasFatalErrors()) {
      for (int i = 0; i < _errors.badParamValues.size(); i++) {
        PLLoggerCategory.SERVER_RUNLEVEL.error(_errors.badParamValues.get(i));
      }
      for (int i = 0; i < _errors.missingRequiredParams.size(); i++) {
        PLLoggerCategory.SERVER_RUNLEVEL.error("Required parameter " + _errors.missingRequiredParams.get(i) + " was not specified");
      }
      if (_errors.dbPasswordFileException != null) {
        PLLoggerCategory.SERVER_RUNLEVEL.error("Exception during db password file parse:", _errors.dbPasswordFileException);
      }
      for (int i = 0; i < _errors.dbauthPluginErrors.size(); i++) {
        PLLoggerCategory.SERVER_RUNLEVEL.error(_errors.dbauthPluginErrors.get(i));
      }
      if (_errors.dbAuthPluginException != null) {
        PLLoggerCategory.SERVER_RUNLEVEL.error("Exception during db auth plugin instantiation: ", _errors.dbAuthPluginException);
      }
      for (int i = 0; i < _errors.duplicateParams.size(); i++) {
        PLLoggerCategory.SERVER_RUNLEVEL.error("Duplicate parameter value(s) defined for parameter:  " + _errors.duplicateParams.get(i) + ".");
      }
      return false;
    }
    return true;
  }

  private boolean isBuiltinParameter(String paramKey) {
    // A name is built-in unless it contains the KeyGeneratorRangeSize key name at a position after
    // the start: a name without it gives -1 and the key name itself gives 0, both built-in, while
    // a name with it starting at index 3 gives 3 and goes to the non-built-in map.
    return paramKey.indexOf(PLConfigParameters.KeyGeneratorRangeSize.getName()) <= 0;
  }

  public String getFilteredShardId() {
    return filterShardId(PLConfigParameters.ShardId.getValue());
  }

  private String filterShardId(String shardId) {
    return "unsharded".equals(shardId) ? "" : shardId;
  }

  public <T> T getParameterValue(ParameterKey<T> key) {
    String keyName = key.getName();
    // Forces the chosen map to build on first use; a name that has neither a configured nor a
    // default value yields null.
    ParamValue paramValue = isBuiltinParameter(keyName) ?
                            _builtinParamMap.get().getParamValue(keyName)
                            : _paramMap.get().getParamValue(keyName);
    //noinspection unchecked
    return paramValue != null ? (T) paramValue.getValue() : null;
  }

  public void setParameterValue(ParameterKey key, Object value)
      throws IllegalArgumentException {
    setParameter(key, value, true);
  }

  public void removeParameterValue(ParameterKey key) {
    String keyName = key.getName();
    if (isBuiltinParameter(keyName)) {
      _builtinParamMap.get().removeParam(keyName);
    } else {
      _paramMap.get().removeParam(keyName);
    }
  }

  public Collection<ParameterKey> getParameterDefinitions() {
    return getParameterDefinitionsImpl(true);
  }

  public Collection<ParameterKey> getUnfilteredParameterDefinitions() {
    return getParameterDefinitionsImpl(false);
  }

  /**
   * Touches both maps, so this also forces both to build; built-in keys come first in the returned
   * immutable list.
   */
  private Collection<ParameterKey> getParameterDefinitionsImpl(boolean filterHiddenKeys) {
    Iterable<ParameterKey> builtinParams = maybeFilterHiddenKeys(
        _builtinParamDefFinder.getParamDefs(), _builtinParamMap.get(), filterHiddenKeys);
    Iterable<ParameterKey> params = maybeFilterHiddenKeys(
        _paramDefFinder.getParamDefs(), _paramMap.get(), filterHiddenKeys);
    return ImmutableList.<ParameterKey> builder().addAll(builtinParams).addAll(params).build();
  }

  private Iterable<ParameterKey> maybeFilterHiddenKeys(Collection<ParameterKey> paramKeys,
      final ParameterMap paramMap, boolean applyFilter) {
    // The filter is lazy and is evaluated when the ImmutableList builder copies the keys, so
    // hidden flags are read at that moment.
    return applyFilter ?
        Iterables.filter(paramKeys, key -> !paramMap.isHidden(key.getName())) : paramKeys;
  }

  public ParameterKey getParameterByName(String name) {
    if (isBuiltinParameter(name)) {
      return _builtinParamDefFinder.getParamDef(name);
    }
    return _paramDefFinder.getParamDef(name);
  }

  public Mimetypemapping getMimeTypeMapping() {
    return _data.get().getMimeTypeMapping();
  }

  public List<Tablegroup> getTablegroups() {
    return _data.get().getTablegroups();
  }

  public void addTablegroup(Tablegroup tablegroup) {
    _data.get().addTableGroup(tablegroup);
  }

  public VelocityParam[] getVelocityParam() {
    return _data.get().getVelocityParam();
  }


  /**
   * Registration and removal hold _lock only while editing the map, never while callbacks run.
   */
  public void registerPreCallback(ParameterKey key, PreParameterSetCallback callback) {
    _lock.lock();
    try {
      _preCallbacks.addCallback(key.getName(), callback);
    } finally {
      _lock.unlock();
    }
  }

  public void registerPostCallback(ParameterKey key, PostParameterSetCallback callback) {
    _lock.lock();
    try {
      _postCallbacks.addCallback(key.getName(), callback);
    } finally {
      _lock.unlock();
    }
  }

  public void unregisterPreCallback(ParameterKey key, PreParameterSetCallback callback) {
    _lock.lock();
    try {
      _preCallbacks.removeCallback(key.getName(), callback);
    } finally {
      _lock.unlock();
    }
  }

  public void unregisterPostCallback(ParameterKey key, PostParameterSetCallback callback) {
    _lock.lock();
    try {
      _postCallbacks.removeCallback(key.getName(), callback);
    } finally {
      _lock.unlock();
    }
  }

  public void setParameterNoDynamicCheck(ParameterKey key, Object value) {
    setParameter(key, value, false);
  }

  private void setParameter(ParameterKey key, Object value, boolean checkIsModifiable)
      throws IllegalArgumentException {
    String name = key.getName();
    ParameterMap parameterMap = isBuiltinParameter(name) ? _builtinParamMap.get() : _paramMap.get();
    // checkIsModifiable is true for setParameterValue and false for setParameterNoDynamicCheck;
    // the map decides whether before() can veto the change and when after() fires.
    parameterMap.changeParam(name, value, checkIsModifiable, new ParamChangeCallback() {
      public boolean before(String name, Object oldValue, Object newValue) {
        return callPreCallbacks(name, oldValue, newValue);
      }

      public void after(String name, Object oldValue, Object newValue) {
        callPostCallbacks(name, oldValue, newValue);
      }
    });
  }

  private boolean callPreCallbacks(String name, Object oldValue, Object newValue) {
    List callbacks;
    _lock.lock();
    try {
      // Copying under the lock lets callbacks run without holding it, so a callback can register
      // or unregister callbacks without modifying the list being iterated.
      callbacks = new ArrayList(_preCallbacks.getCallbacks(name));
    } finally {
      _lock.unlock();
    }
    for (Object o : callbacks) {
      PreParameterSetCallback callback = (PreParameterSetCallback) o;
      // The first callback that returns false stops the rest from running and vetoes the change;
      // with no callbacks the result is true.
      if (!callback.parameterSet(name, oldValue, newValue)) {
        return false;
      }
    }
    return true;
  }

  private void callPostCallbacks(String name, Object oldValue, Object newValue) {
    List callbacks;
    _lock.lock();
    try {
      callbacks = new ArrayList(_postCallbacks.getCallbacks(name));
    } finally {
      _lock.unlock();
    }

    for (Object o : callbacks) {
      PostParameterSetCallback callback = (PostParameterSetCallback) o;
      callback.parameterSet(name, oldValue, newValue);
    }
  }

  public static Mimetypemapping getMimetypemapping(Config config) {
    return config.getMimetypemapping();
  }

  public static Registry getRegistry(Config config) {
    return config.getRegistry();
  }

  public static List<Param> getParams(Config config) {
    return config.getParams();
  }

  /**
   * Drops everything, including registered callbacks and resolved file locations, then rebuilds
   * both maps from the default resource files.
   */
  public void start() throws Exception {
    clear();
    init();
  }

  public void stop() throws Exception {
    clear();
  }

  /**
   * Unlike start(), no clear() runs first, so these files are read only if _data has not already
   * been built since the last clear().
   */
  public void start(File mainFile, File... overrideFiles) throws Exception {
    _mainFile = mainFile;
    _overrideFiles = overrideFiles;
    init();
  }

  /**
   * Building the built-in map first also loads _data and sets the shard logging field; validation
   * runs only when setLogErrors(true) was called, since the constructor sets it to false.
   */
  private void init() {
    _builtinParamMap.get(); // initialize
    _paramMap.get(); // initialize
    if (_logErrors) {
      validate();
    }
  }

  /**
   * Runs under _lock so a lazy build of _data cannot interleave with the reset.
   */
  private void clear() {
    _lock.lock();
    try {
      _data.clear();
      _builtinParamMap.clear();
      _paramMap.clear();
      _builtinParamDefFinder.clear();
      _paramDefFinder.clear();
      _preCallbacks.clear();
      _postCallbacks.clear();
      _errors.clear();
      _mainFile = null;
      _overrideFiles = null;
    } finally {
      _lock.unlock();
    }
  }

  /**
   * Clearing the finder and built-in map makes the next access rebuild both with the extension's
   * keys, and re-apply configured values to them.
   */
  public void registerExtension(ParameterKeyProvider extension) {
    _extensionDelegate.registerExtension(extension);
    _builtinParamDefFinder.clear();
    _builtinParamMap.clear();
  }

  public void unregisterExtension(ParameterKeyProvider extension) {
    _extensionDelegate.unregisterExtension(extension);
    _builtinParamDefFinder.clear();
    _builtinParamMap.clear();
  }

  /**
   * Each copied provider goes through registerExtension, so built-in caches are cleared once per
   * provider.
   */
  protected final void registerExtensionDelegates(SystemConfigurationImpl other) {
    for (ParameterKeyProvider provider : other._extensionDelegate) {
      registerExtension(provider);
    }
  }


  private class ExtendableParameterKeyFinder
      extends AbstractParameterKeyFinderImpl {

    private final ParameterKeyProvider _baseProvider;

    ExtendableParameterKeyFinder(ParameterKeyProvider baseProvider) {
      _baseProvider = baseProvider;
    }

    @Override
    protected Map<String, ParameterKey> initParamDefsByName() {
      // The base provider's keys come first, then each extension's in registration order;
      // Maps.uniqueIndex throws IllegalArgumentException if two keys share a name.
      return Maps.uniqueIndex(
          Iterables.concat(Lists.asList(
              _baseProvider, Iterators.toArray(_extensionDelegate.iterator(), ParameterKeyProvider.class))),
          ParameterKey::getName);
    }
  }

  /**
   * Forwards every call unchanged to the shared collector, so a subclass can override just one
   * method, as initParameterMap does.
   */
  private static class ParamErrorHandlerWrapper implements ParamErrorHandler {
    private final ParamErrorHandler _handler;

    private ParamErrorHandlerWrapper(ParamErrorHandler handler) {
      _handler = handler;
    }

    public void addIllegalLocalParameter(String paramName) {
      _handler.addIllegalLocalParameter(paramName);
    }

    public void addUndefinedParameter(String paramName) {
      _handler.addUndefinedParameter(paramName);
    }

    public void addBadParameterValue(String paramName) {
      _handler.addBadParameterValue(paramName);
    }

    public void addDuplicateParameter(String paramName) {
      _handler.addDuplicateParameter(paramName);
    }

    public void addMissingRequiredParameter(String paramName) {
      _handler.addMissingRequiredParameter(paramName);
    }

    public void addSystemOverriddenParameter(String paramName) {
      _handler.addSystemOverriddenParameter(paramName);
    }

    public void addBadParameterDefinition(String paramName) {
      _handler.addBadParameterDefinition(paramName);
    }
  }

  private static class CallbackMap implements Serializable {
    private CiHashMap<String, List<Object>> _callbackMap = new CiHashMap<String, List<Object>>();

    public CallbackMap() {
    }

    /**
     * A callback already in the list, compared by equals, is not added a second time.
     */
    public void addCallback(String name, Object callback) {
      List<Object> callbackList = _callbackMap.get(name);
      if (callbackList == null) {
        _callbackMap.put(name, Lists.newArrayList(callback));
      } else {
        if (!callbackList.contains(callback)) {
          callbackList.add(callback);
        }
      }
    }

    /**
     * Returns the live list, which is why callers copy it under the lock before iterating.
     */
    public List getCallbacks(String name) {
      List<Object> list = _callbackMap.get(name);
      if (list == null) {
        return Collections.EMPTY_LIST;
      }
      return list;
    }

    /**
     * An unknown name or callback is ignored; an emptied list stays in the map.
     */
    public void removeCallback(String name, Object callback) {
      List<Object> callbackList = _callbackMap.get(name);
      if (callbackList != null) {
        callbackList.remove(callback);
      }
    }

    public void clear() {
      _callbackMap.clear();
    }
  }

  /**
   * Everything read from the config files: one parameter list per file, velocity params keyed by
   * name, the mime type mapping and the accumulated table groups.
   */
  private static class Data {
    private final HashMap<String, VelocityParam> _velocityParamMap = new HashMap<String, VelocityParam>();
    private final ArrayList<List<Param>> _paramLists = new ArrayList<List<Param>>();
    private Mimetypemapping _mimetypemapping;
    private List<Tablegroup> _tablegroups = new ArrayList<Tablegroup>();

    Data(File mainFile, File[] overrideFiles) throws IOException {
      loadConfigFiles(mainFile, overrideFiles);
    }

    Mimetypemapping getMimeTypeMapping() {
      return _mimetypemapping;
    }

    public List<Tablegroup> getTablegroups() {
      return _tablegroups;
    }

    public void addTableGroup(Tablegroup tablegroup) {
      _tablegroups.add(tablegroup);
    }

    VelocityParam[] getVelocityParam() {
      // Returns a new array each call; its order follows HashMap iteration, not file order.
      return _velocityParamMap.values().toArray(new VelocityParam[_velocityParamMap.size()]);
    }

    List<List<Param>> getParamLists() {
      return _paramLists;
    }

    private void populateVelocityParamMap(Config config) {
      List<VelocityParam> velocityParams = config.getVelocityParams();
      for (VelocityParam param : velocityParams) {
        _velocityParamMap.put(param.getName(), param);
      }
    }

    /**
     * Each parsed file contributes its whole parameter list as a separate entry, so later files do
     * not replace earlier lists here.
     */
    private void loadConfigFile(File configFile) throws IOException {
      LoggerCategory.CONFIG.info("Reading config file: " + configFile.getCanonicalPath());
      Config config = ConfigParser.parse(configFile);
      _paramLists.add(SystemConfigurationImpl.getParams(config));

      populateVelocityParamMap(config);

      final Mimetypemapping mimetypemapping = SystemConfigurationImpl.getMimetypemapping(config);
      // A file without a mapping leaves the previous one in place, so the last file in load order
      // that has one wins.
      if (mimetypemapping != null) {
        _mimetypemapping = mimetypemapping;
      }

      // Table groups from every file are appended, after ConfigFilter.filterEnvSpecific filters
      // them keyed by name.
      _tablegroups.addAll(ConfigFilter.filterEnvSpecific(config.getTablegroups(),
          Tablegroup::getName));
    }

    private void loadConfigOverrideFile(File overrideFile) throws IOException {
      // A null or missing override file is skipped quietly; the main file gets no such check, so a
      // missing main file fails in the parser.
      if (overrideFile != null && overrideFile.exists()) {
        loadConfigFile(overrideFile);
      }
    }

    /**
     * The main file is always read first, then each override in array order, which decides which
     * velocity param and mime mapping survive.
     */
    private void loadConfigFiles(File configFile, File[] overrideFiles) throws IOException {
      loadConfigFile(configFile);
      for (File overrideFile : overrideFiles) {
        loadConfigOverrideFile(overrideFile);
      }
    }
  }

}
