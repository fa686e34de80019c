/*
 * Drives the server through its runlevels and owns the order in which platform dependencies are
 * started and stopped. One product-specific subclass is found by class name from the enabled
 * product's code and created lazily. That instance holds the current runlevel, the runlevel being
 * entered and the list of started dependencies. setRunLevel serializes changes on one lock and
 * moves one level at a time: each upward step runs an enter method that starts dependencies and
 * calls an abstract application hook, and each downward step runs the matching leave method in
 * broadly reverse order. Registered callbacks are told before and after each step, and threads
 * blocked in waitForRunLevel wake whenever the stored level changes.
 */
package com.elnovio.pl.system.server;

import com.elnovio.GWLifecycleException;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.product.GWProduct;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ProductionMetadataDependencySet;
import com.elnovio.pl.system.dependency.ProductionPLDependencySet;
import com.elnovio.pl.system.dependency.ProductionServerDependencySet;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.entity.proxy.EntityDelegateRepository;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.profiler.PLApplicationContextClientImpl;
import com.elnovio.pl.system.profiler.ProfilerStartable;
import com.elnovio.pl.system.sanitycheck.AvailableCurrenciesMatchCurrencyTypelistSanityCheck;
import com.elnovio.pl.system.sanitycheck.CryptSanityCheck;
import com.elnovio.pl.system.sanitycheck.FieldValidatorDescriptionsSanityCheck;
import com.elnovio.pl.system.sanitycheck.FileExistsSanityCheck;
import com.elnovio.pl.system.sanitycheck.SanityChecker;
import com.elnovio.pl.system.sanitycheck.SingleDefaultOwnerSanityCheck;
import com.elnovio.pl.system.sanitycheck.UnrestrictedUserSanityCheck;
import com.elnovio.pl.system.server.config.manager.ConfigurationHashUtil;
import com.elnovio.pl.system.server.config.manager.SystemConfigurationImpl;
import com.elnovio.pl.system.service.GWEnvironment;
import com.elnovio.pl.system.service.GWEnvironmentImpl;
import com.elnovio.pl.system.webservices.typeloader.SOAPOutboundRegistry;
import com.elnovio.testharness.mock.GosuUtil;
import com.elnovio.util.ArgCheck;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.system.server.Runlevel;
import gw.api.webservice.systemTools.ServerVersion;
import gw.lang.reflect.TypeSystem;
import gw.util.concurrent.LazyVar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.MDC;

/**
 * Subclasses supply the application side of each step through the abstract hooks below, and must
 * follow the naming convention used by _instance so the lazy lookup can find them.
 */
public abstract class InitTab {

  /**
   * getDisplayName trims this from the end of a dependency's class name, so trace lines show
   * Database rather than DatabaseImpl.
   */
  private static final String IMPL_SUFFIX = "Impl";

  /**
   * The concrete subclass is found by naming convention. Product code "Ab" gives
   * com.elnovio.ab.system.server.ABInitTab, and that class needs an accessible no-arg
   * constructor. Checked exceptions are wrapped, and runtime exceptions pass through unchanged.
   */
  protected static LazyVar<InitTab> _instance = new LazyVar<InitTab>() {
    @Override
    protected InitTab init() {
      GWProduct product = GWProduct.getEnabledProduct();
      String productCode = product.getProductCode();
      try {
        String className = "com.elnovio." + productCode.toLowerCase() + ".system.server." + productCode.toUpperCase() + "InitTab";
        Class clazz = Class.forName(className);
        // A ClassCastException here means the named class exists but does not extend InitTab;
        // being unchecked, it passes through unchanged.
        return (InitTab) clazz.newInstance();
      } catch (Exception e) {
        if (e instanceof RuntimeException) {
          throw (RuntimeException) e;
        } else {
          throw new RuntimeException(e);
        }
      }
    }
  };
  private GWProduct _product = null;
  private GWEnvironment _environment = null;
  /**
   * Set only in the failure path of increaseRunLevelTo and never cleared in this class, so once
   * true it stays true even after a later successful start.
   */
  private boolean _serverStartupFailed = false;
  private ServerVersion _serverVersion = null;
  /**
   * Starts at NONE and is guarded by _runLevelReadLock, which is also the monitor that
   * waitForRunLevel waits on.
   */
  private Runlevel _runLevel = Runlevel.NONE;
  /**
   * Non-null only while increaseRunLevelTo is stepping upward; setRunLevel uses it to detect a
   * call made from inside a runlevel change on the same thread.
   */
  private Runlevel _attemptingRunLevel = null;
  /**
   * Guards _runLevel itself and is notified on every stored change, so waiters never need the
   * write lock.
   */
  private final Object _runLevelReadLock = new Object();
  /**
   * Held for the whole of a runlevel transition, so a second caller blocks until the first
   * finishes; getRunLevel also takes it.
   */
  private final Object _runLevelWriteLock = new Object();
  /**
   * Static, so it is shared by every instance; notification always iterates a sorted copy made by
   * getCallbacksCopy.
   */
  private static List<InitTabCallback> _callbacks = new ArrayList<InitTabCallback>();
  private boolean _configToolMain;

  public boolean isConfigToolMain() {
    return _configToolMain;
  }

  static {
    // Added when the class initializes, before any instance exists, so the mode warning is in
    // place for the first startup; nothing else keeps this instance, so removeCallback has no
    // reference to remove it with.
    _callbacks.add(new DevModeWarning());
  }

  /**
   * The environment defaults to a fresh GWEnvironmentImpl that setEnvironment can replace; the
   * public id width is a global metadata setting changed by constructing any InitTab.
   */
  protected InitTab(GWProduct product) {
    _product = product;
    _environment = new GWEnvironmentImpl();
    MetadataDependencies.setPublicIdWidth(20); //turn on updated public id
  }

