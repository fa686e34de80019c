/*
 * Reads a search typekey element into a SearchDenormTypekeyDataImpl.
 * SearchDenormDataElementProcessor supplies the source subtype, the foreign key and hidden
 * scriptability, and this class adds the name of the source typekey column. The result is created
 * with the owning service and filled once in the constructor, and child elements are ignored.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.SearchDenormTypekeyDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class SearchTypekeyElementProcessor extends SearchDenormDataElementProcessor {
  public static final String SOURCETYPEKEY_ATTRIB="sourceTypekey";

  private SearchDenormTypekeyDataImpl _result;

  protected SearchTypekeyElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService, 
                                          ElementProcessor parent, DeclLocation declLocation, WritableMetadataErrorList errorList,
                                          boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    // Assigned before processAttributes so that the base class's cast of getResult sees this
    // object.
    _result  = new SearchDenormTypekeyDataImpl(getOwningService());
    processAttributes();
  }

  protected void processAttributes() {
    super.processAttributes();

    String sourceTypekey = getAttribs().get(SOURCETYPEKEY_ATTRIB);

    // Stores the raw sourceTypekey value as the source typekey column name.
    _result.setSourceTypekeyColumnName(sourceTypekey);
  }

  
  WritableMetadataObject getResult() {
    return _result;
  }

  
  protected void addChild(@NotNull Object processedChildElement) {
  }
}
