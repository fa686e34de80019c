/*
 * Height sizing, with height, minimum and maximum each optional.
 */
package com.elnovio.pl.web.config.sizing;

import java.util.Optional;

public interface IHeightSizing {

  Optional<String> getHeight();

  Optional<String> getMinHeight();

  Optional<String> getMaxHeight();
}
