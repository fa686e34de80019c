/*
 * Reads the published-APIs YAML into a PublishedAPIs map from API name to a single chosen
 * declaration. Each constructor picks a parse supplier (a file in the swagger directory, a given
 * file, or a string), and property substitution runs before YAML parsing. loadConfig validates the
 * tree against PublishedAPIsSpec and appends plugin additions. It then merges their "apis" and
 * "defaultTemplate" arrays and resolves each name through filterEnvSpecific. Issues collect in one
 * JsonValidationResult and are logged at the end, and a parse failure of the main source yields an
 * empty PublishedAPIs.
 */
package com.elnovio.pl.rest.publish;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.external.configuration.ExternalPropertySubstitutorImpl;
import com.elnovio.pl.external.configuration.YamlFilePropertySubstitutor;
import com.elnovio.pl.json.util.IntegrationConfigSourcePluginCache;
import com.elnovio.pl.json.util.JsonLineNumberMap;
import com.elnovio.pl.json.util.JsonNodeWrapper;
import com.elnovio.pl.rest.swagger.SwaggerSchemaCache;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.config.manager.ConfigFilter;
import com.elnovio.pl.system.server.config.manager.EnvSpecific;
import com.elnovio.pl.yaml.YamlUtils;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.api.locale.DisplayKey;
import gw.api.system.PLLoggerCategory;
import gw.plugin.integration.IIntegrationConfigSourcePlugin;
import gw.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import static com.elnovio.pl.config.PLConfigResourceKeys.SWAGGER_DIR;
import static com.elnovio.pl.rest.publish.PublishedAPIsConfigCache.FILE_NAME;
import static com.elnovio.pl.system.server.config.manager.ConfigFilter.filterEnvSpecific;
import static gw.api.json.JsonValidationIssueSeverity.Error;
import static gw.api.system.PLLoggerCategory.REST_CONFIG;

public class PublishedAPIsConfigLoader
{
  /**
   * Parse step, run again on each parsePublishedAPIs call; it returns the tree and its line-number
   * map.
   */
  private final Supplier<Pair<JsonNodeWrapper, JsonLineNumberMap>> _fileParser;
  /**
   * Returns whether a schema with the given name exists; it decides validity of API, template and
   * default template names.
   */
  private final Function<String, Boolean> _schemaExistenceChecker;
  /**
   * Shared by loadConfig and the helpers it calls, and never reset, so a second loadConfig on the
   * same instance adds to the issues of the first.
   */
  private final JsonValidationResult _validationResult;
  private final boolean _loadPluginSources;
  /**
   * Set from the parse results in loadConfig and nulled once plugin trees are merged; every
   * location lookup falls back to JsonLocation.UNKNOWN when it is null.
   */
  private JsonLineNumberMap _lineNumberMap;

  /**
   * Reads the file from the swagger directory, checks names against the given schema cache, and
   * always includes plugin additions.
   */
  public PublishedAPIsConfigLoader(SwaggerSchemaCache swaggerSchemaCache)
  {
    this(PublishedAPIsConfigLoader::parseFileFromSwaggerDir, swaggerSchemaCache::schemaExists, true);
  }

  public PublishedAPIsConfigLoader(@NotNull String fileContents, Function<String, Boolean> schemaExistenceChecker,
                                   boolean loadPluginSources)
  {
    this(() -> parseFileContents(fileContents, FILE_NAME), schemaExistenceChecker, loadPluginSources);
  }

  /**
   * Unlike the other constructors, this one fetches the schema cache through PLDependencies each
   * time a name is checked.
   */
  @VisibleForTesting
  PublishedAPIsConfigLoader(@NotNull File configFile, boolean loadPluginSources)
  {
    this(() -> parseFile(configFile),
            (name) -> PLDependencies.getSwaggerSchemaCache().schemaExists(name),
            loadPluginSources);
  }
  
