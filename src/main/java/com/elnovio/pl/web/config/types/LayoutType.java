package com.elnovio.pl.web.config.types;

/**
 * How a Layout element arranges the children of its parent; a table of the configured number of
 * columns is the only arrangement.
 */
public enum LayoutType {
  TABLE
}
