package com.elnovio.pl.metadata.codegen.metadata;

/**
 * Maps a typelist extension to data model metadata.
 */
public interface TypeListExtension extends MetadataObject {
  /**
   * Gets the package associated with the extension prior to codegen.
   * May be null if the extension is in the root package.
   */
  String getPackagePrefix();

  /**
   * Gets the typelist being extended.
   */
  TypeList getTypeList();

  /**
   * Gets the type of extension.
   */
  ExtensionType getExtensionType();
}
