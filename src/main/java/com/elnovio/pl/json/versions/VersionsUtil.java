/*
 * Loads four classpath JSON resources into string sets, each on first use only. The two schema
 * documents are expanded into every path they contain by
 * PathFilteringSerializer.enumerateAllPaths, and the two filter files are parsed by
 * VersionParser.parseFilterList into the paths to exclude. The getters hand out these loaded sets.
 */
package com.elnovio.pl.json.versions;

import com.elnovio.pl.json.filter.util.PathFilteringSerializer;
import com.elnovio.util.Loader;
import com.elnovio.util.Suppliers;

import java.io.InputStream;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Contains Pathlist definitions for:
 * <ul>
 * <li>Schema</li>
 * <li>List of properties to filter for schemas</li>
 * <li>Schema for Swagger docs</li>
 * <li>List of properties to filter when serializing Swagger docs</li>
 * </ul>
 */
public class VersionsUtil
  {
  private static String JSON_SCHEMA = "/com/elnovio/pl/json/versions/schema/json_schema_schema-0.4.schema.json";
  private static String JSON_SCHEMA_FILTERED_PROPS = "/com/elnovio/pl/json/versions/schema/json_schema-0.4.filtered.properties.json";
  private static String SWAGGER_SCHEMA = "/com/elnovio/pl/json/versions/schema/swagger_schema-2.0.schema.json";
  private static String SWAGGER_FILTERED_PROPS = "/com/elnovio/pl/json/versions/schema/swagger_schema-2.0.filtered.properties.json";

  /**
   * Nothing is read at class load; the first getter call loads the resource and later calls reuse
   * the set.
   */
  private static Supplier<Set<String>> _json_schema = Suppliers.memoize( () -> loadResource( JSON_SCHEMA, PathFilteringSerializer::enumerateAllPaths ) );
  private static Supplier<Set<String>> _json_schema_filter = Suppliers.memoize( () -> loadResource( JSON_SCHEMA_FILTERED_PROPS, VersionParser::parseFilterList ) );

  private static Supplier<Set<String>> _swagger = Suppliers.memoize( () -> loadResource( SWAGGER_SCHEMA, PathFilteringSerializer::enumerateAllPaths ) );
  private static Supplier<Set<String>> _swagger_filter = Suppliers.memoize( () -> loadResource( SWAGGER_FILTERED_PROPS, VersionParser::parseFilterList ) );

  private static Set<String> loadResource( final String resource, final Function<InputStream, Set<String>> processor )
    {
    // The Loader is closed by try-with-resources whether processing succeeds or throws.
    try( Loader loader = Loader.load( VersionsUtil.class, resource ) )
      {
      // A missing stream or a null result raises NullPointerException, which the catch wraps with
      // any other failure in a RuntimeException.
      return Objects.requireNonNull( processor.apply( Objects.requireNonNull( loader.getInputStream() ) ) );
      }
    catch( final Exception ex )
      {
      throw new RuntimeException( ex );
      }
    }

  public static Set<String> getJsonSchemaPaths()
    {
    return _json_schema.get();
    }

  public static Set<String> getSwaggerSchemaPaths()
    {
    return _swagger.get();
    }

  public static Set<String> getSchemaExclusionPaths()
    {
    return _json_schema_filter.get();
    }

  public static Set<String> getSwaggerExclusionPaths()
    {
    return _swagger_filter.get();
    }
  }