  /**
   * Reports whether the lazy lookup has already run, without triggering it;
   * isUsingServletContainer relies on this so that asking never creates the instance.
   */
  public static boolean isInitialized() {
    return _instance.isLoaded();
  }

  /**
   * The first call runs the lookup in _instance.init, which throws a RuntimeException if the class
   * cannot be found or constructed.
   */
  public static InitTab getInstance() {
    return _instance.get();
  }

  /**
   * Each test-mode flag below reads a JVM system property and is true only when the value equals
   * "true" ignoring case; an unset property counts as false.
   */
  public static boolean isRunningTests() {
    return System.getProperty("server.running.tests", "false").equalsIgnoreCase("true");
  }

  public static boolean isRunningTestsInHarness() {
    return System.getProperty( "server.running.tests.in.harness", "false" ).equalsIgnoreCase( "true" );
  }

  public static boolean isRunningTestsInSuite() {
    return System.getProperty( "server.running.tests.in.suite", "false" ).equalsIgnoreCase( "true" );
  }

  /**
   * Set with -Dserver.running.continuous.tests=true
   *
   * @return true to run unit tests in continuous mode
   */
  public static boolean isRunningContinuousTests() {
    return System.getProperty( "server.running.continuous.tests", "false" ).equalsIgnoreCase( "true" );
  }

  public static boolean isRunningUpgradeTest() {
    return System.getProperty("server.running.upgrade.test", "false").equalsIgnoreCase("true");
  }

  /**
   * Set with -Dserver.no.daemons=true
   */
  public static boolean startServerInNoDaemons() {
    return System.getProperty( "server.no.daemons", "false" ).equalsIgnoreCase( "true" );
  }

  /**
   * Upgrade tests return false here even when the tests flag is set: tests=true and upgrade=true
   * gives false.
   */
  public static boolean shouldUseTestJDBCUrl() {
    return isRunningTests() && !isRunningUpgradeTest();
  }

  /**
   * This one guard covers registering sanity checks and running both the pre-startup and
   * post-startup checks, so under tests none of them happen.
   */
  private boolean shouldRunSanityChecks() {
    return !isRunningTests();
  }

  /**
   * Before the InitTab exists this answers false whatever the product setting is.
   */
  public static boolean isUsingServletContainer() {
    return isInitialized() && GWProduct.isUsingServletContainer();
  }

  public GWProduct getProduct() {
    return _product;
  }

  public GWEnvironment getEnvironment() {
    return _environment;
  }

  /**
   * The callback takes effect from the next notification, because each notification loop works on
   * a fresh copy of the list.
   */
  public static void addCallback(InitTabCallback callback) {
    _callbacks.add(callback);
  }

  /**
   * ArrayList.remove drops only the first element equal to the callback, so a callback added twice
   * needs two removals.
   */
  public static void removeCallback(InitTabCallback callback) {
    _callbacks.remove(callback);
  }

  /**
   * The copy lets callbacks add or remove callbacks while they are being notified without
   * disturbing the loop. Sorting by their compareTo fixes the call order, and because
   * Collections.sort is stable, callbacks that compare equal keep their insertion order.
   */
  private static List<InitTabCallback> getCallbacksCopy() {
    ArrayList<InitTabCallback> callbacks = new ArrayList<InitTabCallback>(_callbacks);
    Collections.sort(callbacks);
    return Collections.unmodifiableList(callbacks);
  }

  /**
   * The version of this server.
   * <p/>
   * The underlying ServerVersion is not initialized until the first time this method is called.
   *
   * @return the version of this server
   */
  public ServerVersion getServerVersion() {
    // Built on the first call from the version constants, the database's schema version and the
    // config version that ConfigurationHashUtil sets from the local servlet root; later calls
    // return the cached object.
    if (_serverVersion == null) {
      _serverVersion = new ServerVersion();
      _serverVersion.setAppVersion(Version.getAppVersion());
      _serverVersion.setPlatformVersion(Version.getPlatformVersion());
      _serverVersion.setSchemaVersion(DatabaseDependencies.getDatabase().getSchemaVersion());
      final String appRoot = ConfigFileAccess.INSTANCE.get().getLocalServletRoot().getAbsolutePath();
      ConfigurationHashUtil.initCurrentConfigVersion(_serverVersion, PLLoggerCategory.SERVER_RUNLEVEL, appRoot);
    }
    return _serverVersion;
  }

  /**
   * @return true if the server startup failed
   */
  public boolean hasServerStartupFailed() {
    return _serverStartupFailed;
  }

  /**
   * Starts the server in elnovio-startup runlevel if not already in it.
   * This is intended to be used when code is run outside of a servlet container.
   */
  public void startOutsideServletContainer() {
    // The frame is popped in finally, including when the servlet-mode check throws.
    ProfilerFrame frame = Profiler.push(ProfilerTag.START_SERVER_OUTSIDE_SERVLET_CONTAINER);
    try {
      // This only ever raises the level, and only to ELNOVIO_STARTUP. Lifecycle failures are
      // logged as warnings, not thrown.
      if (GWProduct.isUsingServletContainer()) {
        throw new RuntimeException("Called startInNonServletMode() when in servlet mode");
      }
      try {
        if (getRunLevel().isEarlier(Runlevel.ELNOVIO_STARTUP)) {
          setRunLevel(Runlevel.ELNOVIO_STARTUP);
        }
      } catch (GWLifecycleException e) {
        handleLifecycleExceptionDuringRunlevelChange(e);
      }
    } finally {
      Profiler.pop(frame);
    }
  }

  /**
   * Returns true if the server mode will allow for web requests
   */
  public boolean acceptWebUIRequests() {
    final boolean retVal;
    // Dev mode opens the UI from NODAEMONS upward; other modes wait until the level is no earlier
    // than MULTIUSER.
    if (!PLDependencies.getServerMode().isDev()) {
      retVal = !getRunLevel().isEarlier(Runlevel.MULTIUSER);
    } else {
      retVal = !getRunLevel().isEarlier(Runlevel.NODAEMONS);
    }
    return retVal;
  }

