/*
 * Reads a module's versions.json files, for the API or the schema kind, into Versions objects, and
 * offers helpers that load file trees and filter lists. The builder takes a module root directly
 * or derives it from a target file four directories deep, then resolves two fixed relative paths
 * under that root. parse picks the path by kind and returns an empty Versions for a missing or
 * empty file. Otherwise it requires a top-level object with a "versions" array whose entries each
 * carry a name and a hash, and builds one Version per entry. Validation failures raise
 * VersionException with localized messages, and IO failures surface as UncheckedIOException or
 * RuntimeException.
 */
package com.elnovio.pl.json.versions;

import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.JsonNode;
import com.elnovio.pl.json.util.JsonLineNumberMap;
import com.elnovio.pl.json.util.JsonNodeWrapper;
import com.elnovio.pl.json.util.JsonUtils;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.yaml.YamlUtils;
import com.elnovio.util.Loader;
import com.elnovio.util.StreamUtil;

import gw.api.json.JsonLocation;
import gw.api.locale.DisplayKey;
import gw.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class VersionParser
{
  /**
   * JSON property names read by parse, parseVersion and parseFilterList.
   */
  public static String VERSIONS_NODE = "versions";
  public static String VERSION_NAME = "name";
  public static String VERSION_HASH = "hash";
  public static String VERSION_FILTERED = "filtered";

  /**
   * Both paths are relative to the module root and are resolved against it in build.
   */
  public static final String VERSIONS_API_PATH = "config/integration/apis/versions.json";

  public static final String VERSIONS_SCHEMA_PATH = "config/integration/schemas/versions.json";

  /**
   * All three are non-null and fixed at construction; the two file paths are the module root
   * resolved with the constants above.
   */
  final Path _module_path;
  final Path _api_versions_path;
  final Path _schema_versions_path;

  private VersionParser(Path module, Path api, Path schema) {
    _module_path = Objects.requireNonNull(module);
    _api_versions_path = Objects.requireNonNull(api);
    _schema_versions_path = Objects.requireNonNull(schema);
  }

  /**
   * Accepts either a module root or a target file; both are made absolute when set.
   */
  public static class VersionsParserBuilder {

    Path _module;
    Path _target;

    public static VersionsParserBuilder builder() {
      return new VersionsParserBuilder();
    }

    public VersionsParserBuilder withModule(Path module) {
       this._module = module.toAbsolutePath();
       return this;
    }

    public VersionsParserBuilder withTarget(Path target) {
      this._target = target.toAbsolutePath();
      return this;
    }

    /**
     * A target takes precedence: when set, it replaces any module given to withModule. With
     * neither set, build throws VersionException with the TargetModule key.
     */
    public VersionParser build() {

      if (Objects.isNull(_target) && Objects.isNull(_module)) {
        throw throwLocalizedException("Java.Json.Versions.Validation.TargetModule");
      }

      if (_target != null) {
        _module = resolveModuleRoot(_target);
      }

      return new VersionParser(_module, _module.resolve(VERSIONS_API_PATH), _module.resolve(VERSIONS_SCHEMA_PATH));
    }

    // The module root lies four directory levels above the target file
    private Path resolveModuleRoot(Path target) {
      // For example, /m/config/integration/schemas/versions.json climbs to schemas, integration,
      // config, then /m, so VERSIONS_SCHEMA_PATH resolved on /m points back at the same file; a
      // path with fewer than four ancestors throws the TargetModule error.
      Path root = target.toAbsolutePath();
      for(int i = 0; i < 4; i++) {
        Path parent = root.getParent();
        if(parent == null) {
          throw throwLocalizedException("Java.Json.Versions.Validation.TargetModule");
        }
        root = parent;
      }

      return root;
    }
  }

  /**
   * Upper-cases the input, so "api" and "Api" both map to API; an unknown name throws
   * IllegalArgumentException from valueOf, and null throws NullPointerException.
   */
  public static Version.SchemaType parseVersionType(String type) {
    return Version.SchemaType.valueOf(type.toUpperCase());
  }

  /**
   * The module variants take the root directly, while parseAPIVersions and parseSchemaVersions
   * take a file under it and derive the root.
   */
  public static Versions parseVersionsModule(Path module, Version.SchemaType kind) {
    return VersionsParserBuilder.builder().withModule(module).build().parse(kind);
  }

  public static Versions parseVersionsModuleAPI(Path module) {
    return VersionsParserBuilder.builder().withModule(module).build().parse(Version.SchemaType.API);
  }

  public static Versions parseVersionsModuleSchema(Path module) {
    return VersionsParserBuilder.builder().withModule(module).build().parse(Version.SchemaType.SCHEMA);
  }

  public static Versions parseAPIVersions(Path target) {
    return VersionsParserBuilder.builder().withTarget(target).build().parse(Version.SchemaType.API);
  }

  public static Versions parseSchemaVersions(Path target) {
    return VersionsParserBuilder.builder().withTarget(target).build().parse(Version.SchemaType.SCHEMA);
  }

  /**
   * Only API and SCHEMA have files; any other kind, such as IGNORE, falls through to the
   * UnexpectedKind error.
   */
  private Path getVersionsPath(Version.SchemaType kind) {
    switch (kind) {
       case API:
         return _api_versions_path;
       case SCHEMA:
         return _schema_versions_path;
    }

    throw throwLocalizedException("Java.Json.Versions.Validation.ParseError.UnexpectedKind", kind);
  }

  public Versions parse(Version.SchemaType kind) {
    try {
      Path target = getVersionsPath(kind);

      // A missing or zero-length file is not an error: a warning is logged and a Versions with no
      // entries is returned.
      if(Files.notExists(target) || target.toFile().length() == 0) {
        PLLoggerCategory.VERSIONS.warn(geti18nMsg("Java.Json.Versions.Validation.FileNotExists", target));
        return new Versions(target, new ArrayList<>());
      }

      // Parsing keeps a line-number map so each validation error can report the JSON location of
      // the offending node.
      Pair<JsonNodeWrapper, JsonLineNumberMap> parsed = JsonUtils.parseConfigWithLineNumbers(target.toFile());
      JsonNodeWrapper _root = parsed.getFirst();
      JsonLineNumberMap _lineNumberMap = parsed.getSecond();
      List<JsonNodeWrapper> versions = _root.objectArrayProperty(VERSIONS_NODE);
      // throwLocalizedException throws by itself, so each of these checks ends the parse even
      // without a throw keyword; all three report the root's location rather than a nested node's.
      if(!_root.isObject()){
        JsonLocation location = _lineNumberMap.getLocation(_root.getNodePath());
        throwLocalizedException("Java.Json.Versions.Validation.ParseError.ExpectedObjectPath", location);
      }
      JsonNode vers = _root.getNode().path(VERSIONS_NODE);
      if(vers.isMissingNode()) {
        JsonLocation location = _lineNumberMap.getLocation(_root.getNodePath());
        throwLocalizedException("Java.Json.Versions.Validation.ParseError.ExpectedObjectPath", location);
      }

      if(!vers.isArray()) {
        JsonLocation location = _lineNumberMap.getLocation(_root.getNodePath());
        throwLocalizedException("Java.Json.Versions.Validation.ParseError.ExpectedArrayPath", location);
      }

      // Each array element becomes a Version of the requested kind, in file order; the first
      // invalid element aborts the whole parse.
      return new Versions(target, versions.stream().map(v -> parseVersion(v, _lineNumberMap, kind)).collect(Collectors.toList()));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Both name and hash must be present; an absent key throws BadNamePath or BadHashPath with the
   * element's location, and present values are then read through stringProperty.
   */
  private Version parseVersion(JsonNodeWrapper node, JsonLineNumberMap lineNumberMap, Version.SchemaType kind) {
    JsonLocation location = lineNumberMap.getLocation(node.getNodePath());
    if(node == null || node.getNode().path(VERSION_NAME).isMissingNode()) {
      throwLocalizedException("Java.Json.Versions.Validation.ParseError.BadNamePath", location);
    }

    if(node == null || node.getNode().path(VERSION_HASH).isMissingNode()) {
      throwLocalizedException("Java.Json.Versions.Validation.ParseError.BadHashPath", location);
    }

    String name = node.stringProperty(VERSION_NAME);
    String hash = node.stringProperty(VERSION_HASH);

    return new Version(kind, name, hash);
  }

  /**
   * Always throws; the declared return type only lets callers write throw
   * throwLocalizedException(...) so the compiler sees that branch end.
   */
  private static VersionException throwLocalizedException(String key, Object... parameters) {
    throw new VersionException(geti18nMsg(key, parameters));
  }

  private static String geti18nMsg(String key, Object... parameters) { return DisplayKey.get(key, parameters); }

  /**
   * API files are read as YAML and SCHEMA files as JSON, both into an untyped tree; any other kind
   * throws IllegalArgumentException.
   */
  static TreeNode loadFile(Version.SchemaType kind, Path path) {
    switch (kind) {
      case API:
        return loadYaml(path);
      case SCHEMA:
        return loadJson(path);
    }

    throw new IllegalArgumentException("Unknown kind: " + kind);
  }

  /**
   * The Loader is closed by try-with-resources, and any failure, checked or not, is rethrown
   * wrapped in RuntimeException.
   */
  static TreeNode loadJson(Path path) {
    try(Loader loader = Loader.load(path)) {
      return JsonUtils.getOrderedSerializerObjectMapper().readTree(loader.getInputStream());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  static TreeNode loadYaml(Path path) {
    try(Loader loader = Loader.load(path)) {
      return YamlUtils.getStandardConfigObjectMapper().readTree(loader.getInputStream());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Reads the "filtered" array into a TreeSet, so duplicates collapse and entries come out in
   * natural string order; a missing key yields an empty set because path returns a missing node
   * with no elements.
   */
  public static Set<String> parseFilterList(InputStream is) {
   try {
      JsonNode node  = JsonUtils.getOrderedSerializerObjectMapper().readTree(is);
      return StreamUtil.asStream(node.path(VERSION_FILTERED).iterator()).map(JsonNode::textValue).collect(Collectors.toCollection(TreeSet::new));
    } catch (IOException e) {
     throw new UncheckedIOException(e);
    }
  }
}
