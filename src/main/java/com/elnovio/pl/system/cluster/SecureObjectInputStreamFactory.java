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
 * A simple component that creates secure object input streams.
 * The factory is built around the ClassNamePredicate - a simple class that matches a class name exactly,
 * or, for a pattern ending in ".*", every class name starting with the pattern's package prefix.
 * Array classes are always allowed.
 *
 * Each list is built from a platform defined list, from the "serialization-*.lst" resources on the class path
 * and from a customer file.
 *
 * Based on these, a blacklist and a whitelist are built.
 * Both of them consists of ClassNamePredicate objects organized in {@link ClassNamePredicateSet}.
 * If the whitelist is enabled, the only classes that can be deserialized are those that match
 * any predicate in the whitelist. Since the blacklist has a priority over the whitelist,
 * any predicate in blacklist can turn off a class.
 * Any successfully deserialized class is memorized in the "deserializedClasses" set
 * and is not checked against the lists again.
 *
 * The whitelist is enabled by the PLConfigParameters switch "SerializationWhitelistEnabled".
 * If it is false, only the blacklist is applied.
 */
public class SecureObjectInputStreamFactory implements Startable {

  /**
   * Classes that are never allowed to be deserialized.
   */
  private static final List<String> PL_BLACKLIST = ImmutableList.of("org.apache.commons.collections.functors.InvokerTransformer",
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
          "org.springframework.beans.factory.ObjectFactory");

  public static Collection<String> getPrimitiveClassNames() {
    // Yields names such as "int" and "boolean". These are whitelisted as exact names.
    return Primitives.allPrimitiveTypes().stream().map(Class::getName).collect(Collectors.toList());
  }

