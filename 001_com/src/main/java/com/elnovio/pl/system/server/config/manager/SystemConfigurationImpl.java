/*
 * Loads the server configuration from a main XML file and any override files, then serves
 * parameter values, the chosen database, the session timeout, the MIME mapping and the Velocity
 * parameters. Two lazy values hold the state: Data parses the files under _lock, and the
 * ParameterMap is built from Data's parameter lists plus defaults, with problems gathered in
 * _errors. Setting a parameter goes through ParameterMap.changeParam with an adapter that runs the
 * pre callbacks registered for that name and then the post callbacks. start() clears all state and
 * rebuilds it, and stop() only clears; the static init methods keep one shared instance and
 * register it with ServerDependencies.
 */
package com.elnovio.pl.system.server.config.manager;

import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.config.Config;
import com.elnovio.pl.system.server.config.ConfigParser;
import com.elnovio.pl.system.server.config.Database;
import com.elnovio.pl.system.server.config.Mimetypemapping;
import com.elnovio.pl.system.server.config.Param;
import com.elnovio.pl.system.server.config.Registry;
import com.elnovio.pl.system.server.config.Security;
import com.elnovio.pl.system.server.config.VelocityParam;
import com.elnovio.pl.system.service.GWEnvironment;

import gw.api.system.ParameterKey;
import gw.util.CaseInsensitiveHashMap;
import gw.util.concurrent.LazyVar;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Reads and writes the system configuration.  The configuration file is used to
 * customize the system.
 */
public class SystemConfigurationImpl implements SystemConfiguration, Serializable
{
  /**
   * Created by the first init call only; later init calls reuse it even when their validation flag
   * differs, until reset() sets it back to null.
   */
  private static SystemConfigurationImpl _instance;

  /**
   * Guards the lazy load of _data, every read and write of both callback maps, and clear(); the
   * _paramMap LazyVar is created without this lock.
   */
  private final Lock _lock;

  /**
   * Parsed file contents, built on the first get(); an IOException from parsing comes out wrapped
   * in a RuntimeException.
   */
  private final LazyVar<Data> _data;

  /**
   * The runtime configuration parameter values.
   */

  private final LazyVar<ParameterMap> _paramMap;

  /**
   * The current application environment.
   */
  private final GWEnvironment _gwEnv;

  /**
   * When true, configuration errors are logged.
   */
  private final boolean _logErrors;

  /**
   * Finds the parameter definitions.
   */
  private final ParameterKeyFinderImpl _paramDefFinder;

  /**
   * Callback lists keyed by parameter name in a case-insensitive map, so registering under "Foo"
   * also fires for a change to "foo".
   */
  private final CallbackMap _preCallbacks;
  private final CallbackMap _postCallbacks;

  /**
   * Filled while the parameter map is built and read by validateAndLogErrors, so it holds nothing
   * until _paramMap has been initialised.
   */
  private final ConfigurationErrors _errors;
  /**
   * Volatile so that a file resolved lazily, or one passed to start(File, File[]), is visible to
   * whichever thread later builds _data.
   */
  private volatile File _mainFile;
  private volatile File[] _overrideFiles;

  public static void initWithoutValidation()
  {
    init(false);
  }

  public static void initWithValidation()
  {
    init(true);
  }

  /**
   * Every call registers the instance with ServerDependencies again, even when it already existed.
   */
  private static void init(boolean logErrors)
  {
    if( _instance == null )
      _instance = new SystemConfigurationImpl(InitTab.getInstance().getEnvironment(), logErrors);
    ServerDependencies.setSystemConfiguration(_instance);
  }

  public static void reset() {
    _instance = null;
  }

  public SystemConfigurationImpl(GWEnvironment gwEnv) {
    this(gwEnv, false);
  }

