/*
 * Holds one shared substitutor that resolves placeholders through the provider it takes from
 * ExternalConfigurationProviderGateway when it is built. Every substitute overload ends in
 * doSubstitute, which buffers the stream, hands it to the chosen PropertySubstitutor and closes it
 * afterwards; the overload without a substitutor uses a BasicPropertySubstitutor. Building the
 * instance also loads the XML, Java-properties and YAML substitutor classes. Their static setup
 * can then register them in SubstitutorRegistry, which registerSubstitutor and
 * findRegisteredSubstitutorByPath delegate to. Tests can swap or rebuild the shared instance
 * through the reinit methods.
 */
package com.elnovio.pl.external.configuration;

import com.google.common.annotations.VisibleForTesting;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Optional;

public class ExternalPropertySubstitutorImpl implements ExternalPropertySubstitutor {
  
  /**
   * Fixed per instance, so a later provider change in the gateway takes effect only after
   * reinit().
   */
  private final ExternalConfigurationProvider _provider; // It's initialized in main constructor.
  private final BasicPropertySubstitutor _basicPropertySubstitutor = new BasicPropertySubstitutor();

  /**
   * Replaces the shared instance with the given substitutor, for tests.
   */
  @VisibleForTesting
  public static void reinit(ExternalPropertySubstitutor testInstance) {
    LazyHolder.INSTANCE = testInstance;
  }

  private ExternalPropertySubstitutorImpl() {
    // The first call here initializes the gateway with PLUGIN_PROVIDER and sets its initialized
    // flag. After that, setProviderToReturn throws until resetInitialized is called.
    _provider = ExternalConfigurationProviderGateway.getInstance().getProvider();
    initSubstitutors();
  }
  
  /**
   * Loads the built-in implementations of {@link PropertySubstitutor} so that their static initialization
   * registers them in {@link SubstitutorRegistry}. Otherwise (without this code) these implementations won't
   * be registered if they aren't accessed explicitly by some other part of initialization code.
   */
  private static void initSubstitutors() {
    try {
      // Class.forName runs each class's static initialization; for JavaPropertyFileSubstitutor
      // that creates and registers the ISO and Metro substitutors.
      Class.forName("com.elnovio.pl.external.configuration.XmlPropertyFileSubstitutor");
      Class.forName("com.elnovio.pl.external.configuration.JavaPropertyFileSubstitutor");
      Class.forName("com.elnovio.pl.external.configuration.YamlFilePropertySubstitutor");
    } catch (ClassNotFoundException e) {
      // This runs inside the holder's static initialization, so a missing class makes the first
      // getInstance call fail.
      throw new RuntimeException("Specific substitutor implementations can not be found and initialized.", e);
    }
  }
  

  private static class LazyHolder {
    /**
     * Built on the first getInstance call through holder-class lazy loading; volatile so instances
     * swapped by reinit are seen by other threads.
     */
    private static volatile ExternalPropertySubstitutor INSTANCE = new ExternalPropertySubstitutorImpl();
  }

  public static ExternalPropertySubstitutor getInstance() {
    return LazyHolder.INSTANCE;
  }

  /**
   * Recreates the shared instance with the provider currently returned by {@link ExternalConfigurationProviderGateway}.
   */
  @VisibleForTesting
  public static void reinit() {
    LazyHolder.INSTANCE = new ExternalPropertySubstitutorImpl();
  }
  
  @Override
  public InputStream substitute(File file, PropertySubstitutor substitutor) {
    try {
      // The file stream is closed by doSubstitute once the substitutor returns, so the returned
      // stream must not read from it later.
      return substitute(new FileInputStream(file), substitutor);
    } catch (FileNotFoundException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Override
  public SubstitutionResults getSubstitutionResults(File file, PropertySubstitutor substitutor) {
    try (BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file))) {
      // Only the file name, not the full path, reaches the substitutor for its error log.
      return substitutor.getSubstitutionResults(file.getName(), bufferedInputStream, _provider);     
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Override
  public InputStream substitute(InputStream inputStream) {
    return substitute(inputStream, _basicPropertySubstitutor);
  }

  @Override
  public InputStream substitute(InputStream inputStream, PropertySubstitutor substitutor) {
    // No source name is known, so a failure logs SourceName=null.
    return doSubstitute(null, inputStream, substitutor);
  }

  @Override
  public InputStream substitute(String fileName, InputStream inputStream, PropertySubstitutor substitutor) {
    return doSubstitute(fileName, inputStream, substitutor);
  }

  @Override
  public void registerSubstitutor(PropertySubstitutor substitutor) {
    SubstitutorRegistry.getInstance().registerSubstitutor(substitutor);
  }

  @Override
  public Optional<PropertySubstitutor> findRegisteredSubstitutorByPath(Path path) {
    return SubstitutorRegistry.getInstance().findSuitableSubstitutorByPath(path);
  }

  private InputStream doSubstitute(String sourceName, InputStream inputStream, PropertySubstitutor substitutor) {
    // Closing the buffered wrapper also closes the caller's stream, so callers cannot reuse it
    // after this call.
    try (BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream)) {
      return substitutor.substitute(sourceName, bufferedInputStream, _provider);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
