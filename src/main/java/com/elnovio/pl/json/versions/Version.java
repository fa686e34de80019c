package com.elnovio.pl.json.versions;

import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.json.filter.util.PathFilteringSerializer;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.json.util.JsonUtils;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.util.Suppliers;

import gw.api.locale.DisplayKey;

import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Describes a single version entry. A version entry consists of a name, hash
 * algorithm value, and the hash of the filtered contents. Its JSON representation:
 * eg.
 * {
 *     "name": "AccountAPI",
 *     "hash": "sha2-JCmjw262dda"
 * }
 */
public class Version implements Comparable<Version> {

   /**
    * Nodes for toJson come from the ordered mapper's factory, so the entries it writes share that
    * mapper's node types.
    */
   public static final JsonNodeFactory NODE_FACTORY = JsonUtils.getOrderedSerializerObjectMapper().getNodeFactory();
   public enum SchemaType { API, SCHEMA, IGNORE };

   // name appears in the versions.json file.
   protected final String _name;
   // the hash expression in the form `${algorithm}-${value}`.
   protected final String _hash;
   // the hash algorithm used to compute the represented value
   protected final VersionCalculator.HASH_ALG _alg;
   protected final SchemaType _kind;

   public static class VersionBuilder {
      String _name;
      SchemaType _kind;
      VersionCalculator.HASH_ALG _alg = VersionCalculator.HASH_ALG.getDefault();
      Supplier<TreeNode> _content;
      boolean _useDefaultLoader = false;

      public static VersionBuilder builder() {
         return new VersionBuilder();
      }

      public VersionBuilder withName(String name) {
         _name = name;
         return this;
      }

      public VersionBuilder withSchemaType(SchemaType kind) {
         _kind = kind;
         return this;
      }

      public VersionBuilder withAPISchema() {
         _kind = SchemaType.API;
         return this;
      }

      public VersionBuilder withDefaultLoader() {
         _useDefaultLoader = true;
         return this;
      }

      public VersionBuilder withJsonSchema() {
         _kind = SchemaType.SCHEMA;
         return this;
      }

      public VersionBuilder withAlg(String alg) {
         _alg = VersionCalculator.HASH_ALG.valueOf(alg);
         return this;
      }

      public VersionBuilder withContent(TreeNode content) {
         // The null check is deferred into the supplier. A null content still passes build(), and
         // build() then fails with NullPointerException, because the constructor hashes the
         // content at once.
         _content = () -> Objects.requireNonNull(content);
         return this;
      }

      public Version build() {
         if (Objects.isNull(_kind)) {
            throw throwLocalizedException("Java.Json.Versions.Validation.VersionTypeNotSpecified");
         }
         if (Objects.isNull(_name)) {
            throw throwLocalizedException("Java.Json.Versions.Validation.VersionNameNotSpecified");
         }

         // withContent always stores a non-null supplier, so this only rejects a builder on which
         // withContent was never called.
         if (Objects.isNull(_content) && !_useDefaultLoader) {
            throw throwLocalizedException("Java.Json.Versions.Validation.ContentProviderEmpty");
         }
         // With the default loader set, any content given to withContent is ignored and the file
         // named by _name is read instead.
         return (_useDefaultLoader)
            ? new Version(_kind, _name, _alg)
            : new Version(_kind, _name, _alg, _content);
      }
   }

    /**
     * Construct a Version object with an existing hash. Used when
     * reading <code>config/integration/apis/versions.json</code> or
     * <code>config/integration/schemas/versions.json</code> object.
     *
     * @param kind describes the type of content.
     * @param label the name of the entry
     * @param hash the hash expression produced from the existing content, prefixed with its algorithm
     */
   Version(SchemaType kind, String label, String hash) {
      _kind = kind;
      _name = Objects.requireNonNull(label);
      // A hash without a dash, or with an unknown algorithm prefix, fails here with
      // IllegalArgumentException.
      _alg = VersionCalculator.HASH_ALG.valueOf(parseHashAlg(hash));
      // hash: (sha2-JJJJJJ...)
      _hash = hash;
      // Nothing is read here. The file is loaded only when a current hash is first asked for, for
      // example by hasChanged.
      _schemaSupplier = () -> VersionParser.loadFile(kind, getTargetPath());
      _new = false;
   }

