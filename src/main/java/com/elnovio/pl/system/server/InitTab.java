/*
 * Drives the server through its ordered runlevels one step at a time, starting platform, module
 * and application components on the way up and stopping them in reverse on the way down. A product
 * subclass, found by naming convention and created lazily as the single instance, supplies the
 * application hooks, while registered module extensions and static callbacks are called around
 * each step. setRunLevel holds the write lock for a whole transition and hands off to
 * increaseRunLevelTo or decreaseRunLevelTo, which store each new level under the read lock and
 * wake threads blocked in waitForRunLevel. Started components are recorded in start order, and a
 * failure while raising rolls back the level being entered and records the exception for later
 * status queries.
 */
package com.elnovio.pl.system.server;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.logging.MDCHelper;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.ExtensionDelegate;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ProductionMetadataDependencySet;
import com.elnovio.pl.system.dependency.ProductionPLDependencySet;
import com.elnovio.pl.system.dependency.ProductionServerDependencySet;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.exception.TimeoutException;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.profiler.PLApplicationContextClientImpl;
import com.elnovio.pl.system.profiler.ProfilerStartable;
import com.elnovio.pl.system.sanitycheck.AvailableCurrenciesMatchCurrencyTypelistSanityCheck;
import com.elnovio.pl.system.sanitycheck.CryptSanityCheck;
import com.elnovio.pl.system.sanitycheck.DefaultLanguageLocaleSanityCheck;
import com.elnovio.pl.system.sanitycheck.DefaultPhoneCountrySanityCheck;
import com.elnovio.pl.system.sanitycheck.DefaultRoundingModeSanityCheck;
import com.elnovio.pl.system.sanitycheck.FieldValidatorDescriptionsSanityCheck;
import com.elnovio.pl.system.sanitycheck.FileExistsSanityCheck;
import com.elnovio.pl.system.sanitycheck.GosuFieldValidatorsSanityCheck;
import com.elnovio.pl.system.sanitycheck.MaximumUploadSizesSanityCheck;
import com.elnovio.pl.system.sanitycheck.MinMaxAllowedDatesSanityCheck;
import com.elnovio.pl.system.sanitycheck.SanityChecker;
import com.elnovio.pl.system.sanitycheck.SingleDefaultOwnerSanityCheck;
import com.elnovio.pl.system.sanitycheck.UnrestrictedUserSanityCheck;
import com.elnovio.pl.system.server.config.manager.SystemConfigurationImpl;
import com.elnovio.pl.system.service.GWEnvironment;
import com.elnovio.pl.system.servlet.ServletUtilities;
import com.elnovio.testharness.mock.GosuUtil;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.system.PLConfigParameters;
import gw.api.system.PLLoggerCategory;
import gw.api.system.server.Runlevel;
import gw.api.webservice.systemTools.ServerVersion;
import gw.lang.init.GosuInitialization;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.exception.GWLifecycleException;
import gw.pl.logging.LoggerCategory;
import gw.pl.util.ArgCheck;
import gw.pl.util.FileUtil;
import gw.util.GosuExceptionUtil;
import gw.util.concurrent.LockingLazyVar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * This class is the server component that controls the runlevel of the server.
 * <p>
 * The runlevel is used to identify the server's current state of availability.
 * This state can include information about what is running on the server - if it is
 * stopped, if it is in quiesce, in no daemon mode, running daemons, or accepting client
 * requests.
 * <p>
 * Unless tests are running, sanity checks are performed when entering ELNOVIO_STARTUP and NODAEMONS.
 * <p>
 * Application developers may register for notification of runlevel changes
 * by registering an implementor of the InitTabCallback interface.
 */
public abstract class InitTab {
  /**
   * Suffix removed from component class names by getDisplayName, so a component class FooImpl is
   * logged simply as Foo.
   */
  private static final String IMPL_SUFFIX = "Impl";

  // Lazily created, thread-safe instance of the product specific InitTab subclass.
  protected static LockingLazyVar<InitTab> _instance = new LockingLazyVar<InitTab>() {
    @Override
    protected InitTab init() {
      // The app code drives the class lookup below; its lower-case form names the package and its
      // upper-case form prefixes the class name.
      final String productCode = Version.getAppCode();
      try {
        // The product subclass is found by naming convention. An app code "ab" loads
        // com.elnovio.ab.system.server.ABInitTab, which needs an accessible no-argument
        // constructor.
        final String className = "com.elnovio." + productCode.toLowerCase() + ".system.server."
                                 + productCode.toUpperCase() + "InitTab";
        // Class.forName also initializes the loaded class; if the class is absent a
        // ClassNotFoundException is raised and wrapped below.
        final Class clazz = Class.forName(className);
        return (InitTab) clazz.newInstance();
      } catch (final Exception e) {
        // Unchecked exceptions propagate unchanged, and checked ones such as
        // ClassNotFoundException or InstantiationException are wrapped, so init() only ever throws
        // unchecked exceptions.
        if (e instanceof RuntimeException) {
          throw (RuntimeException) e;
        }
        throw new RuntimeException(e);
      }
    }
  };

  /**
   * Captured once when this class is initialized, so getUptimeSeconds counts from class loading
   * rather than from reaching any particular runlevel.
   */
  private static final long startedAt = System.currentTimeMillis();

  /**
   * Set by increaseRunLevelTo when a raise fails and cleared at the start of each raise; volatile
   * so status checks on other threads see it without taking either runlevel lock.
   */
  private volatile Throwable _startupException = null;
  /**
   * Filled on the first getServerVersion call and reused afterwards.
   */
  private ServerVersion _serverVersion = null;

  /**
   * Current runlevel. internalSetRunLevel writes it under _runLevelReadLock; forceRunLevelForTest
   * is the only other writer.
   */
  private Runlevel _runLevel = Runlevel.NONE;
  /**
   * Non-null only while a setRunLevel call is running; nested setRunLevel calls made during a
   * failed raise read it to learn which level was being entered.
   */
  private volatile RunlevelTransition _attemptingTransition = null;
  private final Object _runLevelReadLock = new Object();// Locks to prevent changes to the current Runlevel
                                                       // and await for Runlevel to change
  private final Object _runLevelWriteLock = new Object();// Ensures only one thread modifies the Runlevel at a time / owns the structural lock

  /**
   * Shared by all instances. Each notification iterates a fresh sorted copy, so a callback may add
   * or remove callbacks while it is being notified without disturbing the current pass.
   */
  private static List<InitTabCallback> _callbacks = new ArrayList<InitTabCallback>();

  protected InitTab() {
  }

  /**
   * Reports whether the lazy instance has been created yet.
   */
  public static boolean isInitialized() {
    return _instance.isLoaded();
  }

  /**
   * The first call loads and instantiates the product subclass; later calls return the same
   * instance.
   */
  public static InitTab getInstance() {
    return _instance.get();
  }

  /**
   * Each of these test and mode flags is read from a system property on every call and is true
   * only for the value true in any letter case; an absent property counts as false.
   */
  public static boolean isRunningTests() {
    return System.getProperty("server.running.tests", "false").equalsIgnoreCase("true");
  }

