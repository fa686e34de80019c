package com.elnovio.pl.metadata.codegen.metadata;

/**
 * Exception thrown when a requested DataModel object (entity, field, etc)
 * cannot be found or loaded.
 */
public class NoSuchMetadataObjectException extends RuntimeException {
  /**
   * Example: name "Foo" and objectDesc "entity" give: Could not find entity named "Foo".
   */
  public NoSuchMetadataObjectException(String name, String objectDesc) {
    super(String.format("Could not find %s named \"%s\"", objectDesc, name));
  }

  public NoSuchMetadataObjectException(String key) {
    super(String.format("Could not find object associated with key %s", key));
  }
}
