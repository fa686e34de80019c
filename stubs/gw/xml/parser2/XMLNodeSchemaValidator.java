// Stand-in for the scripting-language runtime's gw.xml.parser2.XMLNodeSchemaValidator (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.parser2;

import gw.xml.IReadOnlyXMLNode;

/**
 * Checks a node against its schema, adding what it finds to the results.
 */
public interface XMLNodeSchemaValidator {

  void validateSchema(IReadOnlyXMLNode<?> node, SchemaValidationResults results);
}
