package com.elnovio.pl.external.configuration;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main interface to substitute placeholders of format {@code ${key}} with values or default values coming from {@link ExternalConfigurationProvider}.
 * <p>
 * If a key has neither a value nor a default, the placeholder {@code ${key}} is left unchanged.
 */
public interface ExternalPropertySubstitutor {
  
  /**
   * Shared logger name used by the substitutors, the replacer and the gateway.
   */
  public static final Logger LOG = LoggerFactory.getLogger("Server.PropertySubstitutor");
  
  /**
   * Substitutes external configuration keys found within given {@link InputStream} by applying {@link PropertySubstitutor#substitute(String, InputStream, ExternalConfigurationProvider)} to it.
   * If substitution is not possible {@link PropertySubstitutor} should throw an unchecked {@link RuntimeException}, otherwise returns substituted {@link InputStream}.
   * <p>
   * @param  file the file to be substituted.
   * @param substitutor hint provided by caller, which implementation should be used for substitution.
   * @return A substituted {@link InputStream}.
   * @throws UncheckedIOException If given {@link File} cannot be accessed.
   */
  public abstract InputStream substitute(File file, PropertySubstitutor substitutor);
  
  /**
   * Substitutes external configuration keys using {@link BasicPropertySubstitutor}.
   * @see ExternalPropertySubstitutor#substitute(InputStream, PropertySubstitutor)
   */
  public abstract InputStream substitute(InputStream inputStream);
  
  /**
   * Substitutes the external configuration keys found within the given {@link InputStream} by applying {@link PropertySubstitutor#substitute(String, InputStream, ExternalConfigurationProvider)}
   * to it. If substitution is not possible {@link PropertySubstitutor} should throw an unchecked {@link RuntimeException}, otherwise returns substituted {@link InputStream}.
   * 
   * @param inputStream The InputStream containing the configuration to replaced.
   * @param substitutor hint provided by caller, which implementation should be used for substitution.
   */
  public abstract InputStream substitute(InputStream inputStream, PropertySubstitutor substitutor);
  
  /**
   * Substitutes the external configuration keys found within the given {@link InputStream} by applying {@link PropertySubstitutor#substitute(String, InputStream, ExternalConfigurationProvider)}
   * to it. If substitution is not possible {@link PropertySubstitutor} should throw an unchecked {@link RuntimeException}, otherwise returns substituted {@link InputStream}.
   * 
   * @param fileName provides Information about the input stream.
   * @param inputStream The InputStream containing the configuration to replaced.
   * @param substitutor hint provided by caller, which implementation should be used for substitution.
   */
  public abstract InputStream substitute(String fileName, InputStream inputStream, PropertySubstitutor substitutor);
  
  /**
   * Makes the substitutor available to findRegisteredSubstitutorByPath. The implementation adds it
   * to the shared SubstitutorRegistry.
   */
  public abstract void registerSubstitutor(PropertySubstitutor substitutor);

  /**
   * Returns a registered substitutor suited to the path, or an empty Optional when none is found.
   */
  Optional<PropertySubstitutor> findRegisteredSubstitutorByPath(Path path);


  /**
   * Analyses the file without producing substituted content. It reports which keys were ignored,
   * were illegal, were resolved, or had no value and no default.
   */
  SubstitutionResults getSubstitutionResults(File file, PropertySubstitutor substitutor);
}
