/*
 * Checks the recorded versions in the configured versions files against the current content of the
 * schema and API documents. checkAll runs only in production mode: it parses every API and schema
 * versions file, logs each changed Version, and throws a VersionException if any changed.
 * Instances act as per-document callbacks: getVersionChecker picks one by parser class, and accept
 * looks up the document's Version in the VersionsCache registered in PLDependencies and logs an
 * error on a content mismatch. VersionsCacheImpl.start calls checkAll before it builds its cache.
 */
package com.elnovio.pl.json.versions;

import com.fasterxml.jackson.core.TreeNode;
import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.json.schema.JsonSchemaParser;
import com.elnovio.pl.rest.swagger.SwaggerParser;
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

public class VersionsChecker implements BiConsumer<String, TreeNode>
  {
  private final Version.SchemaType _targetType;
  private final VersionsCache _cache;

  /**
   * The server mode is read through a memoizing supplier, so checkAll and versionCheckFailed test
   * the same answer without asking PLDependencies again.
   */
  private static final Supplier<Boolean> _isProduction = Suppliers.memoize( () -> PLDependencies.getServerMode().isProduction() );

  private VersionsChecker( final Version.SchemaType targetType )
    {
    _targetType = targetType;
    // The cache is taken once, at construction; if none is registered then, _cache stays null and
    // accept does nothing for this instance.
    _cache = PLDependencies.getVersionsCache();
    }

  private static Stream<Versions> getAllVersions()
    {
    // API versions come before schema versions, and each call re-reads and re-parses the
    // configured files.
    return Stream.concat( getAPIVersions(), getSchemaVersions() );
    }

  @VisibleForTesting
  static Stream<Versions> getSchemaVersions()
    {
    return schemaVersions()
      .map( f -> f.toPath() )
      .map( VersionParser::parseSchemaVersions );
    }

  @VisibleForTesting
  static Stream<Versions> getAPIVersions()
    {
    return swaggerVersions()
      .map( f -> f.toPath() )
      .map( VersionParser::parseAPIVersions );
    }

  private static Stream<File> schemaVersions()
    {
    // Each configured file yields one Versions object in the streams built from it.
    return Arrays.stream( PLConfigResourceKeys.SCHEMAS_VERSIONS_KEY.getFiles() );
    }

  private static Stream<File> swaggerVersions()
    {
    return Arrays.stream( PLConfigResourceKeys.SWAGGER_VERSIONS_KEY.getFiles() );
    }

  public static void checkAll()
    {
    // Outside production mode no versions files are read and nothing is logged or thrown.
    if( _isProduction.get() )
      {
      final List<Version> mismatched = checkAllVersions();
      mismatched.stream()
        .forEach( Version::logError );
      // Every mismatch is logged before the exception, so one failed start reports all changed
      // versions.
      if( !mismatched.isEmpty() )
        {
        versionCheckFailed();
        }
      }
    }

  static List<Version> checkAllVersions()
    {
    return changedVersions( getAllVersions() );
    }

  public static boolean checkSchemaVersions()
    {
    return checkVersions( getSchemaVersions() );
    }

  public static boolean checkAPIVersions()
    {
    return checkVersions( getAPIVersions() );
    }

  private static boolean checkVersions( final Stream<Versions> versions )
    {
    // Stops at the first Versions that reports a change.
    return versions.anyMatch( Versions::hasChanged );
    }

  private static List<Version> changedVersions( final Stream<Versions> versions )
    {
    return versions
      .flatMap( v -> v.changedVersions().stream() )
      .collect( Collectors.toList() );
    }

  /**
   * Returns a {@link BiConsumer} used to validate a JSON schema against the relevant entry in Versions.json
   */
  public static BiConsumer<String, TreeNode> getVersionChecker( final Class<?> parser )
    {
    // Parsers are matched by exact class, so a subclass of either parser gets the ignoring
    // checker.
    if( parser == SwaggerParser.class )
      {
      return getAPIVersionChecker();
      }
    else if( parser == JsonSchemaParser.class )
      {
      return getSchemaVersionChecker();
      }
    else
      {
      return getIgnoreVersionChecker();
      }
    }

  static BiConsumer<String, TreeNode> getIgnoreVersionChecker()
    {
    return new VersionsChecker( Version.SchemaType.IGNORE );
    }

  /**
   * Returns a {@link BiConsumer} used to validate a JSON schema against the relevant entry in Versions.json
   */
  static BiConsumer<String, TreeNode> getSchemaVersionChecker()
    {
    return new VersionsChecker( Version.SchemaType.SCHEMA );
    }

  /**
   * Returns a {@link BiConsumer} used to validate a swagger doc against the relevant entry in Versions.json
   */
  static BiConsumer<String, TreeNode> getAPIVersionChecker()
    {
    return new VersionsChecker( Version.SchemaType.API );
    }

  /**
   * Validates the given document against its cached {@link Version}, logging an error on mismatch
   */
  @Override
  public void accept( final String fqn, final TreeNode node )
    {
    if( Objects.isNull( _cache ) )
      return;

    switch( _targetType )
      {
      case IGNORE:
        // ignore everything
        return;
      case SCHEMA:
        final Version v = _cache.getVersionForSchema( fqn );
        // A name with no cached Version is skipped without any log.
        if( Objects.nonNull( v ) && !v.matchesContent( node ) )
          {
          v.logError();
          }
        break;
      case API:
      final Version v2 = _cache.getVersionForAPI( fqn );
      if( Objects.nonNull( v2 ) && !v2.matchesContent( node ) )
        {
        v2.logError();
        }
      break;
      }
    }

  private static void versionCheckFailed()
    {
    if( _isProduction.get() )
      {
      // When reached from checkAll this test is always true, because checkAll runs only in
      // production mode.
      throw new VersionException( DisplayKey.get( "Java.Json.Versions.Validation.VersionMismatchError" ) );
      }
    }
  }