  /**
   * Nothing is read here; both LazyVars wait until first access before parsing files or building
   * parameters.
   */
  public SystemConfigurationImpl(GWEnvironment gwEnv, boolean logErrors)
  {
    _gwEnv = gwEnv;
    _logErrors = logErrors;
    _paramDefFinder = new ParameterKeyFinderImpl();
    _preCallbacks = new CallbackMap();
    _postCallbacks = new CallbackMap();
    _errors = new ConfigurationErrors();
    _lock = new ReentrantLock();
    _data = new LazyVar<Data>(_lock) {
      protected Data init() {
        try {
          return new Data(getMainFile(), getOverrideFiles());
        }
        catch (IOException e) {
          throw new RuntimeException(e);
        }
      }
    };
    // Building this map calls _data.get(), so the first parameter lookup also triggers parsing of
    // the configuration files.
    _paramMap = new LazyVar<ParameterMap>() {
      protected ParameterMap init() {
        return initParameterMap();
      }
    };
  }

  /**
   * File parameter lists are added in load order (main file first, then overrides), defaults come
   * after all of them, and the required check runs last so that it sees the defaults too.
   */
  private ParameterMap initParameterMap() {
    ParameterMap paramMap = new ParameterMap(_gwEnv, _paramDefFinder);
    for (List<Param> params : _data.get().getParamLists()) {
      paramMap.addConfigParams(params, _errors);
    }
    paramMap.addDefaultConfigParams(_paramDefFinder.getParamNames(), _errors);
    paramMap.checkRequiredConfigParams(_paramDefFinder.getParamNames(), _errors);
    return paramMap;
  }

