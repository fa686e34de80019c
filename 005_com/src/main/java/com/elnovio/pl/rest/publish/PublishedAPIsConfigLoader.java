package com.elnovio.pl.rest.publish;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.external.configuration.ExternalPropertySubstitutorImpl;
import com.elnovio.pl.external.configuration.YamlFilePropertySubstitutor;
import com.elnovio.pl.json.util.JsonLineNumberMap;
import com.elnovio.pl.json.util.JsonNodeWrapper;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.config.manager.ConfigFilter;
import com.elnovio.pl.system.server.config.manager.EnvSpecific;
import com.elnovio.pl.yaml.YamlUtils;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.api.locale.DisplayKey;
import gw.api.system.PLLoggerCategory;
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

/**
 * Loads and parses the published-apis.yaml config file
 */
public class PublishedAPIsConfigLoader
{
  /**
   * Supplies both the parse tree and its line map, so tests and in-memory contents can skip the
   * swagger directory and its file.
   */
  private final Supplier<Pair<JsonNode, JsonLineNumberMap>> _fileParser;
  private final Function<String, Boolean> _schemaExistenceChecker;
  private final JsonValidationResult _validationResult;
  /**
   * Set only in loadConfig, before buildPublishedAPIs runs; the build and default-template steps
   * read it and must not run first.
   */
  private JsonLineNumberMap _lineNumberMap;

  PublishedAPIsConfigLoader()
  {
    // Reads published-apis.yaml from the swagger directory and checks schema and template names
    // against the swagger schema cache.
    this(PublishedAPIsConfigLoader::parseFileFromSwaggerDir, name -> PLDependencies.getSwaggerSchemaCache().schemaExists(name));
  }

  public PublishedAPIsConfigLoader(@NotNull String fileContents, Function<String, Boolean> schemaExistenceChecker)
  {
    this(() -> parseFileContents(fileContents), schemaExistenceChecker);
  }

  @VisibleForTesting
  PublishedAPIsConfigLoader(@NotNull File configFile)
  {
    this(() -> parseFile(configFile), name -> PLDependencies.getSwaggerSchemaCache().schemaExists(name));
  }

  private static Pair<JsonNode, JsonLineNumberMap> parseFileContents(@NotNull String fileContents)
  {
    InputStream stream = new ByteArrayInputStream(fileContents.getBytes(StandardCharsets.UTF_8));
    // Property substitution runs before YAML parsing, so placeholders are resolved first and line
    // numbers refer to the substituted text.
    InputStream substitutedInputStream = ExternalPropertySubstitutorImpl.getInstance().substitute(stream, YamlFilePropertySubstitutor.PUBLISHED_APIS_PROPERTY_SUBSTITUTOR);
    try
    {
      return YamlUtils.parseConfigWithLineNumbers(substitutedInputStream, "published-apis.yaml");
    }
    catch (IOException e)
    {
      // The Supplier cannot throw checked exceptions; loadConfig catches the unchecked wrapper and
      // turns it into an empty result.
      throw new UncheckedIOException(e);
    }
  }