   /**
    * Given the hash expression `${alg}-hash`, return the `${alg}` part.
    * @param hash the hash expression
    * @return the algorithm name
    */
   protected String parseHashAlg(String hash) {
      Objects.requireNonNull(hash,"Hash cannot be null");
      int dash_idx = hash.indexOf("-");
      // With "sha2-abc" the dash is at 4 and "sha2" is returned. With no dash the string is
      // rejected. An empty value after the dash is accepted.
      if ((dash_idx < 0) || (hash.length() < (dash_idx+1))) {
         throw new IllegalArgumentException("Invalid hash string: " + hash);
      }
      return hash.substring(0, dash_idx);
   }

   /**
    * Entries are built with {@link Version.VersionBuilder}.
     *
     * @param kind describes the type of content which this {@link Version} represents.
    * @param algorithm which hash algorithm is used to produce the <code>hash</code>
    * @param contentSupplier a method to get the the schema data
    */
   protected Version(SchemaType kind, String label, VersionCalculator.HASH_ALG algorithm, Supplier<TreeNode> contentSupplier) {
      _kind = Objects.requireNonNull(kind);
      _name = Objects.requireNonNull(label);
      _alg = Objects.requireNonNull(algorithm);
      // _schemaSupplier must be set before formatHashString runs, because computing the hash calls
      // it.
      _schemaSupplier = Objects.requireNonNull(contentSupplier);
      // hash: (${alg}-JJJJJJ...)
      _hash = formatHashString();
      _new = false;
   }

   /**
    * Entries are built with {@link Version.VersionBuilder}.
    * This constructor 1) loads the content of the schema file indicated by the name
    * 2) filters it using the default rule set and 3) computes a hash.
    *
    * @param type describes the type of content.
    * @param alg which hash algorithm is used to produce the <code>hash</code>
    */
   protected Version(SchemaType type, String label, VersionCalculator.HASH_ALG alg) {
     // kind is not null-checked here. getTargetPath, called while hashing below, throws for IGNORE
     // or null.
     _kind = type;
     _name = Objects.requireNonNull(label);
     _alg = Objects.requireNonNull(alg);
     _schemaSupplier = () -> VersionParser.loadFile(type,getTargetPath());
     // hash: (${alg}-JJJJJJ...)
     _hash = formatHashString();
     // New entries report hasChanged() as true whatever their content.
     _new = true;
   }

   /**
    * Return the simple name of the referenced file
    */
   public String getName() {
      return _name;
   }

   /**
    * Return the identity of the file content as a hash string
    */
   public String getHash() {
      return _hash;
   }

   /**
    * Return the algorithm used for this hash
    */
   public String getAlgorithm() {
      return _alg.name();
   }

   /**
    * Return true if this entry is new or the hash of the content from the
    * supplier does not match the hash of this schema.
    *
    * @return true if there is a change.
    */
   public boolean hasChanged() {
      // For parsed entries the first call loads and hashes the file; later calls reuse the
      // memoized value. For entries built with content, _hash came from that same memoized value,
      // so this is always false.
      return (_new) ? true : !formatHashString().equals(_hash);
   }

   /**
    * Check if the hash of the filtered node matches the hash
    * stored with this version object.
    *
    * @param node the content to compare
    * @return true if the hashes match
    */
   public boolean matchesContent(TreeNode node) {
      // This uses the same algorithm and exclusions as the stored hash, and neither reads nor
      // updates the memoized current hash.
      String otherHashStr = formatHashString(VersionCalculator.hash(_alg, extractFiltered(node)));
      return _hash.equals(otherHashStr);
   }

