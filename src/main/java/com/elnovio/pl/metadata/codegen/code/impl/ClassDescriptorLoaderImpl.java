/*
 * Resolves a class name to a descriptor by asking the metadata index for its defining file,
 * choosing an analyzer from that file's extension, and caching each parsed result under the
 * requested name. The builder maps typelist and entity names through the type-name map into an
 * ordered import table for the Gosu source analyzer, so both the index and the map must be set
 * before build. Names with no file return null and are not cached, so each later lookup asks the
 * index again.
 */
package com.elnovio.pl.metadata.codegen.code.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.io.Files;
import com.elnovio.pl.classanalyzer.api.ClassAnalyzer;
import com.elnovio.pl.classanalyzer.api.ClassAnalyzers;
import com.elnovio.pl.classanalyzer.api.ClassDescriptor;
import com.elnovio.pl.metadata.codegen.CodegenException;
import com.elnovio.pl.metadata.codegen.code.ClassDescriptorLoader;
import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.metadata.codegen.index.MetadataIndex;
import com.elnovio.pl.metadata.codegen.names.TypeNameMap;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Default implementation of {@link ClassDescriptorLoader}.
 */
public class ClassDescriptorLoaderImpl implements ClassDescriptorLoader {

  private final MetadataIndex _metadataIndex;
  /**
   * Keyed by the exact string passed to getClass; access is not synchronized.
   */
  private final HashMap<String, ClassDescriptor> _cache;
  private final ImmutableMap<String, ClassAnalyzer> _analyzersByExtension;


  /**
   * Constructs a new instance of {@code ClassDescriptorLoaderImpl} using the given metadata index and class analyzers.
   */
  private ClassDescriptorLoaderImpl(MetadataIndex metadataIndex, ClassAnalyzer sourceClassAnalyzer,
                                    ClassAnalyzer binaryClassAnalyzer, ClassAnalyzer gosuClassAnalyzer) {
    _metadataIndex = metadataIndex;
    _cache = new HashMap<>();
    // Keys carry no dot and lookups are case-sensitive: "Foo.gs" gives "gs" and selects the Gosu
    // analyzer, but "Foo.JAVA" matches nothing.
    _analyzersByExtension = ImmutableMap.of("java", sourceClassAnalyzer, "class", binaryClassAnalyzer, "gs", gosuClassAnalyzer);
  }

  @Override
  public ClassDescriptor getClass(String className) {
    ClassDescriptor classDescriptor = _cache.get(className);

    if (classDescriptor == null) {
      Path file = _metadataIndex.getClassFile(className);

      if (file != null) {
        ClassAnalyzer classAnalyzer = _analyzersByExtension.get(Files.getFileExtension(file.getFileName().toString()));
        if (classAnalyzer == null) {
          // An indexed file with any other extension, or none, fails generation here rather than
          // returning null.
          throw new CodegenException(new DeclLocation(file.toString()), "Java.EntityCodegen.UnexpectedFileExtension", file);
        }

        try {
          classDescriptor = classAnalyzer.parseClass(file);
        }
        catch (IOException e) {
          throw new UncheckedIOException(String.format("Could not parse class file %s", file), e);
        }

        // A parse that throws leaves no cache entry, so a later call retries it.
        _cache.put(className, classDescriptor);
      }
    }

    return classDescriptor;
  }


  /**
   * A builder for {@link ClassDescriptorLoaderImpl} instances.
   */
  public static final class Builder {

    private MetadataIndex _metadataIndex;
    private TypeNameMap _typeNameMap;

    @NotNull
    public Builder withMetadataIndex(@NotNull MetadataIndex metadataIndex) {
      _metadataIndex = metadataIndex;
      return this;
    }

    @NotNull
    public Builder withTypeNameMap(@NotNull TypeNameMap typeNameMap) {
      _typeNameMap = typeNameMap;
      return this;
    }

    @NotNull
    public ClassDescriptorLoaderImpl build() {
      // Typelists go in first; an entity with the same name replaces the typelist's value but
      // keeps its earlier position.
      LinkedHashMap<String, String> imports = new LinkedHashMap<String, String>();

      for (String typelistName : _metadataIndex.getTypeLists()) {
        imports.put(typelistName, _typeNameMap.getTypelistTypeName(typelistName));
      }
      for (String entityName : _metadataIndex.getEntities()) {
        imports.put(entityName, _typeNameMap.getEntityTypeName(entityName));
      }

      // Each call creates new analyzers, so separately built loaders share no parsing state.
      return new ClassDescriptorLoaderImpl(_metadataIndex, ClassAnalyzers.newJavaSourceAnalyzer(), ClassAnalyzers.newJavaClassAnalyzer(),
                                           ClassAnalyzers.newGosuSourceAnalyzer(imports));
    }
  }
}
