/*
 * Contract for a layout column that exposes an optional width, an optional label width and its
 * parent element.
 */
package com.elnovio.pl.web.layout;

import com.elnovio.pl.web.config.PCFElement;

import java.util.Optional;

public interface Column {
  public Optional<String> getWidth();

  public PCFElement getParent();
  
  public Optional<String> getLabelWidth();

}
