package com.elnovio.pl.external.configuration;

import com.google.common.base.Throwables;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Set;

/**
 * The main interface to implement custom substitution logic
 * with knowledge provided by {@link ExternalConfigurationProvider}.
 * To register the new {@link PropertySubstitutor} implementation see {@link SubstitutorRegistry}
 */
public interface PropertySubstitutor {

  /**
   * Substitutes the external configuration keys found within given {@link InputStream}, applies {@link ExternalConfigurationProvider} to it and
   * returns substituted {@link InputStream}. If the substitution is not possible due to any reason,
   * implementations will log an error and throw a {@link RuntimeException}.
   *
   * @param fileName provides Information about where the inputStream is coming from, e.g. name of the configuration file. Substitution happens in memory
   *                 and fileName is allowed to be null.
   * @param content The InputStream containing the configuration to replaced.
   * @param provider The provider of property substitution
   */
  public InputStream substitute(String fileName, InputStream content, ExternalConfigurationProvider provider);

  /**
   * Path patterns in {@link java.nio.file.PathMatcher} syntax (e.g. {@code glob:...}) of the files this substitutor handles.
    */
  Set<String> getPathPatterns();

  /**
   * Collects results of substitution,validation and ignored keys by looking at all possible substitutions of given InputStream content
   *
   * @param fileName of file being analyzed
   * @param inputStream to find substitutions in
   * @param provider provider of values for substitution
   * @return all results of validation, substitution, collected together
   */
  SubstitutionResults getSubstitutionResults(String fileName, BufferedInputStream inputStream, ExternalConfigurationProvider provider);

  /**
   * Always throws, so code after a call to it is unreachable. Unchecked exceptions pass through
   * unchanged and checked ones are wrapped. Only the source name is logged, not the exception.
   */
  default void propagateAndLogGenericError(String sourceName, Exception e) {
    ExternalPropertySubstitutor.LOG.error("External property substitution failed. SourceName={}", sourceName);
    Throwables.throwIfUnchecked(e);
    throw new RuntimeException(e);
  }
}