  /**
   * The string is encoded as UTF-8 and substituted before parsing; an IOException becomes
   * UncheckedIOException, which loadConfig and loadPluginSources catch.
   */
  private static Pair<JsonNodeWrapper, JsonLineNumberMap> parseFileContents(@NotNull String fileContents, @NotNull String fileName)
  {
    InputStream stream = new ByteArrayInputStream(fileContents.getBytes(StandardCharsets.UTF_8));
    InputStream substitutedInputStream = ExternalPropertySubstitutorImpl.getInstance().substitute(stream, YamlFilePropertySubstitutor.PUBLISHED_APIS_PROPERTY_SUBSTITUTOR);
    try {
      return YamlUtils.parseConfigWithLineNumbers(substitutedInputStream, fileName);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * The substitutor reads the file itself, and locations are reported under FILE_NAME whatever the
   * file's real name is.
   */
  private static Pair<JsonNodeWrapper, JsonLineNumberMap> parseFile(File configFile)
  {
    InputStream substitutedInputStream = ExternalPropertySubstitutorImpl.getInstance().substitute(configFile, YamlFilePropertySubstitutor.PUBLISHED_APIS_PROPERTY_SUBSTITUTOR);
    try {
      return YamlUtils.parseConfigWithLineNumbers(substitutedInputStream, FILE_NAME);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * The file is looked up only when the supplier runs, not when the loader is constructed.
   */
  private static Pair<JsonNodeWrapper, JsonLineNumberMap> parseFileFromSwaggerDir()
  {
    File configFile = SWAGGER_DIR.getDir().getFile(FILE_NAME);
    return parseFile(configFile);
  }

  /**
   * All other constructors delegate here; the validation result starts empty.
   */
  PublishedAPIsConfigLoader(Supplier<Pair<JsonNodeWrapper, JsonLineNumberMap>> fileParser, Function<String, Boolean> schemaExistenceChecker, boolean loadPluginSources)
  {
    _fileParser = fileParser;
    _schemaExistenceChecker = schemaExistenceChecker;
    _validationResult = new JsonValidationResult();
    _loadPluginSources = loadPluginSources;
  }

  @NotNull
  public Pair<JsonNodeWrapper, JsonLineNumberMap> parsePublishedAPIs()
  {
    return _fileParser.get();
  }

  @NotNull
  public PublishedAPIs loadConfig()
  {
    try {
      Pair<JsonNodeWrapper, JsonLineNumberMap> parseResults = parsePublishedAPIs();
      _lineNumberMap = parseResults.getSecond();
      JsonNodeWrapper nodeWrapper = parseResults.getFirst();
      // Validation issues are collected, not thrown, so building continues from a tree that failed
      // validation.
      _validationResult.addAll(PublishedAPIsSpec.ROOT_SPEC.validate(nodeWrapper, _lineNumberMap));

      List<ObjectNode> nodesToCombine = new ArrayList<>();
      // The file's own tree goes first, so its entries precede plugin entries in the merged
      // arrays.
      nodesToCombine.add((ObjectNode) nodeWrapper.getNode()); // from the config file itself
      nodesToCombine.addAll(loadPluginSources());

      // With no plugin additions the list holds one node and locations keep pointing into the
      // file.
      if (nodesToCombine.size() > 1) {
        // line numbers no longer match once several sources are merged, so the map is dropped
        _lineNumberMap = null;
      }
      // Only "apis" and "defaultTemplate" are carried into the merged tree; other top-level keys
      // play no further part.
      ObjectNode combinedNodes = mergeParseTrees(nodesToCombine);
      PublishedAPIs publishedAPIs = buildPublishedAPIs(combinedNodes);
      // Logging happens after building so that issues from name checks and bestMatch are included.
      if (_validationResult.hasIssues()) {
        _validationResult.logIssues(REST_CONFIG);
      }
      return publishedAPIs;
    } catch (UncheckedIOException e) {
      REST_CONFIG.error(DisplayKey.get("Java.REST.Swagger.Validation.Publishing.ParseException"), e);
      return new PublishedAPIs(Collections.emptyMap());
    }
  }

  /**
   * Each plugin with non-null additions is parsed under a plugin source name and validated with
   * its own line-number map. A plugin whose text fails to parse is logged and skipped while the
   * others still load, and when loading is disabled nothing is added.
   */
  private List<ObjectNode> loadPluginSources()
  {
    if (!_loadPluginSources) {
      return Collections.emptyList();
    }
    List<ObjectNode> results = new ArrayList<>();

    for (IIntegrationConfigSourcePlugin plugin : IntegrationConfigSourcePluginCache.getPlugins()) {
      String publishedApiAdditions = plugin.getPublishedApisAdditions();
      if (publishedApiAdditions != null) {
        try {
          Pair<JsonNodeWrapper, JsonLineNumberMap> parseResults = parseFileContents(publishedApiAdditions, "plugin:published-apis-additions"); // $NON-NLS-1$
          JsonLineNumberMap lineNumberMap = parseResults.getSecond();

          JsonNodeWrapper nodeWrapper = parseResults.getFirst();
          _validationResult.addAll(PublishedAPIsSpec.ROOT_SPEC.validate(nodeWrapper, lineNumberMap));

          results.add((ObjectNode) nodeWrapper.getNode());
        } catch (UncheckedIOException e) {
          REST_CONFIG.error(DisplayKey.get("Java.REST.Swagger.Validation.Publishing.PluginSourceParseException"), e);
        }

      }
    }
    return results;
  }

  /**
   * Example: file apis [A, B] and plugin apis [C] give combined apis [A, B, C]. Duplicate names
   * are kept here and resolved later by bestMatch. A missing or non-array key adds nothing, but
   * both arrays always exist in the result, possibly empty.
   */
  private ObjectNode mergeParseTrees(List<ObjectNode> nodesToCombine)
  {
    ObjectNode combinedNode = YamlUtils.getStandardConfigObjectMapper().createObjectNode();
    ArrayNode combinedApis = combinedNode.putArray("apis"); // $NON-NLS-1$
    ArrayNode combinedDefaultTemplates = combinedNode.putArray("defaultTemplate"); // $NON-NLS-1$
    for (ObjectNode node : nodesToCombine) {
      if (node.has("apis") && node.get("apis") instanceof ArrayNode) { // $NON-NLS-1$ $NON-NLS-2$
        ArrayNode apis = (ArrayNode) node.get("apis"); // $NON-NLS-1$
        for (int i = 0; i < apis.size(); i++) {
          combinedApis.add(apis.get(i));
        }
      }
      if (node.has("defaultTemplate") && node.get("defaultTemplate") instanceof ArrayNode) { // $NON-NLS-1$ $NON-NLS-2$
        ArrayNode apis = (ArrayNode) node.get("defaultTemplate"); // $NON-NLS-1$
        for (int i = 0; i < apis.size(); i++) {
          combinedDefaultTemplates.add(apis.get(i));
        }
      }
    }
    return combinedNode;
  }

  /**
   * Entries are grouped by name, and each group is reduced by bestMatch. A name whose group yields
   * null is left out of the result.
   */
  private PublishedAPIs buildPublishedAPIs(ObjectNode parseTree)
  {
    Map<String, List<PublishedAPI>> allApis = new HashMap<>();

    JsonNodeWrapper rootNode = new JsonNodeWrapper(parseTree);
    // The default template is resolved once and applied to every entry that has no "template" key.
    String defaultTemplate = determineDefaultTemplate(rootNode.objectArrayProperty("defaultTemplate")); // $NON-NLS-1$

    rootNode.objectArrayProperty("apis").forEach(apiNode -> { // $NON-NLS-1$
      String name = apiNode.stringProperty("name"); // $NON-NLS-1$
      if (name == null) {
        return; // Skip the API because it has no name
      }
      if (!isValidSchemaName(name)) {
        JsonLocation location = _lineNumberMap == null ? JsonLocation.UNKNOWN : _lineNumberMap.getLocation(apiNode.getNodePath().child("name")); // $NON-NLS-1$
        _validationResult.addIssue(location, Error, "Java.REST.Swagger.Validation.Publishing.BadApiName", name); // $NON-NLS-1$
        return; // Skip the API because its name is invalid
      }

      String template;
      // Once the key is present, the default is never used, so a null or invalid value leaves the
      // template null.
      if (apiNode.getNode().has("template")) { // $NON-NLS-1$
        template = apiNode.stringProperty("template"); // $NON-NLS-1$
        if (template != null && !isValidSchemaName(template)) {
          JsonLocation location = _lineNumberMap == null ? JsonLocation.UNKNOWN : _lineNumberMap.getLocation(apiNode.getNodePath().child("template")); // $NON-NLS-1$
          _validationResult.addIssue(location, Error, "Java.REST.Swagger.Validation.Publishing.BadTemplate", name, template); // $NON-NLS-1$
          template = null; // Ignore the invalid template
        }
      } else {
        template = defaultTemplate; // If we have no default template, this is null
      }

      // Null means the entry did not say; bestMatch treats only an explicit false as unpublished.
      Boolean published = apiNode.booleanProperty("published"); // $NON-NLS-1$
      String server = apiNode.stringProperty("server"); // $NON-NLS-1$
      String env = apiNode.stringProperty("env"); // $NON-NLS-1$
      JsonLocation location = _lineNumberMap == null ? JsonLocation.UNKNOWN : _lineNumberMap.getLocation(apiNode.getNodePath());
      PublishedAPI publishedAPI = new PublishedAPI(name, template, published, server, env, location);
      // Entries sharing a name are all kept so that their server and env values can be weighed in
      // bestMatch.
      allApis.computeIfAbsent(name, (n) -> new ArrayList<>()).add(publishedAPI);
    });

    Map<String, PublishedAPI> publishedAPIs = new HashMap<>();
    allApis.forEach((name, apis) -> {
      PublishedAPI api = bestMatch(apis);
      if (api != null) {
        publishedAPIs.put(name, api);
      }
    });
    return new PublishedAPIs(publishedAPIs);
  }

  private boolean isValidSchemaName(String schemaName)
  {
    return _schemaExistenceChecker.apply(schemaName);
  }

  /**
   * Nameless entries are dropped silently and entries with an unknown schema are dropped with an
   * issue. The rest go through filterEnvSpecific, whose callback reports ambiguity, and the first
   * survivor's name becomes the default, or null when none remain.
   */
  private String determineDefaultTemplate(List<JsonNodeWrapper> defaultTemplatesJson)
  {
    List<DefaultTemplate> defaultTemplates = defaultTemplatesJson.stream()
            .map(template -> {
              String name = template.stringProperty("name"); // $NON-NLS-1$
              if (name == null) {
                return null; // Ignore the default template that has no name
              }
              if (isValidSchemaName(name)) {
                JsonLocation location = _lineNumberMap == null ? JsonLocation.UNKNOWN : _lineNumberMap.getLocation(template.getNodePath());
                return new DefaultTemplate(template.stringProperty("name"), template.stringProperty("server"), template.stringProperty("env"), location); // $NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
              } else {
                JsonLocation location = _lineNumberMap == null ? JsonLocation.UNKNOWN : _lineNumberMap.getLocation(template.getNodePath().child("name")); // $NON-NLS-1$
                _validationResult.addIssue(location, Error, "Java.REST.Swagger.Validation.Publishing.BadDefaultTemplate", name); // $NON-NLS-1$
                return null;
              }
            })
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    // The key function returns the same string for every entry, unlike bestMatch, which keys by
    // API name.
    List<DefaultTemplate> filteredTemplates = filterEnvSpecific(
            defaultTemplates,
            t -> "defaultTemplate",
            template -> _validationResult.addIssue(template.getLocation(), Error, "Java.REST.Swagger.Validation.Publishing.AmbiguousDefaultTemplate")); // $NON-NLS-1$
    return filteredTemplates.isEmpty() ? null : filteredTemplates.get(0).getName();
  }

  /**
   * Returns null when filtering leaves nothing or the first remaining declaration has published
   * set to false. Example: published null or true returns the declaration, and false returns null,
   * so the name is absent from PublishedAPIs.
   */
  private PublishedAPI bestMatch(List<PublishedAPI> apiDeclarations)
  {
    List<PublishedAPI> apiList = filterEnvSpecific(
            apiDeclarations,
            PublishedAPI::getName,
            api -> _validationResult.addIssue(api.getLocation(), Error, "Java.REST.Swagger.Validation.Publishing.AmbiguousAPI", api.getName()));
    if (apiList.isEmpty()) {
      return null;
    }

    PublishedAPI result = apiList.get(0);
    return result.getPublished() != null && !result.getPublished() ? null : result;
  }

  /**
   * Wraps one default-template entry so it can pass through the same EnvSpecific filtering as
   * PublishedAPI; the location is used for ambiguity issues.
   */
  private static class DefaultTemplate implements EnvSpecific
  {
    private final String _name;
    private final String _server;
    private final String _env;
    private final JsonLocation _location;

    public DefaultTemplate(String name, String server, String env, JsonLocation location)
    {
      _name = name;
      _server = server;
      _env = env;
      _location = location;
    }

    public String getName()
    {
      return _name;
    }

    @Override
    public String getServer()
    {
      return _server;
    }

    @Override
    public String getEnv()
    {
      return _env;
    }

    public JsonLocation getLocation()
    {
      return _location;
    }
  }
}