  private static final List<String> PL_WHITELIST = ImmutableList.<String>builder()
      .addAll(getPrimitiveClassNames())
      .add(
          "com.google.common.collect.*",
          "com.elnovio.commons.metadata.i18n.config.GWLanguage",
          "com.elnovio.commons.metadata.i18n.config.sizing.HeurisiticsParameters",
          "com.elnovio.commons.metadata.schema.i18n.CollationStrength",
          "com.elnovio.pl.plugin.StartablePluginMessage",
          "com.elnovio.pl.plugin.StartablePluginMessage$Action",
          "com.elnovio.pl.plugin.system.internal.ClusterWideTestingClockBase$ReloadTimeAck",
          "com.elnovio.pl.plugin.system.internal.ClusterWideTestingClockBase$ReloadTimeMessage",
          "com.elnovio.pl.system.batchprocessing.BatchProcessManagerImpl$ProcessStatusRequest",
          "com.elnovio.pl.system.cache.CacheChangeBatch",
          "com.elnovio.pl.system.cluster.ClusterCallForwarderImpl$ServiceCallForwardMessage",
          "com.elnovio.pl.system.cluster.impl.ClusterMemberDetails",
          "com.elnovio.pl.system.cluster.impl.ClusterMemberImpl",
          "com.elnovio.pl.system.cluster.impl.Response",
          "com.elnovio.pl.system.cluster.impl.messages.AreYouAliveRequest",
          "com.elnovio.pl.system.cluster.impl.messages.NewMemberNotification",
          "com.elnovio.pl.system.cluster.impl.messages.StopMemberNotification",
          "com.elnovio.pl.system.database.checker.ConsistCheckRunParms",
          "com.elnovio.pl.system.database.datamodel.datadistribution.DataDistRunParms",
          "com.elnovio.pl.system.database.dbstatistics.UpdateStatsRunParms",
          "com.elnovio.pl.system.database.dmv.DMVReportParams",
          "com.elnovio.pl.system.database.postgresqlperfinfo.PostgreSQLPerfInfoParams",
          "com.elnovio.pl.system.database.upgrade.rolling.RollingUpgradeProcessCompletedNotification",
          "com.elnovio.pl.system.exception.AlreadyRunningException",
          "com.elnovio.pl.system.exception.BatchProcessException",
          "com.elnovio.pl.system.integration.messaging.dispatch.cluster.DestMessage",
          "com.elnovio.pl.system.integration.messaging.dispatch.cluster.DestMessage$Action",
          "com.elnovio.pl.system.integration.messaging.dispatch.cluster.PreprocessorMessage",
          "com.elnovio.pl.system.integration.messaging.dispatch.cluster.PreprocessorMessage$Action",
          "com.elnovio.pl.system.integration.plugins.startable.PluginInfoBuilder$PluginInfoImpl",
          "com.elnovio.pl.system.lease.BatchProcessLeaseMgrMessage",
          "com.elnovio.pl.system.lease.DestinationLeaseMgrMessage",
          "com.elnovio.pl.system.lease.MessageRequestLeaseMgrMessage",
          "com.elnovio.pl.system.lease.LeaseMgrMessage",
          "com.elnovio.pl.system.lease.LeaseMgrMessage$Action",
          "com.elnovio.pl.system.lease.PluginLeaseMgrMessage",
          "com.elnovio.pl.system.scheduler.ScheduleChangedNotification",
          "com.elnovio.pl.system.server.ComponentPlannedShutdownStatusImpl",
          "com.elnovio.pl.system.server.NodePlannedShutdownStatusImpl",
          "com.elnovio.pl.system.server.config.manager.ConfigVerificationResults",
          "com.elnovio.pl.system.server.config.manager.ConfigVerificationResults$FileMismatchInfo",
          "com.elnovio.pl.system.server.config.manager.ConfigVerificationResults$VerificationResult",
          "com.elnovio.pl.system.server.config.manager.ConfigVerificationResults$VerifierConfigMismatchInfo",
          "com.elnovio.pl.system.staging.impl.DBStatsUpdatedTableImportBatchProcessParams",
          "com.elnovio.pl.system.staging.impl.ErrorClearedTableImportBatchProcessParams",
          "com.elnovio.pl.system.staging.impl.ExcludedDeletedTableImportBatchProcessParams",
          "com.elnovio.pl.system.staging.impl.ExclusionClearedTableImportBatchProcessParams",
          "com.elnovio.pl.system.staging.impl.ExclusionPopTableImportBatchProcessParams",
          "com.elnovio.pl.system.staging.impl.IntegrityCheckedTableImportBatchProcessParams",
          "com.elnovio.pl.system.staging.impl.LoadedTableImportBatchProcessParams",
          "com.elnovio.pl.system.staging.impl.LoadedTableImportBatchProcessParams$SourceLoadedTableImportBatchProcessParams",
          "com.elnovio.pl.system.staging.impl.LoadedTableImportBatchProcessParams$ZoneSourceLoadedTableImportBatchProcessParams",
          "com.elnovio.pl.system.staging.impl.StagingClearedTableImportBatchProcessParams",
          "com.elnovio.pl.system.staging.impl.TablesEncryptedTableImportBatchProcessParams",
          "com.elnovio.pl.system.database.workitemset.WorkItemSetWorkQueueManager$SetWorkerCountNotification",
          "com.elnovio.pl.system.workqueue.WorkQueueMessage",
          "com.ibm.icu.util.ULocale",
          "gw.api.admin.DestinationMessageStatistics",
          "gw.api.database.AWRReportUserSettings",
          "gw.api.messaging.ExternalDestinationConfig",
          "gw.api.messaging.MessageProcessingDirection",
          "gw.api.startable.StartablePluginState",
          "gw.api.system.cluster.UserSessionInfo",
          "gw.api.system.server.ShutdownOptions",
          "gw.api.tools.ProcessID",
          "gw.api.webservice.maintenanceTools.ProcessStatus",
          "gw.internal.gosu.parser.AbstractTypeRef",
          "gw.i18n.ILocale",
          "typekey.BatchProcessType",
          "gw.pl.persistence.core.Key",
          //java related
          "java.io.*",
          "java.lang.*",
          "java.math.*",
          "java.net.*",
          "java.util.*")
      .build();

  private static final String RESOURCE_PATH_TEMPLATE = "com/elnovio/security/serialization-%s.lst";

  private static final String BLACKLIST = "blacklist";
  private static final String WHITELIST = "whitelist";

  /**
   * A single reference to the immutable state.
   */
  private volatile ComponentState _state;

  /**
   * Creates the component and puts it into the system dependencies.
   * The call should happen very early.
   */
  public static void init() {
    ServerDependencies.setSecureObjectInputStreamFactory(new SecureObjectInputStreamFactory());
  }

  /**
   * Visible for unit tests.
   */
  @VisibleForTesting
  public SecureObjectInputStreamFactory() {
  }

  /**
   * A single state that is loaded on start and cleared on stop.
   */
  private static class ComponentState {
    /**
     * Whitelist patterns.
     */
    private final ClassNamePredicateSet _whitelist;

    /**
     * Tells whether a class may be deserialized: it must not match the blacklist and,
     * when the whitelist is enabled, it must match the whitelist.
     */
    private final Predicate<String> _isClassAllowedPredicate;

    /**
     * Names of classes that have already been deserialized; they are not checked against the lists again.
     * Entries are never removed.
     */
    private final Set<String> _deserializedClasses = Sets.newConcurrentHashSet();