  private static Pair<JsonNode, JsonLineNumberMap> parseFile(File configFile)
  {
    InputStream substitutedInputStream = ExternalPropertySubstitutorImpl.getInstance().substitute(configFile, YamlFilePropertySubstitutor.PUBLISHED_APIS_PROPERTY_SUBSTITUTOR);
    try
    {
      return YamlUtils.parseConfigWithLineNumbers(substitutedInputStream, "published-apis.yaml");
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  private static Pair<JsonNode, JsonLineNumberMap> parseFileFromSwaggerDir()
  {
    File configFile = PLConfigResourceKeys.SWAGGER_DIR.getDir().getFile("published-apis.yaml");
    return parseFile(configFile);
  }

  PublishedAPIsConfigLoader(Supplier<Pair<JsonNode, JsonLineNumberMap>> fileParser, Function<String, Boolean> schemaExistenceChecker)
  {
    _fileParser = fileParser;
    _schemaExistenceChecker = schemaExistenceChecker;
    // Issues accumulate here across calls; a second loadConfig adds to the same result rather than
    // starting over.
    _validationResult = new JsonValidationResult();
  }

  @NotNull
  public Pair<JsonNode, JsonLineNumberMap> parsePublishedAPIs()
  {
    return _fileParser.get();
  }

  /**
   * Loads, parses, and validates the published-apis.yaml config file and produces a PublishedAPIs instance, representing
   * the list of published APIs.
   * The resulting PublishedAPIs instance will have the environment and server restrictions applied, so only those APIs 
   * that are published by particular server on particular environment can be published.
   */
  @NotNull
  PublishedAPIs loadConfig()
  {
    try
    {
      Pair<JsonNode, JsonLineNumberMap> parseResults = parsePublishedAPIs();
      _lineNumberMap = parseResults.getSecond();
      // The root must be a YAML mapping for this cast to succeed.
      ObjectNode objectNode = (ObjectNode) parseResults.getFirst();
      // Spec issues are recorded but do not stop the build, which is why the build skips entries
      // whose name is missing.
      _validationResult.addAll(PublishedAPIsSpec.ROOT_SPEC.validate(objectNode, _lineNumberMap));
      PublishedAPIs publishedAPIs = buildPublishedAPIs(objectNode);
      if(_validationResult.hasIssues())
      {
        //only actually log the issues if there were any
        _validationResult.logIssues(PLLoggerCategory.REST_CONFIG);
      }
      return publishedAPIs;
    }
    catch (UncheckedIOException e)
    {
      // A read or parse failure publishes nothing: the result holds no APIs.
      PLLoggerCategory.REST_CONFIG.error(DisplayKey.get("Java.REST.Swagger.Validation.Publishing.ParseException"), e);
      return new PublishedAPIs(Collections.emptyMap());
    }
  }

  private PublishedAPIs buildPublishedAPIs(ObjectNode parseTree)
  {
    Map<String, List<PublishedAPI>> allApis = new HashMap<>();

    JsonNodeWrapper rootNode = new JsonNodeWrapper(parseTree);

    String defaultTemplate = (determineDefaultTemplate(rootNode.objectArrayProperty(PublishedAPIsSpec.DEFAULT_TEMPLATE)));

    // Entries are grouped by name, because one API may be declared several times with different
    // server or env restrictions.
    rootNode.objectArrayProperty(PublishedAPIsSpec.APIS).forEach(apiNode -> {
      //extract the required properties from the apiNode
      String name = apiNode.stringProperty(PublishedAPIsSpec.NAME);
      if(name == null)
      {
        //the only failure mode for this code is if the name property is missing. this means there is another validation
        //error for this api that should be reported (we aren't responsible for the name else things get confusing)
        return;
      }
      else if(!isValidSchemaName(name))
      {
        _validationResult.addIssue(_lineNumberMap.getLocation(apiNode.getNodePath().child(PublishedAPIsSpec.NAME)),
          JsonValidationIssueSeverity.Error, "Java.REST.Swagger.Validation.Publishing.BadApiName", name);
        return;
      }
      String template;
      // An explicit template key overrides the default even when its value is null. An invalid
      // template becomes null rather than falling back to the default.
      if(apiNode.getNode().has(PublishedAPIsSpec.TEMPLATE))
      {
        template = apiNode.stringProperty(PublishedAPIsSpec.TEMPLATE);
        if(template != null && !isValidSchemaName(template))
        {
          //if the template field is specified but it isn't valid, report and treat it like it wasn't specified
          _validationResult.addIssue(_lineNumberMap.getLocation(apiNode.getNodePath().child(PublishedAPIsSpec.TEMPLATE)),
            JsonValidationIssueSeverity.Error, "Java.REST.Swagger.Validation.Publishing.BadTemplate", name, template);
          template = null;
        }
      }
      else
      {
        template = defaultTemplate;
      }
      // Null means the entry does not say; bestMatch treats that as published.
      Boolean published = apiNode.booleanProperty(PublishedAPIsSpec.PUBLISHED);
      String server = apiNode.stringProperty(PublishedAPIsSpec.SERVER);
      String env = apiNode.stringProperty(PublishedAPIsSpec.ENV);

      PublishedAPI publishedAPI = new PublishedAPI(name, template, published, server, env,
        _lineNumberMap.getLocation(apiNode.getNodePath()));

      //save this (possible) value for this API in the known set of possible values for it
      allApis.computeIfAbsent(name, n -> new ArrayList<>()).add(publishedAPI);
    });

    //everything is added: now determine the "best" declaration to use for each API name
    Map<String, PublishedAPI> publishedAPIs = new HashMap<>();
    // Each name keeps at most one declaration; names whose best match is null are left out of the
    // result.
    allApis.forEach((name, apis) -> {
      PublishedAPI api = bestMatch(apis);
      if(api != null)
      {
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
   * Returns the name of the single default template that applies to the current server and env, or
   * null when none does. Entries with invalid names are reported and dropped before filtering.
   */
  private String determineDefaultTemplate(List<JsonNodeWrapper> defaultTemplatesJson)
  {
    List<DefaultTemplate> defaultTemplates = defaultTemplatesJson
      .stream()
      .map(template -> {
        String name = template.stringProperty(PublishedAPIsSpec.NAME);
        if(name == null)
        {
          //the only failure mode for this code is if the name property is missing. this means there is another validation
          //error for this template that should be reported (we aren't responsible for the name else things get confusing)
          return null;
        }
        else if(!isValidSchemaName(name))
        {
          _validationResult.addIssue(_lineNumberMap.getLocation(template.getNodePath().child(PublishedAPIsSpec.NAME)),
            JsonValidationIssueSeverity.Error, "Java.REST.Swagger.Validation.Publishing.BadDefaultTemplate", name);
          return null;
        }
        return new DefaultTemplate(template.stringProperty(PublishedAPIsSpec.NAME),
          template.stringProperty(PublishedAPIsSpec.SERVER), template.stringProperty(PublishedAPIsSpec.ENV),
          _lineNumberMap.getLocation(template.getNodePath()));
      })
      .filter(Objects::nonNull)
      .collect(Collectors.toList());

    List<DefaultTemplate> filteredTemplates = ConfigFilter.filterEnvSpecific(defaultTemplates,
      t -> PublishedAPIsSpec.DEFAULT_TEMPLATE, template ->
        _validationResult.addIssue(template.getLocation(), JsonValidationIssueSeverity.Error, "Java.REST.Swagger.Validation.Publishing.AmbiguousDefaultTemplate"));

    // Null here means APIs without a template key end up with a null template.
    return filteredTemplates.isEmpty() ? null : filteredTemplates.get(0).getName();
  }

  /**
   * Returns null when no declaration matches the current server and env, or when the first match
   * sets published to false.
   */
  private PublishedAPI bestMatch(List<PublishedAPI> apiDeclarations)
  {
    //filter the declarations for this API to those that match the current server/env and reduce down to the best match;
    //ambiguous declarations are reported as validation errors
    List<PublishedAPI> apiList = ConfigFilter.filterEnvSpecific(apiDeclarations, PublishedAPI::getName, api ->
      _validationResult.addIssue(api.getLocation(), JsonValidationIssueSeverity.Error, "Java.REST.Swagger.Validation.Publishing.AmbiguousAPI", api.getName()));

    if(apiList.isEmpty())
    {
      //no declaration matches the current server AND env
      //we conclude the definition is not published
      return null;
    }

    PublishedAPI result = apiList.get(0);
    //if the first value that we find that matches the server/env restrictions has published=false, don't publish
    if(result.getPublished() == null || result.getPublished())
    {
      return result;
    }

    return null;
  }

  /**
   * Holds one defaultTemplate entry with its server and env, so ConfigFilter can filter it like an
   * API declaration.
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
