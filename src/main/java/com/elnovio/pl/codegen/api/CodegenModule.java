package com.elnovio.pl.codegen.api;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Represents a codegen module.
 */
public abstract class CodegenModule {

  /**
   * Return the name of this module.
   */
  public abstract String getName();

  /**
   * Return the source root of this module.
   */
  public abstract Path getSourceRoot();

  /**
   * Return the dependencies of this module.
   */
  public abstract List<CodegenModule> getDependencies();

  /**
   * Returns this module's source root first, then its dependencies' roots depth-first. Each module
   * appears at most once, even with shared or cyclic dependencies.
   */
  public final List<Path> getSourceRoots() {
    List<Path> sourceRoots = new ArrayList<>();
    collectSourceRoots( this, sourceRoots, new HashSet<>() );
    return sourceRoots;
  }

  private static void collectSourceRoots( CodegenModule module, List<Path> sourceRoots, Set<CodegenModule> visited ) {
    if( visited.contains( module ) ) {
      //We've already visited this module
      return;
    }
    // Marking before recursing stops a cycle from recursing forever. The set uses equals and
    // hashCode, so equal modules count as one.
    visited.add( module );
    sourceRoots.add( module.getSourceRoot() );
    for( CodegenModule codegenModule : module.getDependencies() ) {
      collectSourceRoots( codegenModule, sourceRoots, visited );
    }
  }
}