    public ComponentState(ClassNamePredicateSet blacklist, ClassNamePredicateSet whitelist, boolean whiteListEnabled) {
      _whitelist = whitelist;
      // The blacklist is tested first, so a blacklisted class is denied even when it matches the
      // whitelist.
      _isClassAllowedPredicate = className -> !blacklist.test(className)
                                              && (!whiteListEnabled || whitelist.test(className));
    }
  }

  public ObjectInputStream createInputStream(InputStream in) throws IOException {
    return new SecureObjectInputStream(getComponentState(), in);
  }

  public ObjectInputStream createGosuAwareInputStream(InputStream in) throws IOException {
    return new SecureObjectInputStream(getComponentState(), in) {
      @Override
      protected Class<?> resolveClassInternal(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        //Super class will call super.resolveClass (default JVM deserialization)
        // But we want to also cater for the situation where Gosu classes are present in the stream,
        // So, if the regular method fails, we'll try to load the class from Gosu classloader.
        try {
          return super.resolveClassInternal(desc);
        } catch (ClassNotFoundException cnfe) {
          // The fallback runs only after checkClassName has passed, so Gosu classes are still
          // subject to the lists. Passing false loads the class without initializing it.
          return Class.forName(desc.getName(), false, GosuPluginContainer.instance());
        }
      }
    };
  }

  /**
   * For tests.
   * @return a set of class names seen during deserialization.
   */
  public Set<String> getAllDeserializedClassNames() {
    return ImmutableSortedSet.copyOf(getComponentState()._deserializedClasses);
  }

  /**
   * For tests.
   * @return a set of class names seen during deserialization that do not match the whitelist.
   */
  public Set<String> getNonWhitelistedDeserializedClassNames() {
    ComponentState state = getComponentState();
    // When the whitelist is disabled, this lists every class that the blacklist alone allowed.
    Set<String> result = state._deserializedClasses.stream()
      .filter(state._whitelist.negate())
      .collect(Collectors.toSet());
    return ImmutableSortedSet.copyOf(result);
  }

  private ComponentState getComponentState() {
    // The volatile field is read once, so a concurrent stop() cannot null it between the check and
    // the return.
    ComponentState state = _state;
    if (state == null) throw new IllegalStateException(getClass().getSimpleName() + " is not started");
    return state;
  }

  @Override
  public void start() throws Exception {
    // Everything is loaded before _state is assigned. If any load throws, the previous state, or
    // null, stays in place.
    ClassNamePredicateSet blacklist = loadBlacklist();
    boolean whitelistEnabled = isWhitelistEnabled();
    ClassNamePredicateSet whitelist = loadWhitelist(whitelistEnabled);

    _state = new ComponentState(blacklist, whitelist, whitelistEnabled);
  }

  @Override
  public void stop() throws Exception {
    // Streams created before this call keep the state they were given. Only new streams fail.
    _state = null;
  }

  /**
   * Tests can override
   */
  @VisibleForTesting
  boolean isWhitelistEnabled() {
    return PLConfigParameters.SerializationWhitelistEnabled.getValue();
  }

  /**
   * Tests can override
   */
  @VisibleForTesting
  ClassNamePredicateSet loadWhitelist(boolean whiteListEnabled) throws IOException {
    // The whitelist is loaded even when disabled, so getNonWhitelistedDeserializedClassNames can
    // still report against it.
    return createClassNamePredicateSet(true, whiteListEnabled);
  }

  /**
   * Tests can override
   */
  @VisibleForTesting
  ClassNamePredicateSet loadBlacklist() throws IOException {
    // Bad lines in the customer blacklist always fail start. Bad lines in the customer whitelist
    // fail start only when the whitelist is enabled, and are otherwise logged and skipped.
    return createClassNamePredicateSet(false, true);
  }

  /**
   * Tests can override
   */
  @VisibleForTesting
  List<String> getPlatformList(boolean whitelist) {
    return whitelist? PL_WHITELIST : PL_BLACKLIST;
  }

  /**
   * Tests can override
   */
  @VisibleForTesting
  Iterator<URL> getResourceUrls(boolean whitelist, String listname) throws IOException {
    // getResources returns every matching entry on the class path, for example each
    // "com/elnovio/security/serialization-whitelist.lst".
    return Iterators.forEnumeration(SecureObjectInputStreamFactory.class.getClassLoader().getResources(
            String.format(RESOURCE_PATH_TEMPLATE, listname)
    ));
  }

