/*
 * Keeps a shared registry mapping path patterns to substitutors and finds the first substitutor
 * whose pattern matches a file path. Lookups follow registration order, so earlier patterns win.
 */
package com.elnovio.pl.external.configuration;

import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Registry of different property substitutor classes. All childs should be properly initialized.
 *
 *
 */
class SubstitutorRegistry {
  static SubstitutorRegistry getInstance() {
    return LazyHolder.INSTANCE;
  }

  private SubstitutorRegistry() {
  }

  private static class LazyHolder {
    /**
     * Created on the first getInstance call; JVM class initialisation makes this thread-safe.
     */
    private static final SubstitutorRegistry INSTANCE = new SubstitutorRegistry();
  }

  private Map<String, PropertySubstitutor> _substitutorByPathPatternMap = Collections.synchronizedMap(new LinkedHashMap<String, PropertySubstitutor>());

  public void registerSubstitutor(PropertySubstitutor substitutor) {
    substitutor.getPathPatterns().stream().forEach(pp -> {
      // Registering a pattern again replaces its substitutor but keeps its original position.
      PropertySubstitutor previous = _substitutorByPathPatternMap.put(pp, substitutor);
    });
  }

  public Optional<PropertySubstitutor> findSuitableSubstitutorByPath(Path path) {
    // Each key goes to getPathMatcher, so it needs a syntax prefix such as "glob:"; no match gives
    // an empty Optional.
    return _substitutorByPathPatternMap.entrySet().stream()
        .filter(e -> path.getFileSystem().getPathMatcher(e.getKey()).matches(path) )
        .findFirst()
        .map(e -> e.getValue());
  }
}
