/*
 * Substitutes ${key} placeholders anywhere in a stream's text, with no knowledge of file
 * structure. The whole stream is read into one string and passed to StringPropertyReplacer with
 * the IDLE configuration. The result is re-encoded as UTF-8 bytes. The same replacer collects
 * per-key outcomes when only analysis is needed, and I/O failures go to
 * propagateAndLogGenericError, which logs and rethrows.
 */
package com.elnovio.pl.external.configuration;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Set;

/**
 * This substitutor should be used only in context of plain configuration file that doesn't have special structure. Choose this substitutor only if none of the
 * currently implemented specific substitutor implementations is applicable.
 */
public class BasicPropertySubstitutor implements PropertySubstitutor {
  
  private final StringPropertyReplacer _stringPropertyReplacer = new StringPropertyReplacer();
  private final Set<String> _pathPatterns;
  
  public BasicPropertySubstitutor() {
    this(Collections.emptySet());
  }
  
  public BasicPropertySubstitutor(Set<String> pathPatterns) {
    // The caller's set is wrapped, not copied, so later changes to that set show through
    // getPathPatterns.
    _pathPatterns = Collections.unmodifiableSet(pathPatterns);
  }
  
  @Override
  public InputStream substitute(String sourceName, InputStream inputStream, ExternalConfigurationProvider provider) {
    try {
      String replacedString = _stringPropertyReplacer.replaceKeysWithValues(StreamHelper.convertStreamToString(inputStream), provider, SubstitutorConfiguration.IDLE);
      return new ByteArrayInputStream(replacedString.getBytes("UTF-8"));
    } catch (IOException e) {
      propagateAndLogGenericError(sourceName, e);
      // Never reached, because propagateAndLogGenericError always throws; the return is there only
      // because the method must yield a value.
      return null;
    }
  }

  @Override
  public Set<String> getPathPatterns() {
    return _pathPatterns;
  }

  @Override
  public SubstitutionResults getSubstitutionResults(String fileName, BufferedInputStream inputStream, ExternalConfigurationProvider provider) {
    SubstitutionResults results = new SubstitutionResults();
   try {
     _stringPropertyReplacer.collectSubstitutionResults
             (StreamHelper.convertStreamToString(inputStream), provider, SubstitutorConfiguration.IDLE, results);
   } catch (IOException e) {
     propagateAndLogGenericError(fileName, e);
   }
    // Reached only when no exception was thrown.
    return results;
  }
  
}
