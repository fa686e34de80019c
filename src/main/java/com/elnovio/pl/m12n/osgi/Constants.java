package com.elnovio.pl.m12n.osgi;

/**
 * Bnd treats property names that start with a dash as instructions rather than manifest headers.
 */
public class Constants {
  /**
   * Bnd instruction requesting that the metadata be regenerated on make.
   */
  public static final String REGEN_ON_MAKE_INSTRUCTION = "-regen-on-make";
  /**
   * Bnd instruction listing the JAR dependencies to embed within the bundle and add to its class path.
   */
  public static final String EMBED_DEPENDENCIES_INSTRUCTION = "-embed-dependency";
}
