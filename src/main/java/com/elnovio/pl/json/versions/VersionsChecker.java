/*
 * Compares parsed API and schema files against their recorded versions. The static checks parse
 * every versions file listed under the swagger and schema resource keys. checkAll logs each
 * changed version and throws VersionException only in production, while checkAPIVersions and
 * checkSchemaVersions just report whether any file changed. Instances act as per-file callbacks:
 * getVersionChecker picks a kind from the parser class, and accept looks up the file's FQN in the
 * shared versions cache and logs an error on a content mismatch, without throwing.
 */
package com.elnovio.pl.json.versions;

import com.fasterxml.jackson.core.TreeNode;
import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.json.schema.JsonSchemaParser;
import com.elnovio.pl.rest.swagger.SwaggerSchemaParser;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.util.Suppliers;

import gw.api.locale.DisplayKey;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A version checker
 */
public class VersionsChecker implements BiConsumer<VersionFileInfo, TreeNode>
{
  private final Version.SchemaType _targetType;
  private final VersionsCache _cache;

  /**
   * Whether the current server mode is production
   */
  private final static Supplier<Boolean> _isProduction = Suppliers.memoize(() -> PLDependencies.getServerMode().isProduction());

  private VersionsChecker(Version.SchemaType targetType)
  {
    _targetType = targetType;
    // The cache is captured once here; if none is registered yet, accept does nothing for this
    // instance.
    _cache = PLDependencies.getVersionsCache();
  }

  private static Stream<Versions> getAllVersions() {
    return Stream.concat(getAPIVersions(), getSchemaVersions());
  }

  @VisibleForTesting
  static Stream<Versions> getSchemaVersions() {
    // Each resource file is treated as a target, so VersionParser derives its module root four
    // levels up and reads that module's schema versions file; the stream is lazy, so files are
    // parsed only when a terminal operation runs.
    return schemaVersions().map(File::toPath).map(p -> VersionParser.parseSchemaVersions(p));
  }

  @VisibleForTesting
  static Stream<Versions> getAPIVersions() {
    return swaggerVersions().map(File::toPath).map(p -> VersionParser.parseAPIVersions(p));
  }

  private static Stream<File> schemaVersions() {
    return Arrays.stream(PLConfigResourceKeys.SCHEMAS_VERSIONS_KEY.getFiles());
  }

  private static Stream<File> swaggerVersions() {
    return Arrays.stream(PLConfigResourceKeys.SWAGGER_VERSIONS_KEY.getFiles());
  }

  /**
   * Will throw a VersionException if any version changes discovered while on production.
   */
  public static void checkAll() {
    // Outside production nothing is parsed; in production every mismatched version is logged
    // before the single exception, so all of them are reported together.
    if(_isProduction.get()) {
      List<Version> mismatched = checkAllVersions();
      mismatched.forEach(Version::logError);

      if(!mismatched.isEmpty()) {
        versionCheckFailed();
      }
    }
  }

  private static List<Version> checkAllVersions() {
    return changedVersions(getAllVersions());
  }

  public static boolean checkSchemaVersions() {
    return checkVersions(getSchemaVersions());
  }

  public static boolean checkAPIVersions() {
    return checkVersions(getAPIVersions());
  }

  private static boolean checkVersions(Stream<Versions> versions) {
    // anyMatch stops at the first changed file, so later files are not parsed.
    return versions.anyMatch(Versions::hasChanged);
  }

  private static List<Version> changedVersions(Stream<Versions> versions) {
    return versions.flatMap(v -> v.changedVersions().stream()).collect(Collectors.toList());
  }

  /**
   * Matching is by exact class; any other parser, including subclasses of these two, gets a
   * checker that ignores every file.
   */
  public static BiConsumer<VersionFileInfo, TreeNode> getVersionChecker(Class<?> parser) {
    if(parser == SwaggerSchemaParser.class) {
      return getAPIVersionChecker();
    } else if (parser == JsonSchemaParser.class) {
      return getSchemaVersionChecker();
    }else {
      return getIgnoreVersionChecker();
    }
  }

  private static BiConsumer<VersionFileInfo, TreeNode> getIgnoreVersionChecker() {
    return new VersionsChecker(Version.SchemaType.IGNORE);
  }

  private static BiConsumer<VersionFileInfo, TreeNode> getSchemaVersionChecker() {
    return new VersionsChecker(Version.SchemaType.SCHEMA);
  }

  private static BiConsumer<VersionFileInfo, TreeNode> getAPIVersionChecker() {
    return new VersionsChecker(Version.SchemaType.API);
  }

  @Override
  public void accept(VersionFileInfo fileInfo, TreeNode node)
  {
    if(Objects.isNull(_cache)) {
      return;
    }

    switch (_targetType) {
      case IGNORE:
        return;
      case SCHEMA:
        // Schema checkers skip files named *.swagger.yaml.
        if(fileInfo.getName() != null && fileInfo.getName().endsWith(".swagger.yaml")) {
          return;
        }

        // A file with no recorded version is not checked, and a mismatch is only logged here,
        // never thrown.
        Version v = _cache.getVersionForSchema(fileInfo.getFQN());
        if(Objects.nonNull(v) && !v.matchesContent(node)) {
          v.logError();
        }
        break;
      case API:
        // Reuses the v declared in the SCHEMA case, since all cases of a switch share one scope.
        v = _cache.getVersionForAPI(fileInfo.getFQN());
        if(Objects.nonNull(v) && !v.matchesContent(node)) {
          v.logError();
        }
    }
  }

  private static void versionCheckFailed() {
    // Production is tested again, so this helper throws only in production whoever calls it.
    if(_isProduction.get()) {
      throw new VersionException(DisplayKey.get("Java.Json.Versions.Validation.VersionMismatchError"));
    }
  }
}
