/*
 * Finds ${key} and ${key:default} placeholders in a string and either replaces them or reports
 * what would happen to each. For each match, the text inside the braces is split at the first
 * colon into a key and an optional default. Keys listed as ignored in the SubstitutorConfiguration
 * are left alone, and other keys must match KEY_REGEX. Their value comes from the provider under
 * the configuration's namespace, with the default as fallback. replaceKeysWithValues throws on an
 * illegal key, while collectSubstitutionResults records it and moves on.
 */
package com.elnovio.pl.external.configuration;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

class StringPropertyReplacer {

  /**
   * The reluctant match finds a and b separately in "${a}-${b}". In "${a${b}}" it matches "a${b",
   * so nested placeholders are not resolved.
   */
  public static final Pattern SUBSTITUTION_PLACEHOLDER_PATTERN = Pattern.compile("\\$\\{(.*?)}");

  /**
   * Accepts the empty key, so "${}" and "${:x}" are legal, or a letter followed by letters,
   * digits, '_', '.' or '-'.
   */
  private static final String KEY_REGEX = "^$|^[a-zA-Z][a-zA-Z0-9_.-]*$";

  public void  collectSubstitutionResults(String content, ExternalConfigurationProvider provider, SubstitutorConfiguration config,SubstitutionResults results) {
    Matcher matcher = SUBSTITUTION_PLACEHOLDER_PATTERN.matcher(content);
    while (matcher.find()) {
      String group = matcher.group(1);

      Pair<String, Optional<String>> keyValuePair = splitKeyValue(group);

      if (ignoreKey(keyValuePair.getKey(), config)) {
        results.keyIgnored(keyValuePair.getKey());
        continue;
      }
      if (containsIllegalCharacters(keyValuePair.getKey())) {
        results.keyIsIllegal(keyValuePair.getKey());
        continue;
      }
      // getReplacement also logs a warning when neither a provider value nor a default exists.
      Optional<String> replacementOpt = getReplacement(keyValuePair, provider, config);

      if (replacementOpt.isPresent()) {
        results.substitutionSucceed(keyValuePair.getKey());
      } else {
        results.noValueForSubstitution(group);
      }
    }
  }

  public String replaceKeysWithValues(String content, ExternalConfigurationProvider provider, SubstitutorConfiguration config) {
    Matcher matcher = SUBSTITUTION_PLACEHOLDER_PATTERN.matcher(content);
    StringBuffer substitutedValue = new StringBuffer();
    boolean replacementWasDone = false;
    while (matcher.find()) {
      String group = matcher.group(1);
      // The original placeholder, quoted so that '$' and '\' stay literal, is the fallback that
      // leaves ${key} unchanged when nothing is found.
      String replacement = Matcher.quoteReplacement("${"+group+"}");
      Pair<String, Optional<String>> keyValuePair = splitKeyValue(group);
      
      if (!ignoreKey(keyValuePair.getKey(), config)){
        validateKey(keyValuePair.getKey());
        replacement = getReplacement(keyValuePair, provider, config).orElse(replacement);
        // Set even when the fallback is used; it stays false only when every match is ignored.
        replacementWasDone=true;
      }
      
      matcher.appendReplacement(substitutedValue, replacement);
    }
    // Example: if every key is ignored, "x=${a}" comes back as the same String instance without
    // being rebuilt.
    if (!replacementWasDone) {
      return content;
    } else {
      matcher.appendTail(substitutedValue);
      return substitutedValue.toString();
    }
  }

  private Optional<String> getReplacement(Pair<String, Optional<String>> keyValuePair, ExternalConfigurationProvider provider, SubstitutorConfiguration config) {
    String key = keyValuePair.getKey();
    Optional<String> defaultValue = keyValuePair.getValue();
    // The provider wins over the default: for ${port:8080}, a provider value 9090 gives 9090,
    // while a null lookup gives 8080.
    String value = provider.lookupValue(config.getNamespace(), key);
    if (value != null) {
      // Quoted because appendReplacement would read '$' as a group reference.
      return Optional.of(Matcher.quoteReplacement(value));
    } else if (defaultValue.isPresent()) {
      return Optional.of(Matcher.quoteReplacement(defaultValue.get()));
    } else {
      ExternalPropertySubstitutor.LOG.warn("The key '{}' in namespace '{}' not found in external property file. Have you forgotten to prefix the key with namespace in property file?", key, config.getNamespace());
      return Optional.empty();
    }
  }

  private static Pair<String, Optional<String>> splitKeyValue(String group) {
    String[] split = group.split(DEFAULT_VALUE_DELIMITER_REGEX, 2);
    return new ImmutablePair<>(split[0], split.length > 1 ? Optional.of(split[1]) : Optional.empty());
  }

  private static boolean ignoreKey(String key, SubstitutorConfiguration configSource) {
    // A null ignore list means no key is ignored.
    return configSource.getKeysToIgnore() != null && configSource.getKeysToIgnore().contains(key);
  }

  private static void validateKey(String key) {
    if (containsIllegalCharacters(key)) {
      throw new IllegalArgumentException("The key should not start with digit and should contain only letters, digits, dots, dashes or underscores. " + key);
    }
  }

  private static boolean containsIllegalCharacters(String key) {
    return !key.matches(KEY_REGEX);
  }

  private static final String DEFAULT_VALUE_DELIMITER_REGEX = "\\:";
}
