package com.elnovio.pl.persistence.metadata.reader;

import com.elnovio.pl.persistence.metadata.reader.entity.MetadataTreeProcessor;
import com.elnovio.simplexml.SimpleXmlNode;
import com.elnovio.simplexml.SimpleXmlParser;
import com.elnovio.simplexmlschema.validation.SchemaValidationResults;

/**
 * This parser will not validate the XML against the schema file.
 */
public class NonValidatingWrappedXmlParser extends WrappedXmlParser
{
  /**
   * Holds no state; schema validation never runs, so processors always get empty validation
   * results.
   */
  public NonValidatingWrappedXmlParser()
  {
  }
  
  /**
   * Parses the input, uses the results of the parse to call the appropriate method
   * on metadataTreeProcessor
   *  
   * @param fileName Name of file from which the xmlInput was read. Meant to help
   * diagnose error messages.
   * @param xmlInput The XML text to parse
   * @param metadataTreeProcessor Receives the parsed tree
   */
  @Override
  public void parse(String fileName, String xmlInput, MetadataTreeProcessor metadataTreeProcessor) {
    // Any exception from parsing or from the processor goes to wrapAsRuntimeExceptionAndRethrow
    // with the file name. If parsing fails, the processor is never called.
    try {
      SimpleXmlNode parsedXml = SimpleXmlParser.parseString(xmlInput);
      // we pass an empty SchemaValidationResults to the metadataTreeProcessor to conform to its interface
      // but we don't actually do any validation
      metadataTreeProcessor.processParseResults(parsedXml, new SchemaValidationResults());
    } catch (Exception e) {
      wrapAsRuntimeExceptionAndRethrow(fileName, e);
    }
  }

}