   /**
    * Sort order is first by name and then by hash.
    * @param o the object to be compared.
    */
   @Override
   public int compareTo(@NotNull Version o) {
   	int val = _name.compareTo(o._name);
   	// The algorithm is the prefix of _hash, so ordering by hash also separates algorithms.
   	return (val != 0) ? val : _hash.compareTo(o._hash);
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof Version)) return false;
      Version version = (Version) o;
      // Equality uses the stored hash, not the current file content.
      return Objects.equals(_name, version._name) &&
              Objects.equals(_hash, version._hash) &&
              _alg == version._alg;
   }

   @Override
   public int hashCode() {
      return Objects.hash(_name, _hash, _alg);
   }

   /**
    * Load the schema content and serialize it, leaving out every path that
    * matches one of the exclusion regular expressions.
    *
    * @return the filtered content as a string.
    */
   @VisibleForTesting
   protected String filterTarget() {
      // The supplier is called on every use, so each call may read the file again; only rawHash is
      // memoized.
      return extractFiltered(_schemaSupplier.get());
   }

   /**
    * Return the set of exclusion expressions for this kind of content.
    */
   protected Set<String> getExcludeSet() {
      // IGNORE has no exclusion set and is rejected.
      if (_kind == SchemaType.API) {
         return VersionsUtil.getSwaggerExclusionPaths();
      } else if (_kind == SchemaType.SCHEMA) {
         return VersionsUtil.getSchemaExclusionPaths();
      }
      throw new IllegalArgumentException("Unknown target kind: " + _kind);
   }

   /**
    * Serialize the node, leaving out the paths matching the exclusions.
    */
   private String extractFiltered(TreeNode node) {
      // The patterns are compiled once per instance, on first use.
      return PathFilteringSerializer.filterExclusive((p) -> patternMatchingEvaluator(_excluded.get(),p), node);
   }

   /**
    * Transforms the exclusion set of this kind into regular expressions.
    * @return list of corresponding regular expressions.
    */
   private List<Pattern> getExcludeMatchers() {
      Set<String> excluded = getExcludeSet();
      return excludeMatchers(excluded);
   }

   private List<Pattern> excludeMatchers(Set<String> excludes) {
      // An invalid expression throws PatternSyntaxException the first time content is filtered.
      return excludes.stream().map(s -> Pattern.compile(s)).collect(Collectors.toList());
   }

   /**
    * Match a list of regular expressions against the path. Return true if ANY
    * of the regular expressions matches.
    *
    * @param patterns list of excluded patterns
    * @param path current fully-specified json path expression (dot-separated)
    */
   private static boolean patternMatchingEvaluator(List<Pattern> patterns, String path) {
      // An empty list excludes nothing.
      for(Pattern p : patterns) {
         if (matches(p,path)) {
            return true;
         }
      }
      return false;
   }

   @NotNull
   protected static boolean matches(Pattern pattern, String path) {
      // matches() requires the whole path to match. "info" does not match "info.version"; a
      // pattern such as "info\\..*" is needed.
      return pattern.matcher(path).matches();
   }

   /**
    * @return the hash of the filtered content, without the algorithm prefix
    */
   protected String rawHash() {
      return VersionCalculator.hash(_alg, filterTarget());
   }

   protected String formatHashString() {
      // This value is memoized, so edits to the file after the first call are not seen by this
      // instance.
      return _alg.name() + "-" + _currentHash.get();
   }

   protected String formatHashString(String hash) {
      return _alg.name() + "-" + hash;
   }

   /**
    * Field initializers run before any constructor body, so these suppliers exist when the
    * constructors call formatHashString.
    */
   private final Supplier<String> _currentHash = Suppliers.memoize(() -> rawHash());
   private final Supplier<List<Pattern>> _excluded = Suppliers.memoize(() -> getExcludeMatchers());
   private final Supplier<TreeNode> _schemaSupplier;
   private final boolean _new;

   protected Path getTargetPath() {
      if (_kind == SchemaType.SCHEMA) {
         return JsonFileUtil.getFileForSchema(_name).toPath();
      } else if (_kind == SchemaType.API) {
         return JsonFileUtil.getFileForSwaggerSchema(_name).toPath();
      }
      throw new IllegalArgumentException("Unknown target kind: " + _kind);
   }

   /**
    * This always writes the current hash; for parsed entries that loads the file.
    */
   public ObjectNode toJson() {
      ObjectNode root = NODE_FACTORY.objectNode();
      root.put("name", _name);
      root.put("hash", formatHashString());
      return root;
   }

   /**
    * Create a new ObjectNode representation of this version. The hash is
    * recomputed only if the name is in <code>itemsToUpdate</code>.
    *
    * @return the JSON node object.
    */
   public ObjectNode toJson(Set<String> itemsToUpdate) {
      ObjectNode root = NODE_FACTORY.objectNode();
      root.put("name", _name);
      // Names not in the set keep their stored hash, and the file is not loaded.
      if (itemsToUpdate.contains(_name)) {
         root.put("hash", formatHashString());
      } else {
         root.put("hash", _hash);
      }
      return root;
   }

   /**
    * This throws itself; the return type only lets callers write "throw" so the compiler sees the
    * branch end.
    */
   private static VersionException throwLocalizedException(String key) {
      throw new VersionException(DisplayKey.get(key));
   }

   /**
    * Log the problem with this version item to the designated logger.
    */
   public void logError() {
      PLLoggerCategory.VERSIONS.error(DisplayKey.get("Java.Json.Versions.Validation.VersionMismatch",_name,_kind));
   }

}
