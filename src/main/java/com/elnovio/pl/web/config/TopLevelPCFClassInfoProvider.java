package com.elnovio.pl.web.config;

import com.elnovio.pl.web.symbol.VariableElement;

import java.util.Collection;

/**
 * A PCFClassInfoProvider who also knows about variables defined in its code block.
 */
public interface TopLevelPCFClassInfoProvider extends PCFNativePropertyProvider
{

  /**
   * Looks up a single variable by name.
   */
  public VariableElement getVariable( String s );

  /**
   * All variables known to this provider, including those from its code block.
   */
  public Collection<VariableElement> getVariables();

}
