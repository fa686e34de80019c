/*
 * Immutable pair holding the pretty-printed JSON schema text and the matching mapping text from
 * one conversion.
 */
package com.elnovio.pl.json.gxconvert;

public class ConvertedModel {
  private final String _schemaText;
  private final String _mappingText;

  public ConvertedModel(String schemaText, String mappingText) {
    _schemaText = schemaText;
    _mappingText = mappingText;
  }

  public String getSchemaText() {
    return _schemaText;
  }

  public String getMappingText() {
    return _mappingText;
  }
}
