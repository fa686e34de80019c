/*
 * Width sizing with optional width, minimum and maximum width.
 */
package com.elnovio.pl.web.config.sizing;

import java.util.Optional;

public interface IWidthSizing {

  Optional<String> getWidth();

  Optional<String> getMinWidth();

  Optional<String> getMaxWidth();
}
