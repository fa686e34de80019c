package com.elnovio.pl.persistence.metadata.reader;

import com.elnovio.pl.persistence.metadata.reader.entity.MetadataTreeProcessor;
import com.elnovio.pl.persistence.metadata.reader.schema.ElementToClassNameMapperImpl;
import com.elnovio.simplexml.SimpleXmlNode;
import com.elnovio.simplexml.SimpleXmlParser;
import com.elnovio.simplexml.api.IXmlElement;
import com.elnovio.simplexmlschema.info.SchemaVersion;
import com.elnovio.simplexmlschema.info.XmlSchemaInfo;
import com.elnovio.simplexmlschema.validation.SchemaValidationResults;
import com.elnovio.simplexmlschema.validation.XmlSchemaValidator;

import org.jetbrains.annotations.NotNull;

/**
 * Uses a simpleschema to validate the XML as it parses.
 * 
 */
public class ValidatingWrappedXMLParser extends WrappedXmlParser {
  private final XmlSchemaValidator _validator;

  public ValidatingWrappedXMLParser(@NotNull String... elementPackages) {
    // The schema version is fixed at "1.0.0". Schema element classes are resolved through this
    // class's loader and the given element packages.
    _validator = new XmlSchemaValidator(new XmlSchemaInfo(new SchemaVersion("1.0.0"), getClass().getClassLoader(),
            new ElementToClassNameMapperImpl(), elementPackages));
  }
  
  /**
   * Reads the xml input and processes the SimpleXML document tree using the provided MetadataTreeProcessor.
   * 
   * @param fileName       the displayed name of the file.
   * @param xmlInput       the UTF encoded xml input
   * @param treeProcessor an MetadataTreeProcessor
   * @throws RuntimeException if an error occurs that prevents XML document parsing
   */
  @Override
  public void parse(@NotNull String fileName, @NotNull String xmlInput, @NotNull MetadataTreeProcessor treeProcessor) {

    try {
      SimpleXmlNode parsedXml = SimpleXmlParser.parseString(xmlInput);
      // This cast assumes the parsed node implements IXmlElement.
      SchemaValidationResults validatorResults = _validator.validate((IXmlElement) parsedXml);

      // Validation failures are not thrown here. The tree and results go to the processor
      // together, and the processor decides how to treat errors.
      treeProcessor.processParseResults(parsedXml, validatorResults);
    } catch (Exception e) {
      // Any exception, including one thrown by the processor, is rethrown as a RuntimeException
      // that names the file.
      wrapAsRuntimeExceptionAndRethrow(fileName, e);
    }
  }
}
