package com.elnovio.pl.external.configuration;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Held configuration pertinent to processing specific XML file or other Content, which require the substitution of the
 * tokens within it.
 */
public class SubstitutorConfiguration {
  /**
   * Substitutor configuration for config.xml processing
   */
  public static final SubstitutorConfiguration CONFIG_XML = new SubstitutorConfiguration("config");
  /**
   * Substitutor configuration for database.xml processing
   */
  public static final SubstitutorConfiguration DATABASE_XML = new SubstitutorConfiguration("database",
      Arrays.asList("username", "password"));
  /**
   * Substitutor configuration for suite.xml processing
   */
  public static final SubstitutorConfiguration SUITE_XML = new SubstitutorConfiguration("suite");
  /**
   * Substitutor configuration for scheduler.xml processing
   */
  public static final SubstitutorConfiguration SCHEDULER_XML = new SubstitutorConfiguration("scheduler");
  /**
   * Substitutor configuration for messaging.xml processing
   */
  public static final SubstitutorConfiguration MESSAGING_XML =
      SubstitutorConfiguration.newBuilder().namespace("messaging")
          .addProhibitedPath("messaging-config/messaging/destination/id").build();
  /**
   * Substitutor configuration for solr.xml processing
   */
  public static final SubstitutorConfiguration SOLR_XML = new SubstitutorConfiguration("solr");
  /**
   * Substitutor configuration for plugin.xml processing
   */
  public static final SubstitutorConfiguration PLUGIN_XML = new SubstitutorConfiguration("plugin");
  /**
   * Substitutor configuration for iso.properties processing
   */
  public static final SubstitutorConfiguration ISO_PROPERTIES = new SubstitutorConfiguration("iso");
  /**
   * Substitutor configuration for metro.properties processing
   */
  public static final SubstitutorConfiguration METRO_PROPERTIES = new SubstitutorConfiguration("metro");
  /**
   * Substitutor configuration for inbound-integration.xml processing
   */
  public static final SubstitutorConfiguration INBOUND_INTEGRATION_XML =
      new SubstitutorConfiguration("inbound-integration");
  /**
   * Substitutor configuration for published APIs
   */
  public static final SubstitutorConfiguration PUBLISHED_APIS = new SubstitutorConfiguration("published-apis");
  /**
   * Substitutor configuration for any yaml file representing a SwaggerDoc
   */
  public static final SubstitutorConfiguration SWAGGER_YAML = new SubstitutorConfiguration("swagger");
  /**
   * Substitutor configuration for work-queue.xml processing
   */
  public static final SubstitutorConfiguration WORK_QUEUE_XML =
      SubstitutorConfiguration.newBuilder().namespace("work-queue")
          .addProhibitedPath("work-queues/work-queue/workQueueClass")
          .addProhibitedPath("work-queues/work-queue/overrideClass").build();

  /**
   * Idle custom substitution settings. In other words, custom substitution is not applicable.
   */
  public final static SubstitutorConfiguration IDLE = new SubstitutorConfiguration();

  /**
   * The namespace/category to substitute keys within.
   */
  private final String _namespace;
  /**
   * These keys should be ignored by the substitution procedure...
   */
  private final List<String> _keysToIgnore;

  /**
   * These are config pathes, which can not be substituted.
   */
  private final List<String> _prohibitedPaths;

  /**
   * This is the only constructor that skips the namespace check, so IDLE is the only configuration
   * with an empty namespace.
   */
  private SubstitutorConfiguration() {
    _namespace = "";
    _keysToIgnore = Collections.emptyList();
    _prohibitedPaths = Collections.emptyList();
  }

  private SubstitutorConfiguration(String namespace, List<String> keysToIgnore) {
    this(namespace, keysToIgnore, Collections.emptyList());
  }

  /**
   * Constructor.
   *
   * @param namespace
   *     namespace to the path or category of keys.
   */
  private SubstitutorConfiguration(String namespace) {
    this(namespace, Collections.emptyList());
  }

  /**
   * Constructor
   *
   * @param namespace
   *     the namespace referred to in the properties file for the current substitution invocation.
   * @param keysToIgnore
   *     A list of keys to ignore on substitution.
   * @param prohibitedPathes
   *     A list of prohibited path to substitute.
   */
  private SubstitutorConfiguration(String namespace, List<String> keysToIgnore, List<String> prohibitedPathes) {
    // A builder with no namespace set fails here at build() with NullPointerException. An empty
    // string fails with IllegalArgumentException.
    Preconditions.checkNotNull(namespace, "Custom substitutor configuration should have a namespace.");
    Preconditions.checkArgument(!namespace.isEmpty(), "Custom substitutor configuration should have a namespace.");

    _namespace = namespace;
    // The lists are stored as given, not copied. The getters wrap them in views, so later changes
    // to a caller's list show through. DATABASE_XML's list comes from Arrays.asList and is
    // fixed-size.
    _keysToIgnore = keysToIgnore;
    _prohibitedPaths = prohibitedPathes;
  }

  /**
   * Constructor
   *
   * @param builder builder, containing valid data for substitutior configuration.
   */
  private SubstitutorConfiguration(Builder builder) {
    this(builder._namespace, builder._keysToIgnore, builder._prohibitedPaths);
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Returns the namespace to be used for substitution operations.
   *
   * @return namespace to be used for substitution operations.
   */
  public String getNamespace() {
    return _namespace;
  }

  /**
   * Returns an unmodifiable list of keys that need to be ignored when substituting the value for them within the
   * content.
   *
   * @return an unmodifiable list of keys that need to be ignored when substituting the value for them within the
   * content.
   */
  public List<String> getKeysToIgnore() {
    return Collections.unmodifiableList(_keysToIgnore);
  }

  /**
   * Returns an unmodifiable list of path, which are prohibited to substitution. In case of empty configuraiton this
   * value is empty.
   *
   * @return an unmodifiable list of path, which are prohibited to substitution. In case of empty configuraiton this
   * value is empty.
   */
  public List<String> getProhibitedPaths() {
    return Collections.unmodifiableList(_prohibitedPaths);
  }

  public static final class Builder {
    private String _namespace;
    /**
     * These start as mutable lists so addProhibitedPath works without calling a setter first.
     */
    private List<String> _keysToIgnore = new ArrayList<String>();
    private List<String> _prohibitedPaths = new ArrayList<String>();

    private Builder() {
    }

    public SubstitutorConfiguration build() {
      // The built configuration shares this builder's lists. Adding a path to the builder
      // afterwards changes that configuration too.
      return new SubstitutorConfiguration(this);
    }

    public Builder namespace(String namespace) {
      this._namespace = namespace;
      return this;
    }

    public Builder keysToIgnore(List<String> keysToIgnore) {
      // A null passed here only fails once getKeysToIgnore wraps it.
      this._keysToIgnore = keysToIgnore;
      return this;
    }

    public Builder addProhibitedPath(String prohibitedPath) {
      // This appends to whichever list is current. After prohibitedPaths(list) that is the
      // caller's own list, which may reject additions.
      _prohibitedPaths.add(prohibitedPath);
      return this;
    }

    public Builder prohibitedPaths(List<String> prohibitedPaths) {
      // This replaces any paths added earlier with addProhibitedPath instead of merging with them.
      this._prohibitedPaths = prohibitedPaths;
      return this;
    }
  }
}
