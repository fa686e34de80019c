/*
 * Reads one metadata XML document into a shared metadata service. parse creates a new
 * MetadataDefaultHandler for each call, asks the subclass for a WrappedXmlParser, and passes it
 * the file name, XML text and handler. The service and error list are fixed at construction and
 * shared by every call. Several files parsed with one instance therefore feed the same service,
 * where duplicate names across files are reported.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.reader.WrappedXmlParser;

import org.jetbrains.annotations.NotNull;

/**
 * Parses metadata XML and hands the resulting tree to a {@link MetadataDefaultHandler}.
 */
public abstract class MetadataXMLParser {

  protected final WritableMetadataService _owningService;
  protected final WritableMetadataErrorList _errorList;

  public MetadataXMLParser(@NotNull final WritableMetadataService owningService, @NotNull final WritableMetadataErrorList errorList) {
    super();
    _owningService = owningService;
    _errorList = errorList;
  }

  public void parse(@NotNull final String fileName, @NotNull final String metadataXML, final boolean customerExtension) {
    //create default metadata handler
    final MetadataDefaultHandler xmlElementHandler = new MetadataDefaultHandler(fileName, getOwningService(), getErrorList(), customerExtension);
    //set the default handler with the custom metadata handler
    final WrappedXmlParser parser = getXmlParser(xmlElementHandler);
    parser.parse(fileName, metadataXML, xmlElementHandler);
  }

  /**
   * Subclasses choose which parser reads the text; the handler is passed in for parsers that need
   * it.
   */
  protected abstract WrappedXmlParser getXmlParser(@NotNull final MetadataDefaultHandler xmlElementHandler);

  private WritableMetadataService getOwningService() {
    return _owningService;
  }

  public WritableMetadataErrorList getErrorList() {
    return _errorList;
  }
}
