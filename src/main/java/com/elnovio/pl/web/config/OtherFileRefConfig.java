package com.elnovio.pl.web.config;

import com.elnovio.pl.web.util.PCFTypeReference;

import java.util.Collection;

/**
 * A config that refers to page configuration defined in other files.
 */
public interface OtherFileRefConfig
{
  /**
   * @return the references to the other files' types
   */
  Collection<? extends PCFTypeReference> getRefExpressions();
}
