package com.elnovio.pl.web.config;

/**
 * Listed in the order compilation moves through, from not started to fully compiled.
 */
public enum CompilationState
{
  /**
   * Initial state.
   */
  NotCompiled,
  /**
   * "Forward declare" the types.
   */
  DeclCompiling,
  /**
   * All types have been declared, but not all bodies have been compiled
   */
  DeclCompiled,
  /**
   * All types have been compiled
   */
  DefnCompiled
}
