/*
 * Callback that receives the root of a parsed metadata XML tree together with its schema
 * validation results.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.simplexml.SimpleXmlNode;
import com.elnovio.simplexmlschema.validation.SchemaValidationResults;

public interface MetadataTreeProcessor {
  void processParseResults(SimpleXmlNode startNode, SchemaValidationResults validationResults);
}