  /**
   * Returns the current runlevel of the server.
   *
   * @return the current runlevel, at the time of this event.
   */
  public Runlevel getRunLevel() {
    // uses a lock separate from the one guarding the runlevel value itself
    synchronized (_runLevelWriteLock) {
      // setRunLevel holds this lock for a whole transition, so another thread calling this blocks
      // until the change finishes and then sees the settled level. The changing thread re-enters
      // the lock, because Java monitors are reentrant, and so sees intermediate levels.
      return internalGetRunLevel();
    }
  }

  public static Runlevel getStartingRunlevel() {
    // The property may hold a runlevel number or a name: a value that parses as an int is looked
    // up by number, and anything else is looked up by name.
    final String startingRunlevel = System.getProperty("server.runlevel");
    if (!StringUtils.isEmpty(startingRunlevel)) {
      Runlevel runlevel;
      try {
        final int value = Integer.parseInt(startingRunlevel);
        runlevel = Runlevel.getRunlevel(value);
      } catch (NumberFormatException e) {
        runlevel = Runlevel.getRunlevel(startingRunlevel);
      }
      return runlevel;
    } else if (startServerInNoDaemons()) {
      // With no explicit runlevel, the no-daemons flag lowers the target to NODAEMONS; otherwise
      // the server aims for MULTIUSER.
      return Runlevel.NODAEMONS;
    } else {
      return Runlevel.MULTIUSER;
    }
  }

