package com.elnovio.simplexmlschema.decl;

import com.elnovio.simplexmlschema.info.SchemaVersion;

/**
 * Common part of the declarations a schema class holds in its static fields: an optional
 * description and the schema version the field was introduced in (null for the first one).
 */
public abstract class XmlFieldDeclaration {
  private final String _description;
  private final SchemaVersion _since;

  protected XmlFieldDeclaration(String description, SchemaVersion since) {
    _description = description;
    _since = since;
  }

  public String getDescription() {
    return _description;
  }

  public SchemaVersion getSince() {
    return _since;
  }

  /**
   * A field introduced after the given version is not part of that version's schema.
   */
  public boolean isInVersion(SchemaVersion version) {
    return _since == null || version == null || _since.compareTo(version) <= 0;
  }
}
