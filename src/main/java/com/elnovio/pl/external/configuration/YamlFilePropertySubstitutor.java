package com.elnovio.pl.external.configuration;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This substitutor processes YAML configuration files: placeholders are replaced wherever they stand in the text, with
 * the namespace and ignored keys of the file's configuration.
 */
public class YamlFilePropertySubstitutor implements PropertySubstitutor {

  /**
   * This substitutor should be used for substituting published-apis.yaml files.
   */
  public static final PropertySubstitutor PUBLISHED_APIS_PROPERTY_SUBSTITUTOR = createSubstitutor(SubstitutorConfiguration.PUBLISHED_APIS, "glob:**/published-apis.yaml");

  /**
   * This substitutor should be used for substituting swagger.yaml files.
   */
  public static final PropertySubstitutor SWAGGER_PROPERTY_SUBSTITUTOR = createSubstitutor(SubstitutorConfiguration.SWAGGER_YAML, "glob:**/*.swagger.yaml");

  private final StringPropertyReplacer _stringReplacer = new StringPropertyReplacer();
  private final SubstitutorConfiguration _substitutorConfig;
  private final Set<String> _pathPatterns;

  /**
   * Registers the new instance in the shared SubstitutorRegistry, like {@link XmlPropertyFileSubstitutor#createSubstitutor}.
   */
  public static YamlFilePropertySubstitutor createSubstitutor(SubstitutorConfiguration substitutorConfig, String... pathPatterns) {
    YamlFilePropertySubstitutor substitutor = new YamlFilePropertySubstitutor(substitutorConfig, new HashSet<>(Arrays.asList(pathPatterns)));
    SubstitutorRegistry.getInstance().registerSubstitutor(substitutor);
    return substitutor;
  }

  private YamlFilePropertySubstitutor(SubstitutorConfiguration substitutorConfig, Set<String> pathPatterns) {
    _substitutorConfig = substitutorConfig;
    _pathPatterns = Collections.unmodifiableSet(pathPatterns);
  }

  @Override
  public Set<String> getPathPatterns() {
    return _pathPatterns;
  }

  @Override
  public InputStream substitute(String sourceName, InputStream inputStream, ExternalConfigurationProvider provider) {
    try {
      String replaced = _stringReplacer.replaceKeysWithValues(StreamHelper.convertStreamToString(inputStream), provider, _substitutorConfig);
      return new ByteArrayInputStream(replaced.getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      propagateAndLogGenericError(sourceName, e);
      return null;
    }
  }

  @Override
  public SubstitutionResults getSubstitutionResults(String fileName, BufferedInputStream inputStream, ExternalConfigurationProvider provider) {
    SubstitutionResults results = new SubstitutionResults(_substitutorConfig.getNamespace());
    try {
      _stringReplacer.collectSubstitutionResults(StreamHelper.convertStreamToString(inputStream), provider, _substitutorConfig, results);
    } catch (IOException e) {
      propagateAndLogGenericError(fileName, e);
    }
    return results;
  }
}
