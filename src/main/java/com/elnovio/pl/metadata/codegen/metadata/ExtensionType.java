package com.elnovio.pl.metadata.codegen.metadata;

/**
 * Decides whether an extension's interface is internal-only or also customer-visible.
 */
public enum ExtensionType {

  /**
   * Interface is visible to internal code only.
   */
  INTERNAL,

  /**
   * Interface is also visible to customer code.
   */
  EXTERNAL
}