  /**
   * Tests can override
   */
  @VisibleForTesting
  File getCustomerFile(boolean whitelist) {
    if (whitelist) {
      return PLConfigResourceKeys.SERIALIZATION_WHITELIST.getFile();
    }
    return PLConfigResourceKeys.SERIALIZATION_BLACKLIST.getFile();
  }

  private ClassNamePredicateSet createClassNamePredicateSet(boolean whitelist, boolean throwIfCustomerFileIllegal)
      throws IOException {
    ImmutableList.Builder<ClassNamePredicate> predicates = ImmutableList.builder();
    String name = whitelist ? WHITELIST : BLACKLIST;
    List<String> platformList = getPlatformList(whitelist);
    if (!platformList.isEmpty()) {
      PLLoggerCategory.SERVER_CLUSTER.info("Loading the platform defined serialization {}.", name);
      for(String patternStr : platformList) {
        predicates.add(parsePredicate(patternStr));
      }
    }
    // load the list from every matching resource file. We don't care about priorities between different files.
    for (Iterator<URL> it = getResourceUrls(whitelist, name); it.hasNext(); ) {
      URL url = it.next();
      PLLoggerCategory.SERVER_CLUSTER.info("Loading serialization {} from {}", name, url);
      Resources.readLines(url, StandardCharsets.UTF_8)
          .forEach(line -> parseFileLine(line, predicates, url.toExternalForm(), true));
    }
    // load the customer list. Throw if it's defined incorrectly and throwIfCustomerFileIllegal is set
    File customerFile = getCustomerFile(whitelist);
    // A missing or absent customer file is skipped silently.
    if (customerFile != null && customerFile.exists()) {
      PLLoggerCategory.SERVER_CLUSTER.info("Loading serialization {} from {}", name, customerFile.getAbsoluteFile());
      Files.readAllLines(customerFile.toPath(), StandardCharsets.UTF_8)
      .forEach(line -> parseFileLine(line, predicates, customerFile.getAbsolutePath(), throwIfCustomerFileIllegal));
    }

    ClassNamePredicateSet predicateSet = new ClassNamePredicateSet(name, predicates.build());

    if (PLLoggerCategory.SERVER_CLUSTER.isDebugEnabled()) {
      PLLoggerCategory.SERVER_CLUSTER.debug("Serialization {}:\n{}", name,
          predicateSet.getPredicates().stream().map(Object::toString).collect(Collectors.joining(System.lineSeparator())));
    }

    return predicateSet;
  }

  private void parseFileLine(String line, ImmutableList.Builder<ClassNamePredicate> predicates, String resourceName,
      boolean throwIfIllegal) {
    // Lines are trimmed first, so indented comments and whitespace-only lines are skipped too.
    line = line.trim();
    if(line.isEmpty() || line.startsWith("#")) {
      return;
    }
    if(throwIfIllegal) {
      predicates.add(parsePredicate(line));
    } else {
      ClassNamePredicate predicate = tryParsePredicate(line);
      if(predicate != null) {
        predicates.add(predicate);
      } else {
        PLLoggerCategory.SERVER_CLUSTER.warn("Unable to parse '{}' in {}.", line, resourceName);
      }
    }
  }

  /**
   * Parses a class name pattern.
   * If the pattern is invalid, returns null; otherwise returns a predicate to match a class name.
   */
  private static ClassNamePredicate tryParsePredicate(final String pattern) {
    final boolean strict;
    final String prefix;
    if (pattern.endsWith(".*")) {
      strict = false;
      // Only the "*" is dropped and the dot is kept: "java.util.*" becomes prefix "java.util.".
      // That prefix matches "java.util.concurrent.X" as well, but not "java.utilx.Y".
      prefix = pattern.substring(0, pattern.length() - 1);
    } else {
      strict = true;
      prefix = pattern;
    }
    // Rejects a bare "*" and any other wildcard position, such as "com.*.Foo", so only an exact
    // name or a trailing ".*" is accepted.
    if (Strings.isNullOrEmpty(prefix) || prefix.contains("*")) {
      return null;
    }
    return new ClassNamePredicate(prefix, strict);
  }

  @VisibleForTesting
  static ClassNamePredicate parsePredicate(final String pattern) {
    ClassNamePredicate predicate = tryParsePredicate(pattern);
    if(predicate == null) {
      throw new IllegalArgumentException("Illegal pattern: '" + pattern + "'");
    }
    return predicate;
  }

  /**
   * A set of predicate that defines a list: whitelist or blacklist.
   * Test method return true if any filter matches the input.
   */
  @VisibleForTesting
  static class ClassNamePredicateSet implements Predicate<String> {

