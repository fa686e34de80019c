/*
 * Replaces placeholders inside the values of a Java properties file and leaves keys untouched. The
 * stream is parsed into Properties, and each value containing substitution characters goes through
 * StringPropertyReplacer under this instance's SubstitutorConfiguration. The result is written
 * back sorted by key, with comment lines removed. Instances come only from createSubstitutor,
 * which registers each in SubstitutorRegistry with its glob path patterns; the two static fields
 * create and register the ISO and Metro variants when the class is initialized.
 * getSubstitutionResults walks the same values but only records per-key outcomes.
 */
package com.elnovio.pl.external.configuration;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * This substitutor knows how to process Java Property files and understands its basic structure. Comment lines are not kept in the output.
 */
public class JavaPropertyFileSubstitutor implements PropertySubstitutor {

  /**
   * This substitutor should be used for substituting ISO.properties files.
   */
  public static final PropertySubstitutor ISO_JAVA_PROPERTY_FILE_SUBSTITUTOR = createSubstitutor(SubstitutorConfiguration.ISO_PROPERTIES, "glob:**/config/iso/ISO.properties");

  /**
   * This substitutor should be used for substituting Metro.properties files.
   */
  public static final PropertySubstitutor METRO_JAVA_PROPERTY_FILE_SUBSTITUTOR = createSubstitutor(SubstitutorConfiguration.METRO_PROPERTIES, "glob:**/config/metro/Metro.properties");

  private final StringPropertyReplacer _stringReplacer = new StringPropertyReplacer();
  private final SubstitutorConfiguration _substitutorConfig;
  private final Set<String> _pathPatterns;

  public static JavaPropertyFileSubstitutor createSubstitutor(SubstitutorConfiguration substitutorConfig, String... pathPatterns) {
    // Duplicate patterns collapse into one entry.
    HashSet<String> globSet = new HashSet<>(Arrays.asList(pathPatterns));
    JavaPropertyFileSubstitutor substitutor = new JavaPropertyFileSubstitutor(substitutorConfig, globSet);
    // Registration is a side effect of creation, including during this class's static
    // initialization.
    SubstitutorRegistry.getInstance().registerSubstitutor(substitutor);
    return substitutor;
  }


  private JavaPropertyFileSubstitutor(SubstitutorConfiguration substitutorConfig, Set<String> pathPatterns) {
    _substitutorConfig = substitutorConfig;
    _pathPatterns = Collections.unmodifiableSet(pathPatterns);
  }

  @Override
  public Set<String> getPathPatterns() {
    return _pathPatterns;
  }

  @Override
  public SubstitutionResults getSubstitutionResults(String fileName, BufferedInputStream inputStream, ExternalConfigurationProvider provider) {
    // The results are tagged with this substitutor's namespace.
    SubstitutionResults results = new SubstitutionResults(_substitutorConfig.getNamespace());

    Properties properties = new Properties();
    try {
    properties.load(inputStream);

    for (Map.Entry<Object, Object> propertyEntry : properties.entrySet()) {
      String content = propertyEntry.getValue().toString();
      // Values without substitution characters are skipped and produce no result entries.
      if (!SubstitutionUtils.substitutionCharactersPresent(content)) {
        continue;
      }
      _stringReplacer.collectSubstitutionResults(content, provider, _substitutorConfig, results);
    }
    } catch (Exception e) {
      // Any failure, whether a malformed escape in the file or an error from the replacer, is
      // logged and rethrown, so the results gathered so far are not returned.
      propagateAndLogGenericError(fileName, e);
    }
    return results;
  }

  @Override
  public InputStream substitute(String sourceName, InputStream inputStream, ExternalConfigurationProvider provider) {
    // SortedProperties makes both the loop below and store() visit entries in ascending key order,
    // so the same input always gives the same output.
    Properties properties = new SortedProperties();
    try {
      // Read as UTF-8 to match the UTF-8 that SortedProperties.store writes.
      properties.load(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
      for (Map.Entry<Object, Object> propertyEntry : properties.entrySet()) {
        String value = propertyEntry.getValue().toString();
        if (!SubstitutionUtils.substitutionCharactersPresent(value)) {
          continue;
        }
        String substitutedValue = _stringReplacer.replaceKeysWithValues(value, provider, _substitutorConfig);
        // The sorted set holds the live entries, so setValue writes through to the property table
        // and store() sees the substituted value.
        propertyEntry.setValue(substitutedValue);
      }

      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      // store() escapes keys and values in properties syntax and, even with a null comment, writes
      // a timestamp comment line.
      properties.store(outputStream, null);
      // Dropping that timestamp line keeps the output identical between runs for the same input.
      outputStream = removeCommentedLines(outputStream);
      return new ByteArrayInputStream (outputStream.toByteArray());
    } catch (Exception e) {
      propagateAndLogGenericError(sourceName, e);
      // Never reached, because propagateAndLogGenericError always throws.
      return null;
    }
  }

  /**
   * Drops comment lines (such as the timestamp written by {@link Properties#store(OutputStream, String)})
   * from the stored output; no line separator follows the last remaining line.
   */
  private ByteArrayOutputStream removeCommentedLines(ByteArrayOutputStream baos) throws Exception {
    ByteArrayOutputStream resultingBaos = new ByteArrayOutputStream();
    try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(resultingBaos, StandardCharsets.UTF_8));
         BufferedReader reader = new BufferedReader(
         new InputStreamReader(new ByteArrayInputStream(baos.toByteArray()), StandardCharsets.UTF_8))) {
      // Only lines starting with '#' are dropped; each property is one line here because store()
      // escapes line breaks inside values.
      List<String> lines =  reader.lines().filter(line->!line.startsWith("#")).collect(Collectors.toList());
      // Example: lines [a=1, b=2] become "a=1", the platform line separator, then "b=2" with
      // nothing after it.
      for (int i=0; i<lines.size()-1; i++) {
        writer.write(lines.get(i));
        writer.newLine();
      }
      if (!lines.isEmpty()) {
        writer.write(lines.get(lines.size()-1));
      }
    }
    // The try-with-resources block has already flushed and closed the writer, so every buffered
    // byte is in resultingBaos.
    return resultingBaos;
  }


  /**
   * Override {@link Properties} class, so when we store the modified properties, the keys are written in sorted order.
   */
  private static class SortedProperties extends Properties {

    private static final long serialVersionUID = 0L;

    @Override
    public Set<Object> keySet() {
      // A sorted snapshot: keys added later do not appear in it.
      return Collections.unmodifiableSet(new TreeSet<>(super.keySet()));
    }

    @Override
    public Set<Map.Entry<Object, Object>> entrySet() {
      Set<Map.Entry<Object, Object>> set1 = super.entrySet();
      // Each call builds a new insertion-ordered set in key order; it holds the table's own
      // entries, not copies.
      Set<Map.Entry<Object, Object>> set2 = new LinkedHashSet<>(set1.size());
      Iterator<Map.Entry<Object, Object>> iterator = set1.stream()
            .sorted(Comparator.comparing(o->o.getKey().toString())).iterator();

      while (iterator.hasNext()) {
        set2.add(iterator.next());
      }
      return set2;
    }

    @Override
   public synchronized Enumeration<Object> keys() {
      // Sorted as well, so any code that walks keys() also sees ascending order.
      return Collections.enumeration(new TreeSet<>(super.keySet()));
    }

    /**
     * Stores the properties as UTF-8 instead of the ISO 8859-1 encoding used by {@link Properties#store(java.io.OutputStream, String)}.
     */
    @Override
    public void store(OutputStream out, String comments) throws IOException {
      store(new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8)), comments);
    }
  }

}