  /**
   * Changes to a new runlevel, stepping through each runlevel in between. If a change in runlevel
   * is requested while another thread is already changing the runlevel, the second attempt blocks
   * until the first has finished.
   *
   * @param runLevel the new runlevel to attempt to move to.
   * @throws GWLifecycleException if a runlevel lifecycle fails
   */
  public void setRunLevel(Runlevel runLevel) throws GWLifecycleException {
    // Taking the write lock first makes transitions strictly one at a time; the same thread can
    // still re-enter from inside an enter method or a callback.
    synchronized (_runLevelWriteLock) {
      ArgCheck.nonNull(runLevel, "runLevel");
      ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.CHANGE_RUNLEVEL);
      try {
        // A non-null attempting level seen inside the lock can only come from this thread, because
        // increaseRunLevelTo clears it in finally before the outer call releases the lock.
        if (getAttemptingRunLevel() != null) {
          // our thread caused this method to be reentrant
          if (runLevel.isEarlier(getAttemptingRunLevel())) {
            // if we're decreasing runlevels, let that win over anything
            // else that may have wanted to go to same or higher runlevel
            decreaseRunLevelTo(runLevel, getAttemptingRunLevel());
          } else {
            // ignore increases while in the process of doing a runlevel change
            return;
          }
        } else {
          // normal operation
          if (runLevel.isEarlier(internalGetRunLevel())) {
            // Decreases are allowed even while the database is upgrading; only increases are
            // refused below.
            decreaseRunLevelTo(runLevel, internalGetRunLevel());
          } else if (internalGetRunLevel().isEarlier(runLevel)) {
            Database database = DatabaseDependencies.getDatabase();
            // An upgrading or awaiting-upgrade database blocks any increase, while a null
            // database, as before dependencies are set, does not.
            if (database != null && database.isUpgrading()) {
              throw new GWLifecycleException("Cannot change server mode while server is upgrading or awaiting upgrade");
            }
            // Reaching here means the stored level is strictly earlier than the target, which
            // increaseRunLevelTo's do-while needs because it always takes at least one step.
            increaseRunLevelTo(runLevel);
          }
          // otherwise we are already at the attempted level, do nothing
        }
      } finally {
        Profiler.pop(profilerFrame);
      }
    }
  }

  /**
   * Forces the runlevel for testing only
   * @param runLevel the run level to force
   */
  public void forceRunLevelForTest(Runlevel runLevel) {
    _runLevel = runLevel;
  }

  /**
   * Blocks the calling thread until the runlevel returned by {@link #getStartingRunlevel()} is
   * reached. By default that is {@link Runlevel#MULTIUSER}.
   */
  public void waitForStartingRunLevel() {
    waitForRunLevel(getStartingRunlevel());
  }

  /**
   * Block current thread until the runlevel {@link Runlevel#ELNOVIO_STARTUP} is reached
   */
  public void waitForElnovioStartupRunLevel() {
    waitForRunLevel(Runlevel.ELNOVIO_STARTUP);
  }

  public abstract void setupAppDependencies();

  /**
   * Holds started Startables in start order; stopDependency consults it so only components that
   * actually started are stopped. The getter returns this live list, not a copy.
   */
  private ArrayList<Startable> _startedDependencies = new ArrayList<Startable>();
  public ArrayList<Startable> getStartedDependencies() {
    return _startedDependencies;
  }

  void setEnvironment(GWEnvironment env) {
    _environment = env;
  }

  /**
   * Call {@link Startable#start}
   * on a dependency.  If the object doesn't implement{@link Startable}, this
   * doesn't do anything. Start and end are traced.
   * <p> Also saves the elements on a list for convenient handling of start stop
   */
  protected final void startDependency(Object dependency) throws RuntimeException {
    // Values that are not Startable, including null, are ignored.
    if (dependency instanceof Startable) {
      Startable startable = (Startable) dependency;
      String displayName = getDisplayName(startable);
      PLLoggerCategory.SERVER.trace(displayName + " starting...");
      try {
        startable.start();
        // The component is added only after start returns normally, so one whose start threw is
        // never stopped later.
        _startedDependencies.add(startable);
      } catch (Exception e) {
        // The failure is rethrown unchecked, which aborts the enter method and so the runlevel
        // step that called it.
        throwRuntimeException(e);
      } finally {
        // This runs in finally, so the "started" trace also appears when start failed.
        PLLoggerCategory.SERVER.trace(displayName + " started");
      }
    }
  }

  /**
   * Call {@link Startable#stop}
   * on a dependency.  If the object doesn't implement{@link Startable}, this
   * doesn't do anything. Start and end are traced.
   * <p> Also removes the element from the list of what has been started
   */
  protected final void stopDependency(Object dependency) {
    if (dependency instanceof Startable) {
      Startable startable = (Startable) dependency;
      String displayName = getDisplayName(startable);
      PLLoggerCategory.SERVER.trace(displayName + " stopping...");
      try {
        // Removing before stopping means a component whose stop throws still counts as stopped and
        // is not stopped again; a second call for the same object finds nothing to remove and does
        // nothing.
        if (_startedDependencies.remove(startable)) {
          // only stop the dependency if it isn't already stopped (otherwise stop and start can mismatch)
          startable.stop();
        }
      } catch (Exception e) {
        // Stop failures are logged and swallowed, so the leave method goes on stopping the rest.
        exceptionWhileStoppingComponent(e);
      } finally {
        PLLoggerCategory.SERVER.trace(displayName + " stopped");
      }
    }
  }

  /**
   * Worked example: CacheImpl extending Cache contains the parent's name and becomes Cache, while
   * FooImpl extending Object keeps its own name and loses the suffix, giving Foo.
   */
  private String getDisplayName(Startable startable) {
    Class<? extends Startable> clazz = startable.getClass();
    String displayName = clazz.getSimpleName();
    Class<?> parentClazz = clazz.getSuperclass();
    String parentDisplayName = parentClazz.getSimpleName();
    if (displayName.contains(parentDisplayName)) {
      displayName = parentDisplayName;
    }
    if (displayName.endsWith(IMPL_SUFFIX)) {
      displayName = displayName.substring(0, displayName.length() - IMPL_SUFFIX.length());
    }
    return displayName;
  }

  protected void setupPLDependencies() {
    ProductionPLDependencySet.setDependencies();
  }

  /**
   * Prepare the server sanity checks by registering them with the SanityChecker.
   */
  protected void platformInitializeSanityChecks() {
    // Only the constructions are needed here; the instances are not kept, so whatever they do on
    // creation is their whole effect.
    FileExistsSanityCheck.addRequiredFile(PLConfigResourceKeys.CONFIG_XML);
    new CryptSanityCheck();
    new SingleDefaultOwnerSanityCheck();
    new UnrestrictedUserSanityCheck();
    // PLValidator description checks
    new FieldValidatorDescriptionsSanityCheck();
    // Checks that typelist CurrencyType matches AvailableCurrencies config list.
    new AvailableCurrenciesMatchCurrencyTypelistSanityCheck();
  }

  protected abstract void applicationInitializeSanityChecks();

  protected abstract void applicationEnterQuiesce() throws Exception;

  protected abstract void applicationLeaveQuiesce() throws Exception;

  protected abstract void applicationEnterNoDaemons() throws Exception;

  protected abstract void applicationLeaveNoDaemons() throws Exception;

  protected abstract void applicationEnterDaemons() throws Exception;

  protected abstract void applicationLeaveDaemons() throws Exception;

  protected abstract void applicationEnterMultiuser() throws Exception;

  protected abstract void applicationLeaveMultiuser() throws Exception;

  protected abstract void applicationInitializeLoggerCategories();

  private void initializeLoggerCategories() {
    // reference the logger category classes and let the application add its own categories
    // before all categories are registered
    LoggerCategory.class.getName();
    PLLoggerCategory.class.getName();
    applicationInitializeLoggerCategories();
    // The full list is read only after the application hook, so categories the application adds
    // are registered in the same loop as the platform ones.
    LoggerCategory[] allCats = LoggerCategory.getCategories();
    for (LoggerCategory allCat : allCats) {
      allCat.register();
    }
  }

  /**
   * Checks are neither registered nor run under tests, matching the shouldRunSanityChecks guards
   * in enterElnovioStartup and enterNoDaemons.
   */
  private void initializeSanityChecks() {
    if (!shouldRunSanityChecks()) {
      return;
    }
    platformInitializeSanityChecks();
    applicationInitializeSanityChecks();
  }

  /**
   * Returns the current runlevel of the server. <p> This value <i>can change</i> and the server may
   * be in the process of moving to a new runlevel while this method returns.
   *
   * @return the current runlevel, at the time of this event.
   */
  private Runlevel internalGetRunLevel() {
    // This takes the read lock only, so unlike getRunLevel it never waits out a whole transition.
    synchronized (_runLevelReadLock) {
      return _runLevel;
    }
  }

  void internalSetRunLevel(Runlevel runLevel) {
    synchronized (_runLevelReadLock) {
      _runLevel = runLevel;
      // This wakes every thread in waitForRunLevel; each one rechecks its own target, so a change
      // in either direction reaches all waiters.
      _runLevelReadLock.notifyAll();
    }
  }

  private void waitForRunLevel(Runlevel runlevel) {
    synchronized (_runLevelReadLock) {
      // The loop is needed because notifyAll wakes every waiter on every change, including drops,
      // and wait may also return spuriously; it exits once the level is at or past the target, at
      // once if it already is.
      while (internalGetRunLevel().isEarlier(runlevel)) {
        try {
          // wait releases the read lock while sleeping, which lets internalSetRunLevel take it and
          // notify.
          _runLevelReadLock.wait();
        } catch (InterruptedException e) {
          //Do this over and over until we reach the desired runlevel
        }
      }
    }
  }

  private void increaseRunLevelTo(Runlevel runLevel) throws GWLifecycleException {
    try {
      // Each pass enters exactly one level, the next highest above the stored one, so a jump from
      // NONE to MULTIUSER passes through every intermediate level in order.
      do {
        Runlevel currentRunLevel = internalGetRunLevel();
        // The attempting level is set before any callback or enter method runs, so a reentrant
        // setRunLevel from inside them sees a change in progress.
        setAttemptingRunLevel(currentRunLevel.getNextHighest());
        PLLoggerCategory.SERVER_RUNLEVEL.info(
            "Increasing runlevel to '" + currentRunLevel.getNextHighest() + "'");
        // Callbacks get the level about to be entered, before any of its dependencies start.
        for (InitTabCallback callback : getCallbacksCopy()) {
          callback.beforeEnterRunlevel(currentRunLevel.getNextHighest());
        }
        // A level that matches none of these branches is still stored and announced, just with no
        // enter work.
        if (currentRunLevel.getNextHighest() == Runlevel.ELNOVIO_STARTUP) {
          enterElnovioStartup();
        } else if (currentRunLevel.getNextHighest() == Runlevel.SHUTDOWN) {
          enterQuiesce();
        } else if (currentRunLevel.getNextHighest() == Runlevel.NODAEMONS) {
          enterNoDaemons();
        } else if (currentRunLevel.getNextHighest() == Runlevel.DAEMONS) {
          enterDaemons();
        } else if (currentRunLevel.getNextHighest() == Runlevel.MULTIUSER) {
          enterMultiuser();
        }

        // The stored level moves only after the enter method has finished, so after a failure it
        // stays at the last fully entered level, and waiters are woken only for completed steps.
        internalSetRunLevel(currentRunLevel.getNextHighest());

        for (InitTabCallback callback : getCallbacksCopy()) {
          callback.afterEnterRunlevel(currentRunLevel.getNextHighest());
        }

      } while (shouldIncreaseToNextRunLevel(runLevel));
    } catch (Exception e) {
      // Any exception from an enter method, a callback or a dependency start lands here and marks
      // startup as failed.
      _serverStartupFailed = true;
      PLLoggerCategory.SERVER_RUNLEVEL.error("An exception was thrown while starting a component. Setting runlevel to " +
          internalGetRunLevel() + " [" + e.getMessage() + "]");
      try {
       setRunLevel(internalGetRunLevel());
      } catch (GWLifecycleException le) {
        handleLifecycleExceptionDuringRunlevelChange (le);
      }
      // The original exception is kept as the cause, and the message names the level the server
      // stayed at.
      throw new GWLifecycleException("An exception was thrown while starting a component. Setting runlevel to " +
          internalGetRunLevel(), e);
    } finally {
      // This is cleared on success and failure alike, so the next setRunLevel takes the normal
      // path.
      setAttemptingRunLevel(null);
    }
  }

  /**
   * True while the stored level is strictly earlier than the target, so the loop ends once it is
   * reached.
   */
  private boolean shouldIncreaseToNextRunLevel(Runlevel runLevel) {
    Runlevel currentRunLevel = internalGetRunLevel();
    return currentRunLevel.isEarlier(runLevel);
  }

  /**
   * Each pass leaves the current level and steps to the next lowest, continuing while the target
   * is still earlier than the stored level; like the increase loop, it always takes at least one
   * step.
   */
  private void decreaseRunLevelTo(Runlevel runLevel, Runlevel currentRunLevel) {
    do {
      try{
        // refresh the type system before each shutdown step when running tests
        if (isRunningTests()) {
          TypeSystem.refresh();
        }

        // beforeLeaveRunlevel gets the level being left; errors from these callbacks and from the
        // leave method are logged the same way and do not stop the descent.
        for (InitTabCallback callback : getCallbacksCopy()) {
          callback.beforeLeaveRunlevel(currentRunLevel);
        }
        if (currentRunLevel == Runlevel.MULTIUSER) {
          leaveMultiuser();
        } else if (currentRunLevel == Runlevel.DAEMONS) {
          leaveDaemons();
        } else if (currentRunLevel == Runlevel.NODAEMONS) {
          leaveNoDaemons();
        } else if (currentRunLevel == Runlevel.SHUTDOWN) {
          leaveQuiesce();
        }

        PLLoggerCategory.SERVER_RUNLEVEL.info(
            "Decreased runlevel to '" + currentRunLevel.getNextLowest() + "'");
      } catch (Exception e) {
        exceptionWhileStoppingComponent(e);
      }
      // The level drops even when leaving failed, so a component that fails to stop cannot hold
      // the server at a higher level.
      currentRunLevel = currentRunLevel.getNextLowest();

      internalSetRunLevel(currentRunLevel);

      // afterLeaveRunlevel receives the new, lower level rather than the one just left. These
      // calls sit outside the try, so an exception here ends the descent and reaches the caller.
      for (InitTabCallback callback : getCallbacksCopy()) {
        callback.afterLeaveRunlevel(currentRunLevel);
      }
    } while (runLevel.isEarlier(internalGetRunLevel()));
  }

  private void enterQuiesce() throws Exception {
    // leaveQuiesce stops these in reverse order, ending with the profiler and then the memory
    // monitor.
    startDependency(ProfilerStartable.INSTANCE);

    startDependency(ServerDependencies.getSystemConfiguration());

    // start memory usage monitoring
    MemoryUsageMonitor.start(PLLoggerCategory.SERVER_RUNLEVEL);

    startDependency(PLDependencies.getServiceTokenManager());
    startDependency(PLDependencies.getPluginConfig());
    startDependency(PLDependencies.getLoginManager());
    startDependency((MetadataDependencies.getDataTypeFactory()));
    startDependency(PLDependencies.getLocales());
    // Set up encryption algorithms
    startDependency(PLDependencies.getEncryptionManager());
    startDependency(PLDependencies.getMetadataValidator());
    final String productName;
    // The startup banner uses the localized Global.AppName when the locale dependency has it, and
    // otherwise falls back to the singleton's product name.
    if(PLDependencies.getLocales() != null && PLDependencies.getLocales().hasProperty("Global.AppName")) {
      productName = PLDependencies.getLocales().getProperty("Global.AppName");
    } else {
      productName = InitTab.getInstance().getProduct().getProductName();
    }
    PLLoggerCategory.SERVER_RUNLEVEL.info("***** " + productName + " " + Version.getAppVersion() + " " +
        "(Platform " + Version.getPlatformVersion() + ") starting *****");
    // The application hook runs after the platform dependencies above have started and before the
    // non-test extras below.
    applicationEnterQuiesce();

    if (!isRunningTests() && !isRunningContinuousTests() && !isRunningTestsInSuite() && !isRunningUpgradeTest() && !isRunningTestsInHarness()) {
      // skipped in any test mode
      startDependency(SOAPOutboundRegistry.getInstance());
      // clears error types
      TypeSystem.clearErrorTypes();
    }
  }

  private void leaveQuiesce() throws Exception {
    // Here the application hook runs before any platform stop, whereas in enterQuiesce it runs
    // after the platform starts.
    applicationLeaveQuiesce();
    stopDependency(PLDependencies.getMetadataValidator());
    stopDependency(PLDependencies.getEncryptionManager());
    stopDependency(PLDependencies.getLocales());
    stopDependency(MetadataDependencies.getDataTypeFactory());
    stopDependency(PLDependencies.getLoginManager());
    stopDependency(PLDependencies.getPluginConfig());
    stopDependency(PLDependencies.getServiceTokenManager());
    stopDependency(ServerDependencies.getSystemConfiguration());

    stopDependency(ProfilerStartable.INSTANCE);

    MemoryUsageMonitor.stop();
  }

  private void enterNoDaemons() throws Exception {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.NODAEMONS_ENTER);
    try{
      // leaveNoDaemons broadly reverses this start order; any start that throws aborts the rest of
      // this method and fails the step.
      startDependency(ServerDependencies.getManagementAgent());
      startDependency(ServerDependencies.getClusterChannel());
      startDependency(ServerDependencies.getClusteredInitTabComponent());
      startDependency(ServerDependencies.getClusteringComponent());

      // Initialize metadata related Dependencies
      startDependency(DatabaseDependencies.getCollationNameMapping());
      startDependency(PLDependencies.getMetadataChecksumCalculator());
      startDependency(DatabaseDependencies.getTypeListTableMetadataFactory());
      startDependency(PLDependencies.getValidatableBeanSorter());
      startDependency(PLDependencies.getVelocitySupport());
      startDependency(PLDependencies.getGWSecurityManager());
      startDependency(DatabaseDependencies.getTableMetadataFactory());
      startDependency(DatabaseDependencies.getDatabaseStatistics());

      // internal configuration
      startDependency(DatabaseDependencies.getSafeOrderingTypeComparator());
      startDependency(DatabaseDependencies.getDatabase());
      startDependency(PLDependencies.getSequenceGenerator());
      startDependency(PLDependencies.getDomainGraphSupport());
      startDependency(ServerDependencies.getConfigurationComponent());

      startDependency(ServerDependencies.getDistributedLockManager());
      startDependency(ServerDependencies.getAuthenticationHandler());
      startDependency(ServerDependencies.getClusterCallForwarder());

      startDependency(PLDependencies.getGlobalCache());
      startDependency(PLDependencies.getPermissionCache());
      startDependency(PLDependencies.getGroupFinder());
      startDependency(PLDependencies.getContactConfiguration());
      startDependency(PLDependencies.getAssignmentEngine());
      startDependency(PLDependencies.getSystemClock());
      startDependency(PLDependencies.getMessagingConfiguration());
      startDependency(PLDependencies.getUserGroupCache());
      startDependency(PLDependencies.getVacationingUsersCache());
      startDependency(PLDependencies.getScriptParameterCache());
      startDependency(PLDependencies.getUnassignedUsersCache());
      startDependency(PLDependencies.getVisibleAssignableQueueCache());
      startDependency(PLDependencies.getExchangeRatesCache());
      startDependency(PLDependencies.getSearchConfiguration());

      // internal configuration
      startDependency(PLDependencies.getMimeTypeManager());

      startDependency(PLDependencies.getZoneConfiguration());
      startDependency(PLDependencies.getZoneCache());

      startDependency(PLDependencies.getBusinessCalendar());
      startDependency(PLDependencies.getAddressConfiguration());

      startDependency(PLDependencies.getWebController());
      startDependency(PLDependencies.getRenderingKit());
      // This is started directly rather than through startDependency, so it is not in the started
      // list, and leaveNoDaemons stops it directly as well.
      MetadataDependencies.getCurrentLocaleProvider().start();
      startDependency(PLDependencies.getBatchProcessManager());
      startDependency(PLDependencies.getExternalClassConverter());

      startDependency(PLDependencies.getTemplateRendererProvider());

      startDependency(PLDependencies.getDistributedWorkerConfig());
      startDependency(PLDependencies.getArchiveOverlord());
      startDependency(PLDependencies.getDefaultDataFileImporter());

      // application-specific startup for this runlevel
      applicationEnterNoDaemons();
    }finally{
      Profiler.pop( profilerFrame );
    }

    // This runs after the profiler frame is popped, and only if every start above succeeded, since
    // a failure would have thrown out of the try.
    EntityDelegateRepository.getInstance().validateDelegateIfaceAndImplStatements();

    // post-startup sanity checks run after the delegates have been validated
    if (shouldRunSanityChecks()) {
      // A failed post-startup check moves to SHUTDOWN through the reentrant branch of setRunLevel,
      // since NODAEMONS is being attempted, and then rethrows so increaseRunLevelTo marks startup
      // as failed.
      SanityChecker sc = SanityChecker.getInstance();
      try {
        sc.runPostStartupChecks();
      } catch (GWLifecycleException le) {
        // Handle any runlevel changes caused by a failed sanity check
        setRunLevel(Runlevel.SHUTDOWN);
        throw le;
      }
    }
  }

  private void leaveNoDaemons() throws Exception {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.NODAEMONS_LEAVE);
    // Errors inside stopDependency are already logged there. Anything else thrown here, such as
    // from the application hook or the locale provider, skips the remaining stops in this method
    // and is logged rather than rethrown, so the descent goes on.
    try {
      applicationLeaveNoDaemons();
      stopDependency(PLDependencies.getDefaultDataFileImporter());
      stopDependency(PLDependencies.getTemplateRendererProvider());
      stopDependency(PLDependencies.getExternalClassConverter());
      stopDependency(PLDependencies.getBatchProcessManager());
      MetadataDependencies.getCurrentLocaleProvider().stop();
      stopDependency(PLDependencies.getRenderingKit());
      stopDependency(PLDependencies.getWebController());
      stopDependency(PLDependencies.getQuickjumpConfig());
      stopDependency(PLDependencies.getBusinessCalendar());
      stopDependency(PLDependencies.getZoneConfiguration());
      stopDependency(PLDependencies.getMimeTypeManager());
      stopDependency(PLDependencies.getSearchConfiguration());
      stopDependency(PLDependencies.getExchangeRatesCache());
      stopDependency(PLDependencies.getVisibleAssignableQueueCache());
      stopDependency(PLDependencies.getUnassignedUsersCache());
      stopDependency(PLDependencies.getVacationingUsersCache());
      stopDependency(PLDependencies.getScriptParameterCache());
      stopDependency(PLDependencies.getUserGroupCache());
      stopDependency(PLDependencies.getMessagingConfiguration());
      stopDependency(PLDependencies.getSystemClock());
      stopDependency(PLDependencies.getAssignmentEngine());
      stopDependency(PLDependencies.getGroupFinder());
      stopDependency(PLDependencies.getPermissionCache());
      stopDependency(PLDependencies.getGlobalCache());
      stopDependency(ServerDependencies.getClusterCallForwarder());
      stopDependency(ServerDependencies.getDistributedLockManager());
      stopDependency(ServerDependencies.getAuthenticationHandler());
      stopDependency(ServerDependencies.getConfigurationComponent());
      stopDependency(DatabaseDependencies.getSafeOrderingTypeComparator());
      stopDependency(PLDependencies.getDomainGraphSupport());
      stopDependency(PLDependencies.getSequenceGenerator());
      stopDependency(DatabaseDependencies.getDatabase());
      stopDependency(DatabaseDependencies.getTableMetadataFactory());
      stopDependency(PLDependencies.getGWSecurityManager());
      stopDependency(PLDependencies.getVelocitySupport());
      stopDependency(PLDependencies.getValidatableBeanSorter());
      stopDependency(DatabaseDependencies.getCollationNameMapping());
      stopDependency(DatabaseDependencies.getTypeListTableMetadataFactory());
      stopDependency(PLDependencies.getMetadataChecksumCalculator());
      stopDependency(ServerDependencies.getClusteringComponent());
      stopDependency(ServerDependencies.getClusteredInitTabComponent());
      stopDependency(ServerDependencies.getClusterChannel());
      stopDependency(ServerDependencies.getManagementAgent());
      stopDependency(PLDependencies.getZoneCache());
      stopDependency(PLDependencies.getZoneConfiguration());
      stopDependency(PLDependencies.getAddressConfiguration());
    } catch (Throwable t) {
      PLLoggerCategory.SERVER_RUNLEVEL.error(
              "An exception was thrown while stopping a dependency.\n" + t.getMessage(), t);
    }finally{
      Profiler.pop( profilerFrame );
    }
  }

  private void enterDaemons() throws Exception {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.DAEMONS_ENTER);
    try {
      // The null check lets this step run when no global cache is set; caches are flushed before
      // the daemon services start.
      if ( PLDependencies.getGlobalCache() != null ) {
        PLDependencies.getGlobalCache().flushCaches();
      }
      startDependency(PLDependencies.getWorkflowStatsManager());
      startDependency(PLDependencies.getDistributedWorkerManager());
      startDependency(PLDependencies.getQuartzScheduler());
      applicationEnterDaemons();
      // This is started after the application hook and is the first thing stopped in leaveDaemons.
      startDependency(PLDependencies.getStartableService());
    }
    finally {
      Profiler.pop(profilerFrame);
    }
  }

  private void leaveDaemons() throws Exception {
    ProfilerFrame daemonsLeave = Profiler.push(ProfilerTag.DAEMONS_LEAVE);
    try {
      stopDependency(PLDependencies.getStartableService());
      applicationLeaveDaemons();
      stopDependency(PLDependencies.getQuartzScheduler());
      stopDependency(PLDependencies.getDistributedWorkerManager());
      stopDependency(PLDependencies.getWorkflowStatsManager());
      if ( PLDependencies.getGlobalCache() != null ) {
        PLDependencies.getGlobalCache().flushCaches();
      }
    }
    finally {
      Profiler.pop( daemonsLeave );
    }
  }

  private void enterMultiuser() throws Exception {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.MULTIUSER_ENTER);
    try {
      // Caches are flushed on entry, and the preload thread starts only after the application hook
      // returns.
      if (PLDependencies.getGlobalCache() != null) {
        PLDependencies.getGlobalCache().flushCaches();
      }
      applicationEnterMultiuser();
      launchPreloadThread();
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  private void leaveMultiuser() throws Exception {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.MULTIUSER_LEAVE);
    try {
      applicationLeaveMultiuser();
      if ( PLDependencies.getGlobalCache() != null ) {
         PLDependencies.getGlobalCache().flushCaches();
      }
    }finally{
      Profiler.pop( profilerFrame );
    }
  }

  private void enterElnovioStartup() throws IOException {
    // Sanity-check registration and logger categories come before Gosu initialization and before
    // every dependency set.
    PLApplicationContextClientImpl.init();
    initializeSanityChecks();
    initializeLoggerCategories();

    GosuUtil.initializeGosu();

    PLLoggerCategory.SERVER_RUNLEVEL.info("Setup platform dependencies ...");
    ProductionMetadataDependencySet.setDependencies();
    // The type system is refreshed after the metadata dependencies are installed and before the
    // system configuration is validated.
    TypeSystem.refresh();
    SystemConfigurationImpl.initWithValidation();
    // Server dependencies come next, then platform ones through the overridable
    // setupPLDependencies, then the application's own via setupAppDependencies.
    ProductionServerDependencySet.setDependencies();
    setupPLDependencies();
    PLLoggerCategory.SERVER_RUNLEVEL.info("Platform dependency setup complete.");
    PLLoggerCategory.SERVER_RUNLEVEL.info("Setup application dependencies ...");
    setupAppDependencies();
    PLLoggerCategory.SERVER_RUNLEVEL.info("Application dependency setup complete.");

    // log4j's MDC is per thread, so this server tag is set for the thread running this startup
    // step.
    MDC.put("server", "" + getEnvironment().getServerId());

    if (shouldRunSanityChecks()) {
      try {
        SanityChecker.getInstance().runPreStartupChecks();
      } catch (GWLifecycleException le) {
        // The wrapped exception is caught as an Exception in increaseRunLevelTo, which then
        // reports startup as failed.
        throw new RuntimeException(le);
      }
    }
  }

  /**
   * This never returns normally, so callers need no code after it.
   */
  private static void throwRuntimeException(Exception e) {
    // the runtime exception in the lines below contains the exception cause, so we are
    // not losing any information here, just wrapping
    if (e instanceof RuntimeException) {
      throw (RuntimeException) e;
    } else {
      throw new RuntimeException(e);
    }
  }

  /**
   * The logged level is still the level being left during a descent, because the stored level
   * drops only after the leave work.
   */
  private void exceptionWhileStoppingComponent(Exception e) {
    PLLoggerCategory.SERVER_RUNLEVEL.error(
        "An exception was thrown while stopping a component at at run level " +
            internalGetRunLevel() +
            ". This should not happen. Run level change will continue", e);
  }

  /**
   * Lifecycle failures passed here are only logged as warnings, and the caller carries on.
   */
  private void handleLifecycleExceptionDuringRunlevelChange(GWLifecycleException le) {
    PLLoggerCategory.SERVER_RUNLEVEL.warn(le);
  }

  /**
   * Read and written only by code running under _runLevelWriteLock, which is why this field has no
   * lock of its own.
   */
  private Runlevel getAttemptingRunLevel() {
    return _attemptingRunLevel;
  }

  private void setAttemptingRunLevel(Runlevel attemptingRunLevel) {
    _attemptingRunLevel = attemptingRunLevel;
  }

  /**
   * Flag this instance as being the config tool main InitTab instead of a normal server
   * @param isConfigToolMain
   */
  public void setConfigToolMain(boolean isConfigToolMain) {
    _configToolMain = isConfigToolMain;
  }

  /**
   * Logs a server-mode warning in dev or test mode once the server reaches its starting runlevel
   * or MULTIUSER; its other callback methods do nothing.
   */
  private static class DevModeWarning implements InitTabCallback {
    /**
     * Always 0, so it claims no ordering of its own among the callbacks.
     */
    public int compareTo(InitTabCallback o) {
      return 0;
    }

    public void beforeLeaveRunlevel(Runlevel runlevel) { }
    public void afterLeaveRunlevel(Runlevel runlevel) { }
    public void beforeEnterRunlevel(Runlevel runlevel) { }

    public void afterEnterRunlevel(Runlevel runlevel) {
      // Example: with the default MULTIUSER start, entering NODAEMONS logs nothing and entering
      // MULTIUSER logs once; with server.runlevel set to NODAEMONS, the warning appears at
      // NODAEMONS and again if MULTIUSER is reached later.
      if (runlevel.equals(getStartingRunlevel()) || runlevel.equals(Runlevel.MULTIUSER)) {
        if (PLDependencies.getServerMode().isDev()) {
          logModeWarning(runlevel, PLDisplayKeys.Java_ServerMode_Warning_Dev);
        } else if (PLDependencies.getServerMode().isTest()) {
          logModeWarning(runlevel, PLDisplayKeys.Java_ServerMode_Warning_Test);
        }
      }
    }

    private void logModeWarning(Runlevel runlevel, DisplayKey messageKey) {
      if (!runlevel.isEarlier(Runlevel.NODAEMONS)) {         // log now if entering NoDaemons, or start up if startup ends with NoDaemons, or if multiuser
        PLLoggerCategory.SERVER.warn("");
        PLLoggerCategory.SERVER.warn("!!! " + messageKey.localize());
        PLLoggerCategory.SERVER.warn("");
      }
    }
  }

  /**
   * Skipped under tests; otherwise each entry to MULTIUSER starts a new Server-Preload thread that
   * runs the preloader once and is never joined.
   */
  private void launchPreloadThread() {
    if (! isRunningTests()) {
      Thread preloadThread = new Thread("Server-Preload") {
        public void run() {
          ServerPreloader serverPreloader = new ServerPreloader();
          serverPreloader.preload();
        }
      };
      preloadThread.start();
    }
  }
}