  /**
   * Resolves the list once and caches it; clear() nulls the cache so the next load resolves it
   * again, while an array given to start(File, File[]) is used as it stands.
   */
  private File[] getOverrideFiles() {
    File[] overrideFiles = _overrideFiles;
    if (overrideFiles == null) {
      overrideFiles = PLConfigResourceKeys.CONFIG_OVERRIDE_XML.getFilesInReverseOrder();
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
   * Fails with a RuntimeException if no database was selected from the files, then again if
   * validateAndLogErrors reports fatal errors.
   */
  private void validate()
  {
    if (_data.get().getDatabase() == null)
    {
      throw new RuntimeException( "No appropriate database found in configuration: env = '" + _gwEnv.getEnv() + "'");
    }
    if (!validateAndLogErrors())
    {
      throw new RuntimeException( "Fatal configuration errors:  see log messages for details" ) ;
    }
  }

  /**
   * Picks the one database whose env equals the current env, or else the one with no env; others
   * are ignored. Example with env "dev": [A(no env), B("dev"), C("prod")] gives B, and [A, C]
   * gives A. Two databases without env, or two with "dev", throw; a null list returns null.
   */
  public Database readDatabasesFromConfig(Config config) {
    List<Database> databases = getDatabases(config);
    boolean foundDbMatchingEnv = false;
    boolean foundDbWithNoEnv = false;
    String env = _gwEnv.getEnv();
    Database databaseWithNoEnv = null;
    Database databaseWithMatchingEnv = null;
    if (databases != null) {
      for (Database database : databases) {
        String dbEnv = database.getEnv();
        if (dbEnv == null) {
          if (foundDbWithNoEnv) {
            throw new RuntimeException("Multiple databases found in configuration without defined 'env' attribute");
          } else {
            databaseWithNoEnv = database;
            foundDbWithNoEnv = true;
          }
        } else if (dbEnv.equals(env)) {
          if (foundDbMatchingEnv) {
            throw new RuntimeException("Multiple databases found in configuration with 'env' attribute of '" + env + "'");
          } else {
            databaseWithMatchingEnv = database;
            foundDbMatchingEnv = true;
          }
        }
      }
    }
    Database database;
    if (databaseWithMatchingEnv != null) {
      database = databaseWithMatchingEnv;
    } else {
      database = databaseWithNoEnv;
    }
    return database;
  }
  
  /**
   * Triggers loading if needed and replaces the selection in the loaded Data; a later clear()
   * discards it.
   */
  public void setDatabase(Database database)
  {
    _data.get().setDatabase(database);
  }

  public ConfigurationErrors getErrors() {
    return _errors;
  }

  /**
   * Log any configuration errors.
   *
   * @return false if there are potential fatal errors
   */
  public boolean validateAndLogErrors()
  {
    // Unknown and illegal local parameters are only warned about here; every other category is
    // logged as an error only when hasFatalErrors() is true, and only then is false returned.
    for (int i = 0; i < _errors.undefinedParams.size(); i++)
    {
      PLLoggerCategory.SERVER_RUNLEVEL.warn("Unknown parameter specified (will be ignored): " + _errors.undefinedParams.get(i));
    }
    
    for (int i = 0; i < _errors.illegalLocalParams.size(); i++) {
      PLLoggerCategory.SERVER_RUNLEVEL.warn( "Illegal parameter specified in a local config file (will be ignored): " + _errors.illegalLocalParams.get(i));
    }

    if (_errors.hasFatalErrors())
    {
      for (int i = 0; i < _errors.badParamValues.size(); i++)
      {
        PLLoggerCategory.SERVER_RUNLEVEL.error(_errors.badParamValues.get(i));
      }

      for (int i = 0; i < _errors.missingRequiredParams.size(); i++)
      {
        PLLoggerCategory.SERVER_RUNLEVEL.error("Required parameter " + _errors.missingRequiredParams.get(i) + " was not specified");
      }

      if (_errors.dbPasswordFileException != null)
      {
        PLLoggerCategory.SERVER_RUNLEVEL.error("Exception during db password file parse:", _errors.dbPasswordFileException);
      }
      
      for (int i = 0; i < _errors.dbauthPluginErrors.size(); i++) {
        PLLoggerCategory.SERVER_RUNLEVEL.error(_errors.dbauthPluginErrors.get(i));
      }

      if (_errors.dbAuthPluginException != null) {
        PLLoggerCategory.SERVER_RUNLEVEL.error("Exception during db auth plugin instantiation: ", _errors.dbAuthPluginException);
      }

      for (int i = 0; i < _errors.duplicateParams.size(); i++)
      {
        PLLoggerCategory.SERVER_RUNLEVEL.error("Duplicate parameter value(s) defined for parameter:  " + _errors.duplicateParams.get(i) + ".");
      }

      return false;
    }
    else
    {
      return true;
    }
  }

  /**
   * Looks the value up by the key's name, forcing the map to be built on the first call; the cast
   * to T is unchecked, and null comes back when the map holds no entry for the name.
   */
  public <T> T getParameterValue(ParameterKey<T> key) {
    final ParamValue paramValue = _paramMap.get().getParamValue(key.getName());
    return paramValue != null ? (T) paramValue.getValue() : null;
  }

  /**
   * Passes true so the modifiability check inside changeParam is applied.
   */
  public void setParameterValue(ParameterKey key, Object value) throws IllegalArgumentException {
    setParameter(key, value, true);
  }

  public Collection<ParameterKey> getParameterDefinitions() {
    return _paramDefFinder.getParamDefs();
  }

  public ParameterKey getParameterByName(String name) {
    return _paramDefFinder.getParamDef(name);
  }

  public Database getDatabase() {
    return _data.get().getDatabase();
  }

  public Integer getSessionTimeoutSecs() {
    return _data.get().getSessionTimeoutSecs();
  }

  public Mimetypemapping getMimeTypeMapping() {
    return _data.get().getMimeTypeMapping();
  }

  public VelocityParam[] getVelocityParam() {
    return _data.get().getVelocityParam();
  }

  public void registerPreCallback(ParameterKey key, PreParameterSetCallback callback) {
    _lock.lock();
    try {
      _preCallbacks.addCallback(key.getName(), callback);
    }
    finally {
      _lock.unlock();
    }
  }

  public void registerPostCallback(ParameterKey key, PostParameterSetCallback callback) {
    _lock.lock();
    try {
      _postCallbacks.addCallback(key.getName(), callback);
    }
    finally {
      _lock.unlock();
    }
  }

  public void unregisterPreCallback(ParameterKey key, PreParameterSetCallback callback) {
    _lock.lock();
    try {
      _preCallbacks.removeCallback(key.getName(), callback);
    }
    finally {
      _lock.unlock();
    }
  }

  public void unregisterPostCallback(ParameterKey key, PostParameterSetCallback callback) {
    _lock.lock();
    try {
      _postCallbacks.removeCallback(key.getName(), callback);
    }
    finally {
      _lock.unlock();
    }
  }

  /**
   * Same path as setParameterValue but without the modifiability check; pre and post callbacks
   * still run.
   */
  public void setParameterNoDynamicCheck(ParameterKey key, Object value) {
    setParameter(key, value, false);
  }

  /**
   * The anonymous ParamChangeCallback connects changeParam's before and after hooks to the
   * callback lists registered for this name.
   */
  private void setParameter(ParameterKey key, Object value, boolean checkIsModifiable) throws IllegalArgumentException {
    final String name = key.getName();
    _paramMap.get().changeParam(name, value, checkIsModifiable, new ParamChangeCallback() {
      public boolean before(String name, Object oldValue, Object newValue) {
        return callPreCallbacks(name, oldValue, newValue);
      }

      public void after(String name, Object oldValue, Object newValue) {
        callPostCallbacks(name, oldValue, newValue);
      }
    });
  }

  /**
   * Copies the list while holding the lock and runs the callbacks after releasing it, so a
   * callback may register or unregister others without disturbing this loop. The first callback
   * returning false stops the loop and returns false; an empty list returns true.
   */
  private boolean callPreCallbacks(String name, Object oldValue, Object newValue) {
    List callbacks ;
    _lock.lock();
    try {
      callbacks = new ArrayList(_preCallbacks.getCallbacks(name));
    }
    finally {
      _lock.unlock();
    }

    for (Object o : callbacks) {
      PreParameterSetCallback callback = (PreParameterSetCallback) o;
      if (!callback.parameterSet(name, oldValue, newValue)) {
          return false;
      }
    }
    return true;
  }

  /**
   * Every post callback runs in registration order on a copy taken under the lock; none can stop
   * the others.
   */
  private void callPostCallbacks(String name, Object oldValue, Object newValue) {
    List callbacks ;
    _lock.lock();
    try {
      callbacks = new ArrayList(_postCallbacks.getCallbacks(name));
    }
    finally {
      _lock.unlock();
    }

    for (Object o : callbacks) {
      PostParameterSetCallback callback = (PostParameterSetCallback) o;
      callback.parameterSet(name, oldValue, newValue);
    }
  }

  /**
   * These static helpers read sections straight from a parsed Config; Data uses them while loading
   * each file.
   */
  public static List<Database> getDatabases(Config config) {
    return config.getDatabases();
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

  public static Security getSecurity(Config config) {
    return config.getSecurity();
  }

  /**
   * Clearing first removes callbacks and cached file paths as well, so files are resolved again
   * and callbacks must be registered anew.
   */
  public void start()
    throws Exception
  {
    clear();
    init();
  }

  public void stop()
    throws Exception
  {
    clear();
  }

  /**
   * Does not clear; if _data or _paramMap were already built, init() keeps them, so the given
   * files take effect only on a fresh or stopped instance.
   */
  public void start(File mainFile, File[] overrideFiles)
    throws Exception
  {
    _mainFile = mainFile;
    _overrideFiles = overrideFiles;
    init();
  }
  
  /**
   * Getting the map loads Data and fills _errors; validation, which may throw, runs only when
   * _logErrors is set.
   */
  private void init()
  {
    _paramMap.get();
    if (_logErrors) {
      validate();
    }
  }

  private void clear()
  {
    _lock.lock();
    try {
      _data.clear();
      _paramMap.clear();
      _paramDefFinder.clear();
      _preCallbacks.clear();
      _postCallbacks.clear();
      _errors.clear();     
      _mainFile = null;
      _overrideFiles = null;
    }
    finally {
      _lock.unlock();
    }
  }
  
  /**
   * Holds the merged result of reading the main file and then each override file, later files
   * replacing earlier values section by section.
   */
  private class Data
  {
    private final HashMap<String, VelocityParam> _velocityParamMap;
    private final ArrayList<List<Param>> _paramLists;
    private Integer _sessionTimeoutSecs;
    private Database _database;
    private Mimetypemapping _mimetypemapping;

    Data(File mainFile, File[] overrideFiles) throws IOException {
      _velocityParamMap = new HashMap<String, VelocityParam>();
      _paramLists = new ArrayList<List<Param>>();
      loadConfigFiles(mainFile, overrideFiles);
    }

    Database getDatabase() {
      return _database;
    }

    void setDatabase(Database database)
    {
      _database = database;
    }

    Integer getSessionTimeoutSecs() {
      return _sessionTimeoutSecs;
    }

    Mimetypemapping getMimeTypeMapping() {
      return _mimetypemapping;
    }

    VelocityParam[] getVelocityParam() {
      // Order follows the HashMap and is not the order of the files.
      return _velocityParamMap.values().toArray(new VelocityParam[_velocityParamMap.size()]);
    }

    List<List<Param>> getParamLists() {
      return _paramLists;
    }

    private void populateVelocityParamMap(Config config)
    {
      for (VelocityParam param : config.getVelocityParams()) {
        // A same-named parameter in a later file replaces the earlier one.
        _velocityParamMap.put(param.getName(), param);
      }
    }

    private void loadConfigFile(File configFile)
      throws IOException
    {
      LoggerCategory.CONFIG.info("Reading config file: " + configFile.getCanonicalPath());

      final Config config = ConfigParser.parse(configFile);
      // Parameters are kept as one list per file; merging happens in ParameterMap.
      _paramLists.add(getParams(config));
      populateVelocityParamMap(config);
      final Database db = readDatabasesFromConfig(config);
      if (db != null) {
        // either we have no database yet, or we don't have one with an env, or we are returning one with an env.
        if ((_database == null) || (_database.getEnv() == null) || (db.getEnv() != null)) {
          _database = db;
        }
      }
      final Security security = getSecurity(config);
      if (security != null)
      {
        // A later file with a security section overwrites the timeout, even when that section
        // yields null.
        _sessionTimeoutSecs = security.getSessiontimeoutsecs();
      }

      final Mimetypemapping mimetypemapping = getMimetypemapping(config);
      if (mimetypemapping != null)
      {
        _mimetypemapping = mimetypemapping;
      }
    }

    private void loadConfigOverrideFile(File overrideFile)
        throws IOException
    {
      // Missing override files are skipped without a message; the main file goes to loadConfigFile
      // without this check.
      if( overrideFile != null && overrideFile.exists() )
      {
        loadConfigFile(overrideFile);
      }
    }

    private void loadConfigFiles(File configFile, File[] overrideFiles)
        throws IOException
    {
      loadConfigFile(configFile);
      for (File overrideFile : overrideFiles) {
        loadConfigOverrideFile(overrideFile);
      }
    }

  }

  /**
   * Not synchronised itself; every access in the outer class happens while holding _lock.
   */
  private static class CallbackMap implements Serializable {

    private CaseInsensitiveHashMap<String, List<Object>> _callbackMap;

    public CallbackMap() {
      _callbackMap = new CaseInsensitiveHashMap<String, List<Object>>();
    }

    public void addCallback(String name, Object callback) {
      List<Object> callbackList = _callbackMap.get(name);
      if (callbackList == null) {
        callbackList = new ArrayList<Object>();
        _callbackMap.put(name, callbackList);
      }
      // A callback already in the list is not added again, so registering it twice still runs it
      // once per change.
      if (!callbackList.contains(callback))
        callbackList.add(callback);
    }

    public List getCallbacks(String name) {
      List<Object> list = _callbackMap.get(name);
      // Returns the live internal list; callPreCallbacks and callPostCallbacks copy it before
      // iterating.
      if (list == null)
        return Collections.EMPTY_LIST;
      else
        return list;
    }

    public void removeCallback(String name, Object callback) {
      List<Object> callbackList = _callbackMap.get(name);
      if (callbackList != null)
        callbackList.remove(callback);
    }

    public void clear()
    {
      _callbackMap.clear();
    }
  }
}
