package com.elnovio.pl.system.cluster;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Iterators;
import com.google.common.collect.Sets;
import com.google.common.io.Resources;
import com.google.common.primitives.Primitives;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.gosu.GosuPluginContainer;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.system.PLConfigParameters;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Creates safe implementations of <code>ObjectInputStream</code> that restrict deserialization of classes based on black and white lists.
 * Both the blacklist and the whitelist can contain regular class names (exact matches) and packages (wildcarded class names).
 * The blacklist additionally and hardcoded in the platform code is predefined to contain gadget chain classes.
 * The blacklist is enabled by default.
 * The whitelist contains application-defined class names and is defined by {@link #createClassNamePredicateSet}.
 * <p>
 * The whitelist is optional and can be enabled by setting the {@link PLConfigParameters#SerializationWhitelistEnabled}.
 * <p>
 * Note: the blacklist takes precedence over the whitelist.
 */
public class SecureObjectInputStreamFactory implements Startable {

  /**
   * Blacklist of the classes predefined in the platform
   */
  private static final List<String> PL_BLACKLIST = ImmutableList
      .of("org.apache.commons.collections.functors.InvokerTransformer",
          "org.apache.commons.collections.functors.InstantiateTransformer",
          "org.apache.commons.collections.functors.InstantiateFactory",
          "org.apache.commons.collections.functors.PrototypeFactory",

          "gw.internal.ext.org.apache.commons.collections.functors.InvokerTransformer",
          "gw.internal.ext.org.apache.commons.collections.functors.InstantiateTransformer",
          "gw.internal.ext.org.apache.commons.collections.functors.InstantiateFactory",
          "gw.internal.ext.org.apache.commons.collections.functors.PrototypeFactory",

          "gw.internal.ext.xml.org.apache.commons.collections.functors.InvokerTransformer",
          "gw.internal.ext.xml.org.apache.commons.collections.functors.InstantiateTransformer",
          "gw.internal.ext.xml.org.apache.commons.collections.functors.InstantiateFactory",
          "gw.internal.ext.xml.org.apache.commons.collections.functors.PrototypeFactory",

          "org.codehaus.groovy.runtime.ConvertedClosure",
          "org.codehaus.groovy.runtime.MethodClosure",

          "org.springframework.beans.factory.ObjectFactory"
      );


  /**
   * Whitelist of the classes predefined in the platform
   */
  private static final List<String> PL_WHITELIST = ImmutableList.<String>builder()
      .addAll(getPrimitiveClassNames())
      .add("com.google.common.collect.*")
      .add("com.elnovio.commons.metadata.i18n.config.GWLanguage")
      .add("com.elnovio.commons.metadata.i18n.config.sizing.HeurisiticsParameters")
      .add("com.elnovio.commons.metadata.schema.i18n.CollationStrength")
      .add("com.elnovio.pl.plugin.StartablePluginMessage")
      .add("com.elnovio.pl.plugin.StartablePluginMessage$Action")
      .add("com.elnovio.pl.plugin.system.internal.ClusterWideTestingClockBase$ReloadTimeAck")
      .add("com.elnovio.pl.plugin.system.internal.ClusterWideTestingClockBase$ReloadTimeMessage")
      .add("com.elnovio.pl.system.batchprocessing.BatchProcessManagerImpl$ProcessStatusRequest")
      .add("com.elnovio.pl.system.cache.CacheChangeBatch")
      .add("com.elnovio.pl.system.cluster.ClusterCallForwarderImpl$ServiceCallForwardMessage")
      .add("com.elnovio.pl.system.cluster.impl.ClusterMemberDetails")
      .add("com.elnovio.pl.system.cluster.impl.ClusterMemberImpl")
      .add("com.elnovio.pl.system.cluster.impl.Response")
      .add("com.elnovio.pl.system.cluster.impl.messages.AreYouAliveRequest")
      .add("com.elnovio.pl.system.cluster.impl.messages.NewMemberNotification")
      .add("com.elnovio.pl.system.cluster.impl.messages.StopMemberNotification")
      .add("com.elnovio.pl.system.database.checker.ConsistCheckRunParms")
      .add("com.elnovio.pl.system.database.datamodel.datadistribution.DataDistRunParms")
      .add("com.elnovio.pl.system.database.dbstatistics.UpdateStatsRunParms")
      .add("com.elnovio.pl.system.database.dmv.DMVReportParams")
      .add("com.elnovio.pl.system.database.upgrade.rolling.RollingUpgradeProcessCompletedNotification")
      .add("com.elnovio.pl.system.exception.AlreadyRunningException")
      .add("com.elnovio.pl.system.exception.BatchProcessException")
      .add("com.elnovio.pl.system.integration.messaging.dispatch.cluster.DestMessage")
      .add("com.elnovio.pl.system.integration.messaging.dispatch.cluster.DestMessage$Action")
      .add("com.elnovio.pl.system.integration.messaging.dispatch.cluster.PreprocessorMessage")
      .add("com.elnovio.pl.system.integration.messaging.dispatch.cluster.PreprocessorMessage$Action")
      .add("com.elnovio.pl.system.integration.plugins.startable.PluginInfoBuilder$PluginInfoImpl")
      .add("com.elnovio.pl.system.lease.BatchProcessLeaseMgrMessage")
      .add("com.elnovio.pl.system.lease.DestinationLeaseMgrMessage")
      .add("com.elnovio.pl.system.lease.MessageRequestLeaseMgrMessage")
      .add("com.elnovio.pl.system.lease.LeaseMgrMessage")
      .add("com.elnovio.pl.system.lease.LeaseMgrMessage$Action")
      .add("com.elnovio.pl.system.lease.PluginLeaseMgrMessage")
      .add("com.elnovio.pl.system.scheduler.ScheduleChangedNotification")
      .add("com.elnovio.pl.system.server.ComponentPlannedShutdownStatusImpl")
      .add("com.elnovio.pl.system.server.NodePlannedShutdownStatusImpl")
      .add("com.elnovio.pl.system.server.config.manager.ConfigVerificationResults")
      .add("com.elnovio.pl.system.server.config.manager.ConfigVerificationResults$FileMismatchInfo")
      .add("com.elnovio.pl.system.server.config.manager.ConfigVerificationResults$VerificationResult")
      .add("com.elnovio.pl.system.server.config.manager.ConfigVerificationResults$VerifierConfigMismatchInfo")
      .add("com.elnovio.pl.system.staging.impl.DBStatsUpdatedTableImportBatchProcessParams")
      .add("com.elnovio.pl.system.staging.impl.ErrorClearedTableImportBatchProcessParams")
      .add("com.elnovio.pl.system.staging.impl.ExcludedDeletedTableImportBatchProcessParams")
      .add("com.elnovio.pl.system.staging.impl.ExclusionClearedTableImportBatchProcessParams")
      .add("com.elnovio.pl.system.staging.impl.ExclusionPopTableImportBatchProcessParams")
      .add("com.elnovio.pl.system.staging.impl.IntegrityCheckedTableImportBatchProcessParams")
      .add("com.elnovio.pl.system.staging.impl.LoadedTableImportBatchProcessParams")
      .add("com.elnovio.pl.system.staging.impl.LoadedTableImportBatchProcessParams$SourceLoadedTableImportBatchProcessParams")
      .add("com.elnovio.pl.system.staging.impl.LoadedTableImportBatchProcessParams$ZoneSourceLoadedTableImportBatchProcessParams")
      .add("com.elnovio.pl.system.staging.impl.StagingClearedTableImportBatchProcessParams")
      .add("com.elnovio.pl.system.staging.impl.TablesEncryptedTableImportBatchProcessParams")
      .add("com.elnovio.pl.system.database.workitemset.WorkItemSetWorkQueueManager$SetWorkerCountNotification")
      .add("com.elnovio.pl.system.workqueue.WorkQueueMessage")
      .add("com.ibm.icu.util.ULocale")
      .add("gw.api.admin.DestinationMessageStatistics")
      .add("gw.api.database.AWRReportUserSettings")
      .add("gw.api.messaging.ExternalDestinationConfig")
      .add("gw.api.messaging.MessageProcessingDirection")
      .add("gw.api.startable.StartablePluginState")
      .add("gw.api.system.cluster.UserSessionInfo")
      .add("gw.api.system.server.ShutdownOptions")
      .add("gw.api.tools.ProcessID")
      .add("gw.api.webservice.maintenanceTools.ProcessStatus")
      .add("gw.internal.gosu.parser.AbstractTypeRef")
      .add("gw.i18n.ILocale")
      .add("typekey.BatchProcessType")
      .add("gw.pl.persistence.core.Key")
      .add("java.io.*")
      .add("java.lang.*")
      .add("java.math.*")
      .add("java.net.*")
      .add("java.util.*")
      .build();
  private static final String RESOURCE_PATH_TEMPLATE = "com/elnovio/security/serialization-%s.lst";
  private static final String BLACKLIST = "blacklist";
  private static final String WHITELIST = "whitelist";

  /**
   * Returns the list of names of all primitive types.
   */
  public static Collection<String> getPrimitiveClassNames() {
    // Primitive names such as "int" and "void" are whitelisted, so a serialized Class object for a
    // primitive type passes the whitelist.
    return Primitives.allPrimitiveTypes().stream()
        .map(Class::getName)
        .collect(Collectors.toList());
  }

  /**
   * Initializes {@code SecureObjectInputStreamFactory} and installs it into {@link ServerDependencies}.
   */
  public static void init() {
    // The installed instance is not started. createInputStream and the other accessors throw until
    // start() runs.
    ServerDependencies.setSecureObjectInputStreamFactory(new SecureObjectInputStreamFactory());
  }

  /**
   * start() builds the complete state before this single volatile write publishes it. Streams keep
   * the state they were created with, even after stop() or a later start().
   */
  private volatile ComponentState _state;

  @VisibleForTesting
  public SecureObjectInputStreamFactory() {
  }

  /**
   * Creates a safe {@link ObjectInputStream} based on the current blacklist and the whitelist.
   */
  public ObjectInputStream createInputStream(InputStream inputStream) throws IOException {
    return new SecureObjectInputStream(getComponentState(), inputStream);
  }

  /**
   * Creates a safe {@link ObjectInputStream} based on the current blacklist and the whitelist. Unlike
   * its parent, this instance is Gosu plugin aware in that it will try to resolve any class that is not
   * already available as a platform system class, against Gosu plugins.
   * <p>
   * Use this for when you need to be able to deserialize objects that have Gosu {@link gw.lang.reflect.IType} instances
   * in their type hierarchy.
   */
  public ObjectInputStream createGosuAwareInputStream(InputStream inputStream) throws IOException {
    return new SecureObjectInputStream(getComponentState(), inputStream) {
      @Override
      protected Class<?> resolveClassInternal(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        // The allow-check has already run in the final resolveClass before this is called. A
        // denial therefore never reaches this catch, and the Gosu fallback only handles names that
        // passed the check but that the default loader could not find.
        try {
          return super.resolveClassInternal(desc);
        } catch (ClassNotFoundException e) {
          // Try to resolve the Gosu Type
          return Class.forName(desc.getName(), false, GosuPluginContainer.instance());
        }
      }
    };
  }

  /**
   * Returns the list of successfully deserialized classes.
   */
  public Set<String> getAllDeserializedClassNames() {
    // This is a sorted, immutable snapshot of the concurrent set. Later deserializations do not
    // change the returned set.
    return ImmutableSortedSet.copyOf(getComponentState()._deserializedClasses);
  }

  /**
   * Returns the list of successfully deserialized classes that didn't match the whitelist.
   *
   * @see #getAllDeserializedClassNames()
   */
  public Set<String> getNonWhitelistedDeserializedClassNames() {
    ComponentState state = getComponentState();
    // The whitelist is applied here whether or not it is enabled. The result is a sorted,
    // immutable snapshot.
    Set<String> result = state._deserializedClasses.stream()
        .filter(state._whitelist.negate())
        .collect(Collectors.toSet());
    return ImmutableSortedSet.copyOf(result);
  }

  private ComponentState getComponentState() {
    // The field is read once into a local, so a concurrent stop() cannot null it between the check
    // and the return.
    ComponentState state = _state;
    if (state == null) {
      // Thrown both before start() and after stop().
      throw new IllegalStateException(getClass().getSimpleName() + " is not started");
    }
    return state;
  }

  @Override
  public void start() throws Exception {
    ClassNamePredicateSet blacklist = loadBlacklist();
    boolean whitelistEnabled = isWhitelistEnabled();
    ClassNamePredicateSet whitelist = loadWhitelist(whitelistEnabled);
    _state = new ComponentState(blacklist, whitelist, whitelistEnabled);
  }

  @Override
  public void stop() throws Exception {
    _state = null;
  }

  /**
   * True if the whitelist is enabled.
   */
  @VisibleForTesting
  boolean isWhitelistEnabled() {
    return PLConfigParameters.SerializationWhitelistEnabled.getValue();
  }

  /**
   * Loads the whitelist.
   *
   * @param whiteListEnabled The whitelist is loaded regardless of its enabled flag but is only used when it's enabled.
   */
  @VisibleForTesting
  ClassNamePredicateSet loadWhitelist(boolean whiteListEnabled) throws IOException {
    // Passing the enabled flag means an illegal customer whitelist line fails start() only when
    // the whitelist is actually used. Otherwise the line is logged and skipped.
    return createClassNamePredicateSet(true, whiteListEnabled);
  }

  /**
   * Loads the blacklist.
   */
  @VisibleForTesting
  ClassNamePredicateSet loadBlacklist() throws IOException {
    // An illegal customer blacklist line always fails start().
    return createClassNamePredicateSet(false, true);
  }

  /**
   * Returns the hardcoded list of patterns.
   */
  @VisibleForTesting
  List<String> getPlatformList(boolean whitelist) {
    return whitelist ? PL_WHITELIST : PL_BLACKLIST;
  }

  /**
   * Returns the resources containing the predefined patterns.
   */
  @VisibleForTesting
  Iterator<URL> getResourceUrls(boolean whitelist, String listname) throws IOException {
    // getResources returns every matching resource on the classpath, so lists from several jars
    // are merged. For example, listname "whitelist" resolves to
    // "com/elnovio/security/serialization-whitelist.lst".
    return Iterators.forEnumeration(SecureObjectInputStreamFactory.class.getClassLoader()
        .getResources(String.format(RESOURCE_PATH_TEMPLATE, listname)));
  }

  /**
   * Returns the resource containing customer defined patterns.
   */
  @VisibleForTesting
  File getCustomerFile(boolean whitelist) {
    if (whitelist) {
      return PLConfigResourceKeys.SERIALIZATION_WHITELIST.getFile();
    }
    return PLConfigResourceKeys.SERIALIZATION_BLACKLIST.getFile();
  }

  /**
   * Creates the whitelist or the blacklist.
   *
   * @param whiteList                    true - whitelist, false - blacklist
   * @param throwIfCustomerFileIllegal if true, an illegal pattern in the customer file makes
   *                                   {@link #parsePredicate} throw {@link IllegalArgumentException};
   *                                   otherwise the pattern is logged and skipped.
   */
  private ClassNamePredicateSet createClassNamePredicateSet(boolean whiteList, boolean throwIfCustomerFileIllegal) throws IOException {
    ImmutableList.Builder<ClassNamePredicate> predicates = ImmutableList.builder();

    String name = whiteList ? WHITELIST : BLACKLIST;
    // Sources are read in this order: hardcoded platform patterns, then every classpath resource,
    // then the customer file. All of them add to one set, and none can remove an entry.
    List<String> platformList = getPlatformList(whiteList);
    if (!platformList.isEmpty()) {
      PLLoggerCategory.SERVER_CLUSTER.info("Loading the platform defined serialization {}.", name);
      for (String patternStr : platformList) {
        predicates.add(parsePredicate(patternStr));
      }
    }
    Iterator<URL> resourceUrls = getResourceUrls(whiteList, name);
    while (resourceUrls.hasNext()) {
      URL url = resourceUrls.next();
      PLLoggerCategory.SERVER_CLUSTER.info("Loading serialization {} from {}", name, url);
      // Classpath lists always throw on an illegal line. Only the customer file follows
      // throwIfCustomerFileIllegal.
      Resources.readLines(url, StandardCharsets.UTF_8)
          .forEach(line -> parseFileLine(line, predicates, url.toExternalForm(), true));
    }
    File customerFile = getCustomerFile(whiteList);
    // A missing or absent customer file is not an error. That list then holds only the platform
    // and classpath patterns.
    if (customerFile != null && customerFile.exists()) {
      PLLoggerCategory.SERVER_CLUSTER.info("Loading serialization {} from {}", name, customerFile.getAbsoluteFile());
      Files.readAllLines(customerFile.toPath(), StandardCharsets.UTF_8)
          .forEach(line -> parseFileLine(line, predicates, customerFile.getAbsolutePath(), throwIfCustomerFileIllegal));
    }

    ClassNamePredicateSet predicateSet = new ClassNamePredicateSet(name, predicates.build());
    // This guard avoids joining every pattern into a string when debug logging is off.
    if (PLLoggerCategory.SERVER_CLUSTER.isDebugEnabled()) {
      PLLoggerCategory.SERVER_CLUSTER.debug("Serialization {}:\n{}", name, predicateSet.getPredicates().stream()
          .map(Object::toString)
          .collect(Collectors.joining(System.lineSeparator())));
    }
    return predicateSet;
  }

  /**
   * Parses a single configuration file line.
   */
  private void parseFileLine(String line,
                             ImmutableList.Builder<ClassNamePredicate> predicates,
                             String resourceName, boolean throwIfIllegal) {
    line = line.trim();
    // Only whole-line comments are skipped. Text after a pattern on the same line is not stripped
    // and becomes part of the pattern.
    if (line.isEmpty() || line.startsWith("#")) {
      return;
    }

    if (throwIfIllegal) {
      predicates.add(parsePredicate(line));
    } else {
      ClassNamePredicate predicate = tryParsePredicate(line);
      if (predicate != null) {
        predicates.add(predicate);
      } else {
        PLLoggerCategory.SERVER_CLUSTER.warn("Unable to parse '{}' in {}.", line, resourceName);
      }
    }
  }

  /**
   * Tries to parse the predicate, returns null on error.
   */
  private static ClassNamePredicate tryParsePredicate(String pattern) {
    boolean strict;
    String prefix;
    // "java.util.*" keeps the trailing dot: the prefix becomes "java.util." with strict false, so
    // "java.utilities.X" does not match.
    if (pattern.endsWith(".*")) {
      strict = false;
      prefix = pattern.substring(0, pattern.length() - 1);
    } else {
      strict = true;
      prefix = pattern;
    }
    // This rejects empty patterns and any "*" other than a trailing ".*", for example "*", "a*b"
    // or "com.*.Foo".
    if (Strings.isNullOrEmpty(prefix) || prefix.contains("*")) {
      return null;
    }
    return new ClassNamePredicate(prefix, strict);
  }

  /**
   * Parses the pattern or throws if the pattern is illegal.
   */
  @VisibleForTesting
  static ClassNamePredicate parsePredicate(String pattern) {
    ClassNamePredicate predicate = tryParsePredicate(pattern);
    if (predicate == null) {
      throw new IllegalArgumentException("Illegal pattern: '" + pattern + "'");
    }
    return predicate;
  }

  /**
   * An imutable set of predicate.
   */
  @VisibleForTesting
  static class ClassNamePredicateSet implements Predicate<String> {

    private final String _name;
    private final Set<ClassNamePredicate> _predicates;

    public ClassNamePredicateSet(String name, List<ClassNamePredicate> predicates) {
      _name = name;
      // Duplicate patterns from different sources collapse into one entry here.
      _predicates = ImmutableSet.copyOf(predicates);
    }

    /**
     * Returns the set of predicates.
     */
    public Set<ClassNamePredicate> getPredicates() {
      return _predicates;
    }

    /**
     * Tests whether the class name matches any of the predicates in the set.
     */
    @Override
    public boolean test(String className) {
      ClassNamePredicate predicate = new ClassNamePredicate(className, true);
      // Fast path for exact names: a strict predicate built from the name is equal to a listed
      // strict pattern with the same text. Wildcard patterns are only found by the linear scan
      // below.
      if (_predicates.contains(predicate)) {
        log(className, predicate);
        return true;
      }

      // Example: for "java.util.HashMap" the exact lookup misses, and the "java.util." wildcard
      // matches. Any match returns true, so the order of the patterns does not affect the result.
      for (ClassNamePredicate p : _predicates) {
        if (p.test(className)) {
          log(className, p);
          return true;
        }
      }
      return false;
    }

    private void log(String className, ClassNamePredicate predicate) {
      PLLoggerCategory.SERVER_CLUSTER.debug("Class '{}' matches '{}' {} pattern.",
          className, predicate, _name);
    }
  }

  /**
   * Class name prefix match predicate.
   */
  @VisibleForTesting
  static class ClassNamePredicate implements Predicate<String> {
    private final String _prefix;
    private final boolean _strict;

    private ClassNamePredicate(String prefix, boolean strict) {
      _prefix = prefix;
      _strict = strict;
    }

    @Override
    public boolean test(String className) {
      if (_strict) {
        return className.equals(_prefix);
      }
      // Because this is a plain prefix test, "java.util.*" also matches classes in subpackages
      // such as "java.util.concurrent".
      return className.startsWith(_prefix);
    }

    @Override
    public String toString() {
      String v = _prefix;
      if (!_strict) {
        // This turns a wildcard back into its source form, for example "java.util." becomes
        // "java.util.*".
        v += "*";
      }
      return v;
    }


    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      ClassNamePredicate that = (ClassNamePredicate) o;
      return Objects.equals(_strict, that._strict) &&
          Objects.equals(_prefix, that._prefix);
    }

    @Override
    public int hashCode() {
      // Equality covers both the prefix and the strictness flag, so "a.b" and "a.b.*" stay
      // distinct entries in the ImmutableSet.
      return Objects.hash(_prefix, _strict);
    }
  }

  /**
   * The state created after blacklist and whitelist are loaded.
   */
  private static class ComponentState {
    private final ClassNamePredicateSet _whitelist;
    private final Predicate<String> _isClassAllowedPredicate;
    private final Set<String> _deserializedClasses = Sets.newConcurrentHashSet();

    public ComponentState(ClassNamePredicateSet blacklist, ClassNamePredicateSet whitelist, boolean whiteListEnabled) {
      // The whitelist is kept even when it is disabled, so getNonWhitelistedDeserializedClassNames
      // can report which classes would be rejected if it were turned on.
      _whitelist = whitelist;
      // The blacklist always wins: a name matching both lists is denied. With the whitelist
      // disabled, everything not blacklisted is allowed.
      _isClassAllowedPredicate = className -> !blacklist.test(className)
          && (!whiteListEnabled || whitelist.test(className));
    }
  }

  /**
   * Class name aware deserialization interceptor that checks class names against the whitelist and blacklist
   * and stores the successfully deserialized class names.
   */
  private static class SecureObjectInputStream extends ObjectInputStream {

    private final SecureObjectInputStreamFactory.ComponentState _state;

    public SecureObjectInputStream(SecureObjectInputStreamFactory.ComponentState state, InputStream in) throws IOException {
      super(in);
      _state = state;
    }

    @Override
    protected final Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
      String name = desc.getName();
      checkClassName(name);
      Class<?> aClass = resolveClassInternal(desc);
      addToDeserializedClasses(name);
      return aClass;
    }

    @Override
    protected final Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
      // Every interface is checked before the proxy class is built, so one denied interface stops
      // the whole proxy. Names are recorded only after the proxy resolves.
      for (String iName : interfaces) {
        checkClassName(iName);
      }

      Class<?> aClass = super.resolveProxyClass(interfaces);

      for (String iName : interfaces) {
        addToDeserializedClasses(iName);
      }
      return aClass;
    }

    /**
     * Subclasses can override this method to change the implementation of resolveClass().
     */
    protected Class<?> resolveClassInternal(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
      return super.resolveClass(desc);
    }

    private void checkClassName(String className) throws ClassNotFoundException {
      // Names starting with "[" are array descriptors. They are neither checked nor recorded here.
      if (isArray(className)) {
        return;
      }
      // Names already recorded skip the predicate. The set belongs to the ComponentState and is
      // shared by every stream created from it, so one successful resolution admits that name for
      // all later streams until the next start().
      if (_state._deserializedClasses.contains(className)) {
        return;
      }
      // A denial is raised as ClassNotFoundException, so callers see it the same way as an unknown
      // class.
      if (!_state._isClassAllowedPredicate.test(className)) {
        PLLoggerCategory.SERVER_CLUSTER.error("Deserialization of {} is denied.", className);
        throw new ClassNotFoundException(className);
      }
    }

    private void addToDeserializedClasses(String className) {
      if (!isArray(className)) {
        boolean added = _state._deserializedClasses.add(className);
        if (added) {
          PLLoggerCategory.SERVER_CLUSTER.debug("Deserialized set of classes has been updated. It is now: {}.",
              _state._deserializedClasses);
        }
      }
    }

    private boolean isArray(String className) {
      return className.startsWith("[");
    }
  }
}