  public static boolean isRunningTestsInHarness() {
    return System.getProperty("server.running.tests.in.harness", "false").equalsIgnoreCase("true");
  }

  public static boolean isRunningTestsInSuite() {
    return System.getProperty("server.running.tests.in.suite", "false").equalsIgnoreCase("true");
  }

  public static boolean isRunningUpgradeTest() {
    return System.getProperty("server.running.upgrade.test", "false").equalsIgnoreCase("true");
  }

  public static boolean startServerInNoDaemons() {
    return System.getProperty("server.no.daemons", "false").equalsIgnoreCase("true");
  }

  /**
   * Sanity checks are registered and run only when tests are not running.
   */
  private boolean shouldRunSanityChecks() {
    return !isRunningTests();
  }

  /**
   * Checks isInitialized first, so it answers false before the instance exists.
   */
  public static boolean isUsingServletContainer() {
    return isInitialized() && ServletUtilities.isUsingServletContainer();
  }

  public GWEnvironment getEnvironment() {
    return PLDependencies.getEnvironment();
  }

  /**
   * Registration is static; an added callback is notified of every later runlevel step, up or
   * down, until it is removed.
   */
  public static void addCallback(final InitTabCallback callback) {
    _callbacks.add(callback);
  }

  public static void removeCallback(final InitTabCallback callback) {
    _callbacks.remove(callback);
  }

  /**
   * Sorted by the callbacks' natural order; Collections.sort is stable, so callbacks that compare
   * equal keep their registration order.
   */
  private static List<InitTabCallback> getCallbacksCopy() {
    final ArrayList<InitTabCallback> callbacks = new ArrayList<InitTabCallback>(_callbacks);
    Collections.sort(callbacks);
    return Collections.unmodifiableList(callbacks);
  }

  public ServerVersion getServerVersion() {
    // Built lazily; the schema version is read from the database at this moment and is not
    // refreshed by later calls.
    if (_serverVersion == null) {
      _serverVersion = new ServerVersion();
      _serverVersion.setAppVersion(Version.getAppVersion());
      _serverVersion.setPlatformVersion(Version.getPlatformVersion());
      _serverVersion.setCustomerVersion(Version.getCustomerVersion());
      _serverVersion.setSchemaVersion(DatabaseDependencies.getDatabase().getSchemaVersion());
    }
    return _serverVersion;
  }

  /**
   * Return true iff server startup has failed with an exception as part of raising the runlevel using
   * {@link #setRunLevel(gw.api.system.server.Runlevel)}.
   *
   * @return false if no failures occurred during server startups
   */
  public boolean hasServerStartupFailed() {
    return _startupException != null;
  }

  /**
   * Return the exception if server startup has failed with an exception as part of raising the runlevel using
   * {@link #setRunLevel(gw.api.system.server.Runlevel)}.
   *
   * @return the exception raised during server startup, or null if no failures occurred
   */
  @Nullable
  public Throwable getStartupException() {
    return _startupException;
  }

  @VisibleForTesting
  void setStartupException(@Nullable final Throwable t) {
    _startupException = t;
  }

  /**
   * Raises the runlevel to ELNOVIO_STARTUP when the server is not running in a servlet container.
   */
  public void startOutsideServletContainer() {
    final ProfilerFrame frame = Profiler.push(ProfilerTag.START_SERVER_OUTSIDE_SERVLET_CONTAINER);
    try {
      if (ServletUtilities.isUsingServletContainer()) {
        throw new RuntimeException("Called startInNonServletMode() when in servlet mode");
      }

      try {
        // Only raises. A server already at or above ELNOVIO_STARTUP is left as it is, and
        // nothing is lowered here.
        if (getRunLevel().isEarlier(Runlevel.ELNOVIO_STARTUP)) {
          setRunLevel(Runlevel.ELNOVIO_STARTUP);
        }
      } catch (final GWLifecycleException e) {
        // A lifecycle failure is only logged here; when the raise itself failed,
        // increaseRunLevelTo has already stored the cause for hasServerStartupFailed and
        // getStartupException.
        handleLifecycleExceptionDuringRunlevelChange(e);
      }
    } finally {
      Profiler.pop(frame);
    }
  }

  /**
   * Is the server at runlevel multi-user (or at least NODAEMONS in dev mode)?
   *
   * @return true if web UI requests are accepted, false otherwise
   */
  public boolean acceptWebUIRequests() {
    final boolean retVal;

    // Dev mode opens the web UI one level earlier, at NODAEMONS; every other mode requires
    // MULTIUSER.
    if (!PLDependencies.getServerMode().isDev()) {
      retVal = !getRunLevel().isEarlier(Runlevel.MULTIUSER);
    } else {
      retVal = !getRunLevel().isEarlier(Runlevel.NODAEMONS);
    }
    return retVal;
  }

  public Runlevel getRunLevel() {
    // Other threads calling this block until an in-progress transition finishes and then see its
    // final level; the transition's own thread re-enters the lock and sees each intermediate
    // level.
    synchronized (_runLevelWriteLock) {
      return internalGetRunLevel();
    }
  }

  public Runlevel getRunLevelNoLock() {
    // Reads the field with no lock at all, so it can return a level in the middle of a multi-step
    // transition.
    return _runLevel;
  }

  public static Runlevel getStartingRunlevel() {
    // Precedence is the server.runlevel property if non-empty, then the server.no.daemons flag,
    // then MULTIUSER.
    final String startingRunlevel = System.getProperty("server.runlevel");
    if (!StringUtils.isEmpty(startingRunlevel)) {
      Runlevel runlevel;
      try {
        // A numeric value such as 3 is looked up by number; a value such as NODAEMONS fails to
        // parse and is looked up by name instead.
        final int value = Integer.parseInt(startingRunlevel);
        runlevel = Runlevel.getRunlevel(value);
      } catch (final NumberFormatException e) {
        runlevel = Runlevel.getRunlevel(startingRunlevel);
      }
      return runlevel;
    }
    if (startServerInNoDaemons()) {
      return Runlevel.NODAEMONS;
    }
    return Runlevel.MULTIUSER;
  }

