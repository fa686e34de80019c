/*
 * Supplies a NonValidatingWrappedXmlParser as the parser that MetadataXMLParser.parse uses to read
 * metadata text.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.reader.NonValidatingWrappedXmlParser;
import com.elnovio.pl.persistence.metadata.reader.WrappedXmlParser;

import org.jetbrains.annotations.NotNull;

/**
 * A metadata parser that does not validate the XML against a schema.
 */
public class NonValidatingMetadataXMLParser extends MetadataXMLParser {

  public NonValidatingMetadataXMLParser(final WritableMetadataService owningService, final WritableMetadataErrorList errorList) {
    super(owningService, errorList);
  }

  /**
   * A new parser is made on each call, and the handler argument is not used.
   */
  @Override
  protected WrappedXmlParser getXmlParser(@NotNull final MetadataDefaultHandler xmlElementHandler) {
    return new NonValidatingWrappedXmlParser();
  }
  
}
