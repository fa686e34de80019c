/*
 * Width sizing for a value section, with optional width, minimum and maximum.
 */
package com.elnovio.pl.web.config.sizing;

import java.util.Optional;

public interface IValueSectionWidthSizing {

  Optional<String> getValueSectionWidth();

  Optional<String> getValueSectionMinWidth();

  Optional<String> getValueSectionMaxWidth();
}
