/*
 * Parses one data type xml text with a non-validating parser and passes the tree to a
 * DataTypeDefinitionHandler, which writes into the shared metadata service and error list held
 * here.
 */
package com.elnovio.pl.persistence.metadata.reader.datatype;

import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.reader.NonValidatingWrappedXmlParser;
import com.elnovio.pl.persistence.metadata.reader.WrappedXmlParser;

public class DataTypeDefinitionXMLParser {
  private final WritableMetadataService _metadataService;
  private final WritableMetadataErrorList _errorList;

  public DataTypeDefinitionXMLParser(WritableMetadataService metadataService, WritableMetadataErrorList metadataErrorList) {
    _metadataService = metadataService;
    _errorList = metadataErrorList;
  }

  public void parse(final String fileName, final String inputData) {
    // A new handler is made for each call because it keeps per-file state and takes its type name
    // from fileName.
    DataTypeDefinitionHandler handler = new DataTypeDefinitionHandler(fileName, _metadataService, _errorList);
    WrappedXmlParser parser = new NonValidatingWrappedXmlParser();
    parser.parse(fileName, inputData, handler);
  }
}
