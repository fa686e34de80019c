/*
 * Reads a search column element into a SearchDenormColumnDataImpl. The
 * SearchDenormDataElementProcessor base fills the source subtype, the foreign key and hidden
 * setter scriptability, and this class adds the source column name. The result is built with the
 * owning service and filled in the constructor, and child elements are ignored.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.SearchDenormColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class SearchColumnElementProcessor extends SearchDenormDataElementProcessor {
  public static final String SOURCECOLUMN_ATTRIB="sourceColumn";
  private SearchDenormColumnDataImpl _result;

  protected SearchColumnElementProcessor(SimpleXmlNode nodeToProcess,
                                         WritableMetadataService owningService, 
                                         ElementProcessor parent, DeclLocation declLocation, WritableMetadataErrorList errorList,
                                         boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    // Must be set before processAttributes, because the base class reaches the result through
    // getResult and casts it to SearchDenormDataImpl.
    _result  = new SearchDenormColumnDataImpl(getOwningService());
    processAttributes();
  }

  protected void processAttributes() {
    super.processAttributes();

    // The source column name is stored as given, with no validation here.
    String sourceColumn = getAttribs().get(SOURCECOLUMN_ATTRIB);

    _result.setSourceColumnName(sourceColumn);
  }

  
  WritableMetadataObject getResult() {
    return _result;
  }

  
  protected void addChild(@NotNull Object processedChildElement) {
  }
}
