package gw.api.rest.framework.v1;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.json.converters.JsonDataConverter;
import com.elnovio.pl.json.mapping.JsonDataConverterFactoryImpl;

import gw.api.json.schema.FormattedJsonType;
import gw.api.rest.exceptions.InternalServerErrorException;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.ITypekeyPropertyInfo;
import gw.lang.reflect.java.JavaTypes;
import gw.util.Pair;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

/**
 * <p>A configuration element capturing the properties that are queryable:
 * for each external name, the owning entity type and property, the function
 * used to parse query string values, and whether the property is sortable.</p>
 * <p>Default parse functions are chosen from the property type, but may be
 * overridden.</p>
 */
public class QueryPropertiesConfig<T> {
  public final IEntityType rootType;
  public final Map<String, QueryUtil.FunctionThatThrows> propParse;
  public final Map<String, Pair<IEntityType,IEntityPropertyInfo>> queryProps;
  public final Set<String> sortPropNames;

  public QueryPropertiesConfig( IEntityType rootType ) {
    // Sorted collections keep entries ordered by external name.
    this.propParse = new TreeMap<>();
    this.queryProps = new TreeMap<>();
    this.sortPropNames = new TreeSet<>();
    this.rootType = rootType;
  }

  private QueryPropertiesConfig( Map<String, QueryUtil.FunctionThatThrows> propParse, Map<String, Pair<IEntityType,IEntityPropertyInfo>> queryProps,
                                 Set<String> sortPropNames, IEntityType rootType ) {
    this.propParse = propParse;
    this.queryProps = queryProps;
    this.sortPropNames = sortPropNames;
    this.rootType = rootType;
  }

  /**
   * Guava immutable copies: later registrations on this config do not reach the copy, and the copy
   * rejects changes.
   */
  public QueryPropertiesConfig<T> getImmutableCopy(){
    return new QueryPropertiesConfig<>( ImmutableMap.copyOf( propParse ),
                                        ImmutableMap.copyOf( queryProps ),
                                        ImmutableSet.copyOf( sortPropNames ),
                                        rootType );
  }

  /**
   * Registers a queryable property under the external name
   * @param externalName the external name to be used in processing query strings
   * @param entityType the owner of the property
   * @param prop the property of the entity
   */
  public static <T> void populateConfigMaps(
      @NotNull QueryPropertiesConfig<T> config,
      String externalName,
      @NotNull IEntityType entityType,
      @NotNull IEntityPropertyInfo prop,
      boolean isSortable )
  {
    // No override, so the parse function is chosen from the property type.
    populateConfigMaps( config, externalName, entityType, prop, null, isSortable );
  }

  /**
   * Registers a queryable property under the external name
   * @param externalName the external name to be used in processing query strings; the property name if null
   * @param entityType the owner of the property; the property's owner type if null
   * @param prop the property of the entity
   * @param overrideParseFunction the function used to parse the query string
   */
  public static <T> void populateConfigMaps(
      @NotNull QueryPropertiesConfig<T> config,
      String externalName,
      IEntityType entityType,
      @NotNull IEntityPropertyInfo prop,
      QueryUtil.FunctionThatThrows overrideParseFunction,
      boolean isSortable )
  {
    JsonDataConverterFactoryImpl converterFactory = JsonDataConverterFactoryImpl.getInstance();
    String name = (externalName != null) ? externalName : prop.getName();
    // Map.put, so registering a name again replaces its earlier entry. This entry is written
    // before the sortable check, so it stays even if that check throws.
    config.queryProps.put( name, Pair.make( (entityType==null) ? prop.getOwnersType_Entity() : entityType, prop ) );

    if (isSortable) {
      // Compares the entityType argument by reference. A sortable property must be registered with
      // the root type itself; a null entityType is not defaulted here.
      if(entityType != config.rootType) {
        InternalServerErrorException exception = new InternalServerErrorException(
            "Invalid query config, sort fields must be on root entity" );
        exception.getErrorInfo().with( "sortProperty", prop ).with( "rootType", config.rootType );
        throw exception;
      }
      config.sortPropNames.add( name );
    }

    // Precedence is override, then String, then Date, then typekey, then the default JSON
    // converter.
    if( overrideParseFunction != null ) {
      config.propParse.put( name, overrideParseFunction );

    } else if(JavaTypes.STRING().equals( prop.getFeatureType() ) ) {
      config.propParse.put( name, QueryUtil.STRING_PARSE );

    } else if(JavaTypes.DATE().equals( prop.getFeatureType() ) ) {
      config.propParse.put( name, QueryUtil.DATE_PARSE );

    } else if(prop instanceof ITypekeyPropertyInfo) {
      @SuppressWarnings( "unchecked" )
      ITypeList type = (ITypeList)prop.getFeatureType();

      // Parses a query value by looking up that typekey in the property's typelist.
      config.propParse.put( name, (QueryUtil.FunctionThatThrows)type::getTypeKey );

    } else {
      // Conversion uses the default JSON mapping for the property's type.
      FormattedJsonType defaultMappingForIType = converterFactory.getDefaultMappingForIType( prop.getFeatureType() );
      final JsonDataConverter jsonDataConverter = converterFactory.forJsonType( defaultMappingForIType );
      // The Comparable cast runs at parse time, so a converter returning a non-Comparable value
      // fails only when a query is parsed.
      config.propParse.put( name, (QueryUtil.FunctionThatThrows)(v -> ((Comparable<?>) jsonDataConverter.stringToObject( v ))) );
    }
  }

}
