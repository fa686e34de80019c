/*
 * Builds in-memory modules from a name, a source root and a mutable dependency list. fromPaths
 * turns an ordered path list into a chain in which each module depends only on the next one.
 */
package com.elnovio.pl.codegen.api;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A default implementation of the module.
 */
public class DefaultCodegenModule extends CodegenModule {

  private final Path _sourceRoot;
  private List<CodegenModule> _dependencies = new ArrayList<>();
  private String _name;

  public DefaultCodegenModule( String name, Path sourceRoot ) {
    this( name, sourceRoot, Collections.emptyList() );
  }

  public DefaultCodegenModule( String name, Path sourceRoot, List<CodegenModule> dependencies ) {
    _name = name;
    _sourceRoot = sourceRoot;
    // Dependencies are copied into this module's own list, so addDependency still works when the
    // caller passed an immutable list such as the empty one.
    _dependencies.addAll( dependencies );
  }

  public void addDependency( CodegenModule module ) {
    _dependencies.add( module );
  }

  public static CodegenModule fromPaths( Path ... paths ) {
    return fromPaths( Arrays.asList( paths ) );
  }

  public static CodegenModule fromPaths( List<Path> paths ) {
    CodegenModule module = null;
    // Walks backwards so each new module can wrap the one built before it. For paths a, b, c it
    // builds c, then b depending on c, then a depending on b, and returns a. An empty list returns
    // null.
    for( int i = paths.size() - 1; i >= 0; i-- ) {
      Path path = paths.get( i );
      String name = path.getFileName().toString();
      module = module == null ? new DefaultCodegenModule( name, path ) : new DefaultCodegenModule( name, path, Collections.singletonList( module ) );
    }
    return module;
  }

  @Override
  public String getName() {
    return _name;
  }

  @Override
  public Path getSourceRoot() {
    return _sourceRoot;
  }

  @Override
  public List<CodegenModule> getDependencies() {
    return _dependencies;
  }

  @Override
  public String toString() {
    return getName();
  }
}