  /**
   * Moves the server to the specified runlevel, passing through each intermediate runlevel in order.
   * See the {@link gw.api.system.server.Runlevel} definitions for what each run level implies.
   *
   * @param runLevel the level to set the server to
   * @throws GWLifecycleException if you attempt to raise the runlevel while the database is upgrading or awaiting upgrade,
   *                              or if a component fails to start
   */
  public void setRunLevel(final Runlevel runLevel) throws GWLifecycleException {
    synchronized (_runLevelWriteLock) {
      // The null check runs inside the lock and before any state is touched, so a null argument
      // changes nothing.
      ArgCheck.nonNull(runLevel, "runLevel");

      final ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.CHANGE_RUNLEVEL);

      // Both reads happen under the write lock, so no other thread can change the level or begin a
      // transition between them.
      final Runlevel currentRunlevel = internalGetRunLevel();
      final RunlevelTransition currentTransition = getAttemptingTransition();
      if (currentRunlevel != runLevel) {
        // Only a real change records a transition; asking for the current level leaves an outer
        // call's record in place, though this call's finally still clears it.
        setAttemptingTransition(currentRunlevel, runLevel);
      }

      try {
        // If a transition is already in progress, only a decrease below the runlevel being attempted
        // is carried out; no new transition is started.
        if (currentTransition != null) {
          // Reached when setRunLevel is re-entered on the thread that holds the write lock. When
          // increaseRunLevelTo fails entering a level it calls back with the stored level, which
          // is earlier than the attempted one, so the half-entered level is left starting from its
          // own leave steps.
          if (currentTransition.attemptingRunlevel != null && runLevel.isEarlier(currentTransition.attemptingRunlevel)) {
            decreaseRunLevelTo(runLevel, currentTransition.attemptingRunlevel);
          }

        } else if (runLevel.isEarlier(currentRunlevel)) {
          // normal case
          decreaseRunLevelTo(runLevel, currentRunlevel);

        } else if (currentRunlevel.isEarlier(runLevel)) {
          // normal case
          final Database database = DatabaseDependencies.getDatabase();
          // Raising is refused while the database is upgrading or awaiting upgrade; lowering is
          // still allowed, and a null database skips the check.
          if (database != null && database.isUpgrading()) {
            throw new GWLifecycleException("Cannot change server mode while server is upgrading or awaiting upgrade");
          } else {
            increaseRunLevelTo(runLevel);
          }

        }

      } finally {
        // Runs even when raising throws, so the next setRunLevel starts without a stale
        // transition; a nested call clears the outer call's record here as well.
        resetAttemptingTransition();
        Profiler.pop(profilerFrame);
      }
    }
  }

  public void forceRunLevelForTest(final Runlevel runLevel) {
    // Writes the field directly, bypassing both locks, the callbacks and notifyAll, so threads in
    // waitForRunLevel are not woken by it.
    _runLevel = runLevel;
  }

  public void waitForStartingRunLevel() {
    // A timeout of 0 means waiting with no time limit.
    waitForRunLevel(getStartingRunlevel(), 0);
  }

  public void waitForElnovioStartupRunLevel() {
    waitForRunLevel(Runlevel.ELNOVIO_STARTUP, 0);
  }

  public void checkRunLevelWriteLockIsHeldByCurrentThread() {
    // Components can call this from start or stop to insist that a runlevel change drives them;
    // the check is skipped whenever tests are running.
    if (!isRunningTests() && !runLevelWriteLockHeldByCurrentThread()) {
      throw new IllegalStateException("InitTab._runLevelWriteLock is not held. "
                                      + "Probably, this component is started or stopped incorrectly.");
    }
  }

  /**
   * Gets the write lock for runlevel transitions and calls the provided callable with the lock held, returning the
   * result or propagating a thrown exception.
   *
   * @throws Exception if callable.call() throws exception
   */
  public <T> T runWithWriteLock(final Callable<T> callable) throws Exception {
    // While the callable runs, no runlevel transition can start; the lock is re-entrant, so the
    // callable may itself call setRunLevel.
    synchronized (_runLevelWriteLock) {
      return callable.call();
    }
  }

  /**
   * Returns true iff _runLevelWriteLock is currently held by this thread.
   * <p>
   * NOTE: runLevelLocksHeldByCurrentThread() also reports the read lock.
   */
  public boolean runLevelWriteLockHeldByCurrentThread() {
    // Checks only the write lock: a thread inside waitForRunLevel or internalSetRunLevel that
    // holds just the read lock gets false.
    return Thread.holdsLock(_runLevelWriteLock);
  }

  /**
   * Returns true iff either _runLevelWriteLock or _runLevelReadLock is currently held by this thread.
   */
  public boolean runLevelLocksHeldByCurrentThread() {
    return Thread.holdsLock(_runLevelWriteLock) || Thread.holdsLock(_runLevelReadLock);
  }

  /**
   * extension support
   */
  private final ExtensionDelegate<ModuleInitTab> _extensionModules = new ExtensionDelegate<ModuleInitTab>(ModuleInitTab.class);

  /**
   * registers new InitTab extension.
   */
  protected void registerModuleExtension(final ModuleInitTab extension) {
    // Extensions are visited in the delegate's iteration order on the way up and in the reverse of
    // that order on the way down.
    _extensionModules.registerExtension(extension);
  }

  protected void unregisterModuleExtension(final ModuleInitTab extension) {
    _extensionModules.unregisterExtension(extension);
  }

  protected void setupModuleExtensions() {
    // overridden by subclasses to register their extensions; called from enterElnovioStartup()
  }

  /**
   * Called from enterElnovioStartup after the metadata, server and platform dependency sets are
   * installed, so application dependencies can rely on them.
   */
  public abstract void setupAppDependencies();

  // Dependencies started so far, in start order
  private ArrayList<Startable> _startedDependencies = new ArrayList<Startable>();

  /**
   * Returns the live list, not a copy; changes made by the caller alter what stopDependency will
   * find and stop.
   */
  public ArrayList<Startable> getStartedDependencies() {
    return _startedDependencies;
  }

  /**
   * Start a dependency and add it to the runlevel's started dependencies list.
   *
   * @throws RuntimeException if the startable fails to start
   */
  protected final void startDependency(final Object dependency) throws RuntimeException {
    // Objects that are not Startable are skipped silently, so callers may pass any dependency
    // object.
    if (dependency instanceof Startable) {
      final Startable startable = (Startable) dependency;
      final String displayName = getDisplayName(startable);
      PLLoggerCategory.SERVER.trace(displayName + " starting...");
      try {
        // Added only after start returns, so a component whose start throws is not added and
        // stopDependency will not try to stop it.
        startable.start();
        _startedDependencies.add(startable);
      } catch (final Exception e) {
        // The failure is rethrown unchecked through GosuExceptionUtil.forceThrow with the
        // dependency's toString; increaseRunLevelTo catches it and rolls the level back.
        throw GosuExceptionUtil.forceThrow(e, dependency.toString());
      } finally {
      PLLoggerCategory.SERVER.trace(displayName + " started");
      }
    }
  }

  /**
   * Stops a dependency and removes it from the runlevel's started dependencies list.
   * This is a void method because if stopping a dependency fails, we can't do any cleanup - exceptions should be logged
   * only.
   */
  protected final void stopDependency(final Object dependency) {
    if (dependency instanceof Startable) {
      final Startable startable = (Startable) dependency;
      final String displayName = getDisplayName(startable);
      PLLoggerCategory.SERVER.trace(displayName + " stopping...");
      try {
        // remove returns false when the component was never started or was already stopped, so
        // stop runs once per recorded start and is not called for a failed start.
        if (_startedDependencies.remove(startable)) {
          startable.stop();
        }
      } catch (final Exception e) {
        // Stop failures are only logged, so the rest of the leave sequence still runs.
        exceptionWhileStoppingComponent(e);
      } finally {
        PLLoggerCategory.SERVER.trace(displayName + " stopped");
      }
    }
  }

  private String getDisplayName(final Startable startable) {
    // Example: FooImpl extending Foo contains the parent name and becomes Foo; BarImpl extending
    // Object keeps its own name and then loses the suffix to become Bar.
    final Class<? extends Startable> clazz = startable.getClass();
    String displayName = clazz.getSimpleName();

    final Class<?> parentClazz = clazz.getSuperclass();
    final String parentDisplayName = parentClazz.getSimpleName();

    if (displayName.contains(parentDisplayName)) {
      displayName = parentDisplayName;
    }
    if (displayName.endsWith(IMPL_SUFFIX)) {
      displayName = displayName.substring(0, displayName.length() - IMPL_SUFFIX.length());
    }
    return displayName;
  }

  /**
   * Sets up the platform dependencies.
   */
  protected void setupPLDependencies() {
    // Overridable so a subclass can replace the platform dependency set; enterElnovioStartup calls
    // it after the metadata and server sets.
    ProductionPLDependencySet.setDependencies();
  }

  protected void platformInitializeSanityChecks() {
    // Registers the CONFIG_XML resource as a required file; the constructor calls that follow
    // create platform checks whose instances are not kept here.
    FileExistsSanityCheck.addRequiredFile(PLConfigResourceKeys.CONFIG_XML);
    new DefaultLanguageLocaleSanityCheck();
    new DefaultRoundingModeSanityCheck();
    new MaximumUploadSizesSanityCheck();
    new CryptSanityCheck();
    new SingleDefaultOwnerSanityCheck();
    new UnrestrictedUserSanityCheck();
    new FieldValidatorDescriptionsSanityCheck();
    new AvailableCurrenciesMatchCurrencyTypelistSanityCheck();
    new DefaultPhoneCountrySanityCheck();
    new GosuFieldValidatorsSanityCheck();
    new MinMaxAllowedDatesSanityCheck();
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
    // make sure that the common logger categories are initialized before custom ones
    LoggerCategory.class.getName();
    PLLoggerCategory.class.getName();
    // Module categories come after the common ones and before the application's own.
    for (final ModuleInitTab moduleInit : _extensionModules) {
      moduleInit.moduleInitializeLoggerCategories();
    }
    applicationInitializeLoggerCategories();
  }

  private void initializeSanityChecks() {
    // When skipped, no platform, module or application check is registered at all.
    if (!shouldRunSanityChecks()) {
      return;
    }
    // initialize platform sanity checks before module and application sanity checks
    platformInitializeSanityChecks();
    for (final ModuleInitTab moduleInit : _extensionModules) {
      moduleInit.moduleInitializeSanityChecks();
    }
    applicationInitializeSanityChecks();
  }

  private Runlevel internalGetRunLevel() {
    // Reading under the read lock pairs with internalSetRunLevel, which writes and notifies under
    // the same lock.
    synchronized (_runLevelReadLock) {
      return _runLevel;
    }
  }

  void internalSetRunLevel(final Runlevel runLevel) {
    // notifyAll wakes every waitForRunLevel caller; each re-checks its own target and waits again
    // if the new level is still below it.
    synchronized (_runLevelReadLock) {
      _runLevel = runLevel;
      _runLevelReadLock.notifyAll();
    }
  }

  public void waitForRunLevel(final Runlevel runlevel, final long timeoutMilliSecs) {
    // nanoTime measures elapsed time, so wall-clock adjustments do not shorten or lengthen the
    // wait.
    final long startTime = System.nanoTime();
    long timeoutRemaining = timeoutMilliSecs;

    // wait releases this lock while sleeping, which lets internalSetRunLevel acquire it and
    // notify; internalGetRunLevel re-enters it without blocking.
    synchronized (_runLevelReadLock) {
      while (internalGetRunLevel().isEarlier(runlevel)) {
        try {
          // With timeoutMilliSecs 0, timeoutRemaining stays 0 and wait(0) blocks until notified,
          // so the wait has no limit.
          _runLevelReadLock.wait(timeoutRemaining);
        } catch (final InterruptedException e) {
          // InterruptedException must be caught
          // continue waiting.
        }
        if(timeoutMilliSecs > 0) {
          // Remaining milliseconds rounded to the nearest one: a 100 ms timeout with 40.2 ms
          // elapsed gives (100000000 - 40200000 + 500000) / 1000000 = 60. The check below throws
          // before wait could receive 0, which would mean no limit.
          timeoutRemaining = ((timeoutMilliSecs * 1000 * 1000) - (System.nanoTime() - startTime) + 500 * 1000) / (1000 * 1000);
          if (timeoutRemaining <= 0) {
            // Checked only after a wait returns, so at least one wait happens before a timeout is
            // reported; if the target is already reached the loop never runs.
            throw new RuntimeException("Timeout " + timeoutMilliSecs, new TimeoutException());
          }
        }
      }
    }
  }

  private void increaseRunLevelTo(final Runlevel runLevel) throws GWLifecycleException {
    // Cleared first, so a failure from an earlier raise does not outlive a new attempt.
    setStartupException(null);
    // The transition recorded by setRunLevel; this method is only called from setRunLevel after a
    // real change was recorded, so it is non-null.
    final RunlevelTransition transition = getAttemptingTransition();
    try {
      do {
        final Runlevel currentRunLevel = internalGetRunLevel();
        // Marks the level being entered, so a nested setRunLevel during rollback knows which level
        // to leave.
        transition.attemptingRunlevel = currentRunLevel.getNextHighest();
        // Each pass moves up one level; a level with no matching branch below is entered with
        // callbacks and the stored-level update only.
        PLLoggerCategory.SERVER_RUNLEVEL.info("Increasing runlevel to '" + currentRunLevel.getNextHighest() + "'");

        // Run through all callbacks before we enter the run level.
        for (final InitTabCallback callback : getCallbacksCopy()) {
          callback.beforeEnterRunlevel(currentRunLevel.getNextHighest());
        }

        // Start dependencies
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

        // Notification that generic runlevel has been set.
        internalSetRunLevel(currentRunLevel.getNextHighest());

        // Run through all callbacks after we set the run level.
        for (final InitTabCallback callback : getCallbacksCopy()) {
          // afterEnter callbacks run only once the stored level has changed and waiting threads
          // have been woken.
          callback.afterEnterRunlevel(currentRunLevel.getNextHighest());
        }

      } while (shouldIncreaseToNextRunLevel(runLevel)); // run again while the requested runlevel has not been reached
    } catch (final Exception e) {
      // Recorded before rollback, so getStartupException reports the original cause even if
      // rollback logs further errors.
      setStartupException(e);
      PLLoggerCategory.SERVER_RUNLEVEL.error("An exception was thrown while starting a component. " +
                                             "Setting runlevel to " + internalGetRunLevel() + " [" + e.getMessage() + "]");
      try {
        // Passing the unchanged stored level re-enters setRunLevel on this thread, which sees the
        // in-progress transition and leaves the half-entered level. Example: failing while
        // entering DAEMONS runs leaveDaemons, stopping whatever daemon components had already
        // started.
        setRunLevel(internalGetRunLevel());
      } catch (final GWLifecycleException le) {
        handleLifecycleExceptionDuringRunlevelChange(le);
      } catch (final Exception e1) {
        // ignored
      }
      // Thrown after rollback has been attempted, so callers see the failure with the level
      // already lowered.
      throw new GWLifecycleException("An exception was thrown while starting a component. " +
                                     "Setting runlevel to " + internalGetRunLevel(), e);
    } finally {
      // Clears the marker on the captured transition; setRunLevel's finally separately drops the
      // transition itself.
      transition.attemptingRunlevel = null;
    }
  }

  /**
   * Compared against the stored level after each step, so the loop ends as soon as the target
   * level is reached.
   */
  private boolean shouldIncreaseToNextRunLevel(final Runlevel runLevel) {
    final Runlevel currentRunLevel = internalGetRunLevel();
    return currentRunLevel.isEarlier(runLevel);
  }

  /**
   * The loop body runs at least once, so callers must pass a runLevel earlier than
   * currentRunLevel. currentRunLevel is the level whose leave steps run first, and it may be one
   * that was never fully entered. Levels without a branch, such as ELNOVIO_STARTUP, are lowered
   * with callbacks only.
   */
  private void decreaseRunLevelTo(final Runlevel runLevel, Runlevel currentRunLevel) {
    do {
      try {
        // Run through each callbacks before we leave the run level.
        for (final InitTabCallback callback : getCallbacksCopy()) {
          callback.beforeLeaveRunlevel(currentRunLevel);
        }
        // Stop dependencies
        if (currentRunLevel == Runlevel.MULTIUSER) {
          leaveMultiuser();
        } else if (currentRunLevel == Runlevel.DAEMONS) {
          leaveDaemons();
        } else if (currentRunLevel == Runlevel.NODAEMONS) {
          leaveNoDaemons();
        } else if (currentRunLevel == Runlevel.SHUTDOWN) {
          leaveQuiesce();
        }
        // Logged before the level changes; a leave step that throws skips this message but not the
        // level change below.
        PLLoggerCategory.SERVER_RUNLEVEL.info("Decreased runlevel to '" + currentRunLevel.getNextLowest() + "'");
      } catch (final Exception e) {
        // Leave failures are logged and the level still drops, so lowering cannot stall at one
        // level.
        exceptionWhileStoppingComponent(e);
      }

      // The stored level moves down one step on every pass, whether or not the leave steps
      // succeeded.
      currentRunLevel = currentRunLevel.getNextLowest();
      internalSetRunLevel(currentRunLevel);

      for (final InitTabCallback callback : getCallbacksCopy()) {
        callback.afterLeaveRunlevel(currentRunLevel);
      }

    } while (runLevel.isEarlier(internalGetRunLevel())); // Keep going until you get to the right runlevel.
  }

  private void enterQuiesce() throws Exception {
    // This start order is mirrored in reverse by leaveQuiesce, which stops the same components.
    startDependency(PLDependencies.getServiceManager());
    startDependency(ProfilerStartable.INSTANCE);

    // not done when running as the config tool
    if (!_configToolMain) {
      // Turns system configuration errors into log output before that component starts; the config
      // tool leaves this setting alone.
      ServerDependencies.getSystemConfiguration().setLogErrors(true);
    }

    startDependency(ServerDependencies.getSystemConfiguration());
    MemoryUsageMonitor.start(PLLoggerCategory.SERVER_RUNLEVEL); // started after systemConfiguration

    startDependency(PLDependencies.getServiceTokenManager());
    startDependency(PLDependencies.getPluginConfig());

    startDependency(PLDependencies.getExtensionInterfacesManager()); // started before LoginManager

    startDependency(PLDependencies.getLoginManager());

    startDependency(MetadataDependencies.getDataTypeFactory());
    startDependency(PLDependencies.getLanguages());
    startDependency(PLDependencies.getEncryptionManager());
    startDependency(PLDependencies.getMetadataValidator());
    startDependency(PLDependencies.getDisplayNamesLoader());

    startDependency(DatabaseDependencies.getTablePrefixMap());

    final String productName;
    // The Global.AppName display property wins over Version.getAppName when the languages
    // component defines it; Languages was started above, so it can be queried here.
    if (PLDependencies.getLanguages().hasProperty("Global.AppName")) {
      productName = PLDependencies.getLanguages().getProperty("Global.AppName");
    } else {
      productName = Version.getAppName();
    }
    PLLoggerCategory.SERVER_RUNLEVEL.info("***** " + productName + " " + Version.getAppVersion() + "." + Version.getCustomerVersion() + " (Platform " + Version.getPlatformVersion() + ") starting *****");
    if(!isConfigToolMain()) {
        // The marker records, in start order, where this level's plugins begin; the plugins are
        // then started directly rather than through the marker's own start.
        _startedDependencies.add(RunlevelMarker.SHUTDOWN_MARKER);
        PLDependencies.getStartableService().startPluginsAtRunlevel(Runlevel.SHUTDOWN);
    }

    for (final ModuleInitTab moduleInit : _extensionModules) {
      // Each module gets a fresh helper bound to this InitTab, so its dependencies join the same
      // started list.
      moduleInit.moduleEnterQuiesce(new DependencyHelper());
    }
    applicationEnterQuiesce();
    // Clear error types once all initializers have run, unless tests are running.
    if (!isRunningTests() && !isRunningTestsInSuite() && !isRunningUpgradeTest() && !isRunningTestsInHarness()) {
      // Runs after modules and the application have finished entering this level, so error types
      // created during their setup are cleared too.
      TypeSystem.clearErrorTypes();
    }
  }

  private void leaveQuiesce() throws Exception {
    // Application hook first, then modules in reverse order, then plugins, then platform
    // components in roughly the reverse of enterQuiesce's order.
    applicationLeaveQuiesce();
    for (final ModuleInitTab moduleInit : Lists.reverse(ImmutableList.copyOf(_extensionModules))) {
      moduleInit.moduleLeaveQuiesce(new DependencyHelper());
    }
    if(!isConfigToolMain()) {
        _startedDependencies.remove(RunlevelMarker.SHUTDOWN_MARKER);
        PLDependencies.getStartableService().stopPluginsAtRunlevel(Runlevel.SHUTDOWN);
    }

    stopDependency(DatabaseDependencies.getTablePrefixMap());

    stopDependency(PLDependencies.getMetadataValidator());
    stopDependency(PLDependencies.getEncryptionManager());

    stopDependency(PLDependencies.getLanguages());
    stopDependency(MetadataDependencies.getDataTypeFactory());

    stopDependency(PLDependencies.getLoginManager());

    stopDependency(PLDependencies.getExtensionInterfacesManager()); // stopped after LoginManager

    stopDependency(PLDependencies.getPluginConfig());
    stopDependency(PLDependencies.getServiceTokenManager());

    stopDependency(ServerDependencies.getSystemConfiguration());
    stopDependency(ProfilerStartable.INSTANCE);
    stopDependency(PLDependencies.getServiceManager());
    // Stopped last; it was started right after system configuration.
    MemoryUsageMonitor.stop();
  }

  private void enterNoDaemons() throws Exception {
    final ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.NODAEMONS_ENTER);
    try {
      // Database configuration and metadata factories come before the Database component, and the
      // clustering components follow it.
      startDependency(DatabaseDependencies.getDatabaseConfiguration());
      startDependency(ServerDependencies.getManagementAgent());
      startDependency(DatabaseDependencies.getCollationNameMapping());
      startDependency(PLDependencies.getMetadataChecksumCalculator());
      startDependency(DatabaseDependencies.getTypeListTableMetadataFactory());
      startDependency(PLDependencies.getValidatableBeanSorter());
      startDependency(PLDependencies.getVelocitySupport());
      startDependency(PLDependencies.getGWSecurityManager());
      startDependency(DatabaseDependencies.getTableMetadataFactory());
      startDependency(DatabaseDependencies.getSafeOrderingTypeComparator());
      startDependency(DatabaseDependencies.getDatabase());
      startDependency(DatabaseDependencies.getRollingUpgradeDatamodelChangesCache());
      startDependency(PLDependencies.getCommonDependencies());
      startDependency(PLDependencies.getSequenceGenerator());
      startDependency(ServerDependencies.getSecureObjectInputStreamFactory());
      startDependency(ServerDependencies.getClusterChannel());
      startDependency(PLDependencies.getPlannedShutdownManager());
      startDependency(ServerDependencies.getClusteredInitTabComponent());
      startDependency(PLDependencies.getDomainGraphSupport());
      startDependency(PLDependencies.getDomainGraphRegistry());
      startDependency(ServerDependencies.getConfigurationComponent());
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
      startDependency(PLDependencies.getMimeTypeManager());
      startDependency(PLDependencies.getZoneConfiguration());
      startDependency(PLDependencies.getZoneCache());
      startDependency(PLDependencies.getBusinessCalendar());
      startDependency(PLDependencies.getAddressConfiguration());
      startDependency(PLDependencies.getWebController());

      // The locale provider is started directly rather than through startDependency, so it is not
      // in the started list.
      MetadataDependencies.getCurrentLocaleProvider().start();
      startDependency(PLDependencies.getBatchProcessManager());
      startDependency(PLDependencies.getExternalClassConverter());
      startDependency(PLDependencies.getTemplateRendererProvider());
      startDependency(PLDependencies.getIntentionalLoggingConfiguration());
      startDependency(PLDependencies.getDistributedWorkerConfig());

      startDependency(PLDependencies.getArchiveOverlord());
      // The Solr manager starts only when free text search is enabled; leaveNoDaemons reads the
      // same parameter to decide whether to stop it.
      if (PLConfigParameters.FreeTextSearchEnabled.getValue()) {
        startDependency(PLDependencies.getSolrServerMgr());
      }

      startDependency(PLDependencies.getIntegrationConfig());

      startDependency(PLDependencies.getConfigService());
      if(!isConfigToolMain()) {
        _startedDependencies.add(RunlevelMarker.NODAEMONS_MARKER);
        PLDependencies.getStartableService().startPluginsAtRunlevel(Runlevel.NODAEMONS);
      }
      startDependency(PLDependencies.getDefaultDataFileImporter());
      startDependency(DatabaseDependencies.getDeferredUpgrader());

      for (final ModuleInitTab moduleInit : _extensionModules) {
        moduleInit.moduleEnterNoDaemons(new DependencyHelper());
      }

      applicationEnterNoDaemons();
    } finally {
      // The profiler frame closes before the sanity checks, so their time is not counted under
      // NODAEMONS_ENTER.
      Profiler.pop(profilerFrame);
    }

    if (shouldRunSanityChecks()) {
      final SanityChecker sc = SanityChecker.getInstance();
      try {
        // Runs after every NODAEMONS component is up. On failure, the nested setRunLevel(SHUTDOWN)
        // lowers the server before the exception is rethrown to increaseRunLevelTo.
        sc.runPostStartupChecks();
      } catch (final GWLifecycleException le) {
        setRunLevel(Runlevel.SHUTDOWN);
        throw le;
      }
    }
  }

  private void leaveNoDaemons() throws Exception {
    final ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.NODAEMONS_LEAVE);
    try {
      // Mirror of enterNoDaemons: application first, modules in reverse, plugins, then platform
      // components.
      applicationLeaveNoDaemons();
      for (final ModuleInitTab moduleInit : Lists.reverse(ImmutableList.copyOf(_extensionModules))) {
        moduleInit.moduleLeaveNoDaemons(new DependencyHelper());
      }

      stopDependency(PLDependencies.getDefaultDataFileImporter());
      if(!isConfigToolMain()) {
        _startedDependencies.remove(RunlevelMarker.NODAEMONS_MARKER);
        PLDependencies.getStartableService().stopPluginsAtRunlevel(Runlevel.NODAEMONS);
      }

      stopDependency(PLDependencies.getConfigService());

      if (PLConfigParameters.FreeTextSearchEnabled.getValue()) {
        stopDependency(PLDependencies.getSolrServerMgr());
      }
      stopDependency(PLDependencies.getIntentionalLoggingConfiguration());
      stopDependency(PLDependencies.getTemplateRendererProvider());
      stopDependency(PLDependencies.getExternalClassConverter());
      stopDependency(PLDependencies.getBatchProcessManager());

      MetadataDependencies.getCurrentLocaleProvider().stop();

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
      stopDependency(PLDependencies.getIntegrationConfig());
      stopDependency(PLDependencies.getMessagingConfiguration());
      stopDependency(PLDependencies.getSystemClock());
      stopDependency(PLDependencies.getAssignmentEngine());
      stopDependency(PLDependencies.getGroupFinder());
      stopDependency(PLDependencies.getPermissionCache());
      stopDependency(PLDependencies.getGlobalCache());
      stopDependency(ServerDependencies.getClusterCallForwarder());
      stopDependency(ServerDependencies.getConfigurationComponent());
      stopDependency(DatabaseDependencies.getSafeOrderingTypeComparator());
      stopDependency(PLDependencies.getDomainGraphRegistry());
      stopDependency(PLDependencies.getDomainGraphSupport());
      stopDependency(ServerDependencies.getClusteredInitTabComponent());
      stopDependency(PLDependencies.getPlannedShutdownManager());
      stopDependency(ServerDependencies.getClusterChannel());
      stopDependency(ServerDependencies.getSecureObjectInputStreamFactory());
      stopDependency(PLDependencies.getSequenceGenerator());
      stopDependency(PLDependencies.getCommonDependencies());
      stopDependency(DatabaseDependencies.getRollingUpgradeDatamodelChangesCache());
      stopDependency(DatabaseDependencies.getDatabase());
      stopDependency(DatabaseDependencies.getTableMetadataFactory());
      stopDependency(PLDependencies.getGWSecurityManager());
      stopDependency(PLDependencies.getVelocitySupport());
      stopDependency(PLDependencies.getValidatableBeanSorter());
      stopDependency(DatabaseDependencies.getCollationNameMapping());
      stopDependency(DatabaseDependencies.getTypeListTableMetadataFactory());
      stopDependency(PLDependencies.getMetadataChecksumCalculator());
      stopDependency(ServerDependencies.getManagementAgent());
      stopDependency(PLDependencies.getZoneCache());
      stopDependency(PLDependencies.getZoneConfiguration());
      stopDependency(PLDependencies.getAddressConfiguration());
      stopDependency(DatabaseDependencies.getDatabaseConfiguration());
    } catch (final Throwable t) {
      // Anything thrown is logged here and not passed on, so decreaseRunLevelTo's own handler does
      // not see it.
      PLLoggerCategory.SERVER_RUNLEVEL.error("An exception was thrown while stopping a dependency.\n" + t.getMessage(), t);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  private void enterDaemons() throws Exception {
    final ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.DAEMONS_ENTER);
    try {
      // Flush the cache
      if (PLDependencies.getGlobalCache() != null) {
        PLDependencies.getGlobalCache().flushCaches();
      }

      startDependency(PLDependencies.getWorkflowEngine());
      startDependency(PLDependencies.getWorkflowStatsManager());
      startDependency(PLDependencies.getDistributedWorkerManager());
      startDependency(ServerDependencies.getWorkItemSetWorkQueueManager());
      startDependency(PLDependencies.getScheduler());
      // Message request processing first: the destinations the QPlexor starts start their nodes.
      startDependency(PLDependencies.getPreprocessor());
      startDependency(PLDependencies.getQPlexor());
      startDependency(PLDependencies.getInboundIntegrationService());
      startDependency(PLDependencies.getVersionsCache());

    if(!isConfigToolMain()) {
        _startedDependencies.add(RunlevelMarker.DAEMONS_MARKER);
        PLDependencies.getStartableService().startPluginsAtRunlevel(Runlevel.DAEMONS);
    }
      for (final ModuleInitTab moduleInit : _extensionModules) {
        moduleInit.moduleEnterDaemons(new DependencyHelper());
      }

      applicationEnterDaemons();

      // Instantiate the LoginAPI type through its no-argument constructor.
      final IType typeToInstantiate = TypeSystem.getByFullName("gw.wsi.pl.LoginAPI");
      // getConstructor(new IType[0]) selects the no-argument constructor; the created object is
      // discarded.
      typeToInstantiate.getTypeInfo().getConstructor(new IType[0]).getConstructor().newInstance(new Object[0]);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  private void leaveDaemons() throws Exception {
    final ProfilerFrame daemonsLeave = Profiler.push(ProfilerTag.DAEMONS_LEAVE);
    try {
      // Inbound integration stops before the plugins and the QPlexor, reversing its start after
      // them.
      applicationLeaveDaemons();
      for (final ModuleInitTab moduleInit : Lists.reverse(ImmutableList.copyOf(_extensionModules))) {
        moduleInit.moduleLeaveDaemons(new DependencyHelper());
      }
      stopDependency(PLDependencies.getInboundIntegrationService());

      if(!isConfigToolMain()) {
        _startedDependencies.remove(RunlevelMarker.DAEMONS_MARKER);
        PLDependencies.getStartableService().stopPluginsAtRunlevel(Runlevel.DAEMONS);
      }

      stopDependency(PLDependencies.getQPlexor());
      stopDependency(PLDependencies.getPreprocessor());
      stopDependency(PLDependencies.getScheduler());
      stopDependency(ServerDependencies.getWorkItemSetWorkQueueManager());
      stopDependency(PLDependencies.getDistributedWorkerManager());
      stopDependency(PLDependencies.getWorkflowStatsManager());
      stopDependency(PLDependencies.getWorkflowEngine());

      // Flush cache
      if (PLDependencies.getGlobalCache() != null) {
        PLDependencies.getGlobalCache().flushCaches();
      }
      FileUtil.clearLocalCleanupTimer();
    } finally {
      Profiler.pop(daemonsLeave);
    }
  }

  private void enterMultiuser() throws Exception {
    Profiler.push(ProfilerTag.MULTIUSER_ENTER);
    // Flush the cache
    if (PLDependencies.getGlobalCache() != null) {
      PLDependencies.getGlobalCache().flushCaches();
    }
    if(!isConfigToolMain()) {
      _startedDependencies.add(RunlevelMarker.MULTIUSER_MARKER);
        PLDependencies.getStartableService().startPluginsAtRunlevel(Runlevel.MULTIUSER);
    }

    for (final ModuleInitTab moduleInit : _extensionModules) {
        moduleInit.moduleEnterMultiuser(new DependencyHelper());
    }
    applicationEnterMultiuser();

    // Preloading runs last, after application multiuser setup, and only when tests are not
    // running.
    launchPreload();
  }

  private void leaveMultiuser() throws Exception {
    final ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.MULTIUSER_LEAVE);
    try {
      // Application first, then modules in reverse order, then plugins; no platform component is
      // stopped at this level.
      applicationLeaveMultiuser();

      for (final ModuleInitTab moduleInit : Lists.reverse(ImmutableList.copyOf(_extensionModules))) {
        moduleInit.moduleLeaveMultiuser(new DependencyHelper());
      }
    if(!isConfigToolMain()) {
      _startedDependencies.remove(RunlevelMarker.MULTIUSER_MARKER);
        PLDependencies.getStartableService().stopPluginsAtRunlevel(Runlevel.MULTIUSER);
    }

      // Flush cache
      if (PLDependencies.getGlobalCache() != null) {
        PLDependencies.getGlobalCache().flushCaches();
      }
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  private void enterElnovioStartup() throws IOException {
    PLApplicationContextClientImpl.init();

    // Extensions must be registered here, before the loops below iterate the registered modules
    // for sanity checks, logger categories and config parameters.
    setupModuleExtensions();
    initializeSanityChecks();

    initializeLoggerCategories();
    initializeModuleConfigParameters();
    VersionPrinter.printModuleVersions();

    // Gosu is initialized only if the execution environment has not done so already, so a repeated
    // startup in one process does not reinitialize it.
    if (!GosuInitialization.instance(TypeSystem.getExecutionEnvironment()).isInitialized()) {
      GosuUtil.initializeGosu();
    }

    PLLoggerCategory.SERVER_RUNLEVEL.info("Setup platform dependencies ...");
    // Dependency sets are installed in a fixed order: metadata, system configuration, server,
    // platform, then application.
    ProductionMetadataDependencySet.setDependencies();
    SystemConfigurationImpl.initialize();
    ProductionServerDependencySet.setDependencies();
    setupPLDependencies();
    PLLoggerCategory.SERVER_RUNLEVEL.info("Platform dependency setup complete.");

    PLLoggerCategory.SERVER_RUNLEVEL.info("Setup application dependencies ...");
    setupAppDependencies();
    PLLoggerCategory.SERVER_RUNLEVEL.info("Application dependency setup complete.");

    GWEnvironment env = PLDependencies.getEnvironment();
    // A null environment name is logged as not specified; any other value is shown in quotes.
    PLLoggerCategory.SERVER_RUNLEVEL.info("SERVERID initialized to '{}', ENV is {}, server roles are {}", new Object[]{env.getServerId(), env.getEnv()==null ? "not specified" : "'"+ env.getEnv() +"'",env.getServerRoles()});
    // String concatenation turns the server id into text, giving the text null when the id is
    // null.
    MDCHelper.configureServer(""+env.getServerId());

    if (shouldRunSanityChecks()) {
      try {
        // Runs last in this step, after every dependency set is installed.
        SanityChecker.getInstance().runPreStartupChecks();
      } catch (final GWLifecycleException le) {
        // GWLifecycleException is checked and this method only declares IOException, so wrap it.
        throw new RuntimeException(le);
      }
    }
  }

  private void initializeModuleConfigParameters() {
    // Modules are visited in the extension delegate's iteration order.
    for (final ModuleInitTab moduleInit : _extensionModules) {
      moduleInit.moduleInitializeConfigParameters();
    }
  }

  private void exceptionWhileStoppingComponent(final Exception e) {
    // Reports the stored level at the moment of failure.
    PLLoggerCategory.SERVER_RUNLEVEL.error("An exception was thrown while stopping a component at runlevel " +
              internalGetRunLevel() + ". This should not happen. Runlevel change will continue.", e);
  }

  private void handleLifecycleExceptionDuringRunlevelChange(final GWLifecycleException le) {
    // Logged as a warning with an empty message; the exception carries the detail.
    PLLoggerCategory.SERVER_RUNLEVEL.warn("", le);
  }

  @Nullable
  public RunlevelTransition getAttemptingTransition() {
    // Null unless a setRunLevel call is in progress.
    return _attemptingTransition;
  }

  @VisibleForTesting
  void setAttemptingTransition(final Runlevel from, final Runlevel to) {
    // Also captures the calling thread as the transition owner.
    _attemptingTransition = new RunlevelTransition(from, to);
  }

  @VisibleForTesting
  void resetAttemptingTransition() {
    _attemptingTransition = null;
  }

  /**
   * Whether this process runs as the config tool. Defaults to false.
   */
  private boolean _configToolMain;

  public boolean isConfigToolMain() {
    return _configToolMain;
  }

  /**
   * Controls whether this process runs as the config tool.
   * When set, runlevel markers are not tracked and plugins are not started or stopped per runlevel,
   * and system configuration errors are not switched to logging when entering quiesce.
   */
  public void setConfigToolMain(boolean configToolMain) {
    _configToolMain = configToolMain;
  }

  public long getUptimeSeconds() {
    // Whole seconds, truncated: 125400 ms since class load gives 125.
    return (System.currentTimeMillis()-startedAt)/1000;
  }

  static {
    // registers the server mode warning
    _callbacks.add(new DevModeWarning());
  }

  /**
   * Built-in callback registered by the static initializer; of its four hooks, only
   * afterEnterRunlevel does anything.
   */
  private static class DevModeWarning implements InitTabCallback {
    @Override
    public void afterEnterRunlevel(final Runlevel runlevel) {
      // Warn when the starting runlevel or MULTIUSER has been reached.
      if (runlevel.equals(getStartingRunlevel()) || runlevel.equals(Runlevel.MULTIUSER)) {
        // Dev and test modes each log their own warning; other modes log none.
        if (PLDependencies.getServerMode().isDev()) {
          logModeWarning(runlevel, new DisplayKey("Java.ServerMode.Warning.Dev"));
        } else if (PLDependencies.getServerMode().isTest()) {
          logModeWarning(runlevel, new DisplayKey("Java.ServerMode.Warning.Test"));
        }

        // check for a Dynamic Code Evolution VM
        final Object vmName = System.getProperties().get("java.vm.name");
        // The java.vm.name property may be absent, so it is null-checked before the substring
        // test.
        if (vmName != null && vmName.toString().contains("Dynamic Code Evolution")) {
          logModeWarning(runlevel, new DisplayKey("Java.DCECM.Warning"));
        }
      }
    }

    private void logModeWarning(final Runlevel runlevel, final DisplayKey messageKey) {
      // Reaching a starting level below NODAEMONS therefore logs nothing.
      if (!runlevel.isEarlier(Runlevel.NODAEMONS)) {
        PLLoggerCategory.SERVER.warn("");
        // The DisplayKey's tag is looked up through gw.api.locale.DisplayKey to get the localized
        // message text.
        PLLoggerCategory.SERVER.warn("!!! " + gw.api.locale.DisplayKey.get(messageKey.getTag()));
        PLLoggerCategory.SERVER.warn("");
      }
    }

    @Override
    public void afterLeaveRunlevel(final Runlevel runlevel) {
      // do nothing
    }

    @Override
    public void beforeEnterRunlevel(final Runlevel runlevel) {
      // do nothing
    }

    @Override
    public void beforeLeaveRunlevel(final Runlevel runlevel) {
      // do nothing
    }

    @Override
    public int compareTo(@Nonnull final InitTabCallback o) {
      // Compares equal to every callback, so its place in the sorted copy depends on the other
      // callbacks' compareTo and on sort stability.
      return 0;
    }
  }

  private void launchPreload() {
    if (!isRunningTests()) {
      new ServerPreloader().preload();
    }
  }

  /**
   * An inner class, so each helper calls startDependency and stopDependency on its enclosing
   * InitTab and module components land in the same started list; the private constructor means
   * only InitTab creates helpers.
   */
  public class DependencyHelper {
    private DependencyHelper() {}

    public void startModuleDependency(final Startable dependency) {
      startDependency(dependency);
    }

    public void stopModuleDependency(final Startable dependency) {
      stopDependency(dependency);
    }
  }

  /**
   * Represents a marker in runlevel services list
   */
  @VisibleForTesting
  public enum RunlevelMarker implements Startable, ImInUrData {
    /**
     * Each marker's runlevel tells start and stop which plugins to drive.
     */
    SHUTDOWN_MARKER(Runlevel.SHUTDOWN),
    NODAEMONS_MARKER(Runlevel.NODAEMONS),
    DAEMONS_MARKER(Runlevel.DAEMONS),
    MULTIUSER_MARKER(Runlevel.MULTIUSER);
    private Runlevel _runlevel;

    RunlevelMarker(Runlevel runlevel) {
      _runlevel = runlevel;
    }

    public Runlevel getRunlevel() {
      return _runlevel;
    }

    /**
     * Starts plugins under the specified runlevel
     */
    @Override
    public void start() throws Exception {
      // The enter methods call startPluginsAtRunlevel themselves and only add the marker to the
      // list; this start runs when something starts the marker as a Startable.
      PLDependencies.getStartableService().startPluginsAtRunlevel(_runlevel);
    }

    /**
     * Stops plugins under the specified runlevel
     */
    @Override
    public void stop() throws Exception {
      PLDependencies.getStartableService().stopPluginsAtRunlevel(_runlevel);
    }
  }

  /**
   * Snapshot of one setRunLevel call: its from and to levels, the thread that made it, and the
   * level currently being entered.
   */
  public static class RunlevelTransition {
    private final Runlevel from;
    private final Runlevel to;
    private final Thread thread;

    /**
     * Written directly by increaseRunLevelTo and read by setRunLevel through outer-class access;
     * null except while a raise is entering a level.
     */
    private Runlevel attemptingRunlevel;

    public RunlevelTransition(@Nonnull final Runlevel from, @Nonnull final Runlevel to) {
      this.from = Objects.requireNonNull(from);
      this.to = Objects.requireNonNull(to);
      // When created by setRunLevel, this is the thread that holds the write lock for the
      // transition's lifetime.
      this.thread = Thread.currentThread();
    }

    @Nonnull
    public Runlevel getFrom() {
      return from;
    }

    @Nonnull
    public Runlevel getTo() {
      return to;
    }

    @Nonnull
    public Thread getThread() {
      return thread;
    }
  }
}