    private final String _name;
    private final Set<ClassNamePredicate> _predicates;

    public ClassNamePredicateSet(String name, List<ClassNamePredicate> predicates) {
      _name = name;
      // Duplicate patterns from different sources collapse into one entry.
      _predicates = ImmutableSet.copyOf(predicates);
    }

    public Set<ClassNamePredicate> getPredicates() {
      return _predicates;
    }

    @Override
    public boolean test(String className) {
      // For a strict predicate equality means an exact name match, so an exact entry is found by
      // hash lookup. Prefix entries still need the scan below.
      ClassNamePredicate predicate = new ClassNamePredicate(className, true);
      if(_predicates.contains(predicate)) {
        log(className, predicate);
        return true;
      }
      for (ClassNamePredicate p: _predicates) {
        if(p.test(className)) {
          log(className, p);
          return true;
        }
      }
      return false;
    }

    private void log(String className, ClassNamePredicate predicate) {
      PLLoggerCategory.SERVER_CLUSTER.debug("Class '{}' matches '{}' {} pattern.", className, predicate, _name);
    }
  }

  /**
   * A predicate that tests a class name. It has two forms - strict or non-strict.
   * A strict form tests that the class name equals the prefix.
   * A non-strict form tests that the class name starts with the prefix.
   */
  @VisibleForTesting
  static class ClassNamePredicate implements Predicate<String> {

    private final String _prefix;
    private final boolean _strict;

    private ClassNamePredicate(String prefix, boolean strict) {
      this._prefix = prefix;
      this._strict = strict;
    }

    @Override
    public boolean test(String className) {
      if (_strict) {
        return className.equals(_prefix);
      } else {
        return className.startsWith(_prefix);
      }
    }

    public String toString() {
      String text = _prefix;
      if (!_strict) {
        // Shows a non-strict prefix in pattern form: prefix "java.util." prints as "java.util.*".
        text += "*";
      }
      return text;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      ClassNamePredicate that = (ClassNamePredicate) o;
      return Objects.equals(_strict, that._strict) &&
              Objects.equals(_prefix, that._prefix);
    }

    @Override
    public int hashCode() {
      // This must stay consistent with equals, because ClassNamePredicateSet.test relies on set
      // lookup.
      return Objects.hash(_prefix, _strict);
    }
  }

  private static class SecureObjectInputStream extends ObjectInputStream {

    private final ComponentState _state;

    public SecureObjectInputStream(ComponentState state, InputStream in) throws IOException {
      super(in);
      this._state = state;
    }

    @Override
    protected final Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
      String name = desc.getName();
      // The lists are checked before resolving, so a denied class is never loaded. The name is
      // recorded only after resolution succeeds.
      checkClassName(name);
      Class<?> aClass = resolveClassInternal(desc);
      addToDeserializedClasses(name);
      return aClass;
    }

    @Override
    protected final Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
      for (String iName: interfaces) {
        // Every interface is checked before any is resolved, so one denied interface rejects the
        // whole proxy.
        checkClassName(iName);
      }
      Class<?> aClass = super.resolveProxyClass(interfaces);
      for (String iName: interfaces) {
        addToDeserializedClasses(iName);
      }
      return aClass;
    }

    /**
     * Resolves the Class using the default JVM strategies.
     *
     * The Gosu aware stream overrides the method to load Gosu classes.
     */
    protected Class<?> resolveClassInternal(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
      return super.resolveClass(desc);
    }

    private void checkClassName(String className) throws ClassNotFoundException {
      // JVM array descriptors start with "[", for example "[Ljava.lang.String;", and bypass both
      // lists.
      if (isArray(className)) {
        // It's always ok.
        return;
      }
      // A name seen once skips the lists for the life of this state. A restart builds a new, empty
      // set.
      if (_state._deserializedClasses.contains(className)) {
        // Already seen and loaded. Ok.
        return;
      }
      if (!_state._isClassAllowedPredicate.test(className)) {
        PLLoggerCategory.SERVER_CLUSTER.error("Deserialization of {} is denied.", className);
        // Denial surfaces as ClassNotFoundException, so readObject fails the same way as for an
        // unknown class.
        throw new ClassNotFoundException(className);
      }
    }

    private void addToDeserializedClasses(String className) {
      if (!isArray(className)) {
        boolean added = _state._deserializedClasses.add(className);
        if (added) {
          PLLoggerCategory.SERVER_CLUSTER.debug("Deserialized set of classes has been updated. It is now: {}.",_state._deserializedClasses);
        }
      }
    }

    private boolean isArray(String className) {
      return className.startsWith("[");
    }

  }

}
