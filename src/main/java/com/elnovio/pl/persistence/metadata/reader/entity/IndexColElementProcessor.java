/*
 * Builds one column entry of an index from the name, keyposition and sortascending attributes. The
 * entry is filled in the constructor. Once processing finishes, it is appended to the
 * IndexDataImpl produced by the enclosing index element, so columns accumulate on that index in
 * the order their processors finish.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.IndexColDataImpl;
import com.elnovio.pl.persistence.metadata.impl.IndexDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class IndexColElementProcessor extends ElementProcessor {
  private final IndexColDataImpl _result = new IndexColDataImpl();

  public static final String KEYPOSITION_ATTRIB = "keyposition";
  public static final String NAME_ATTRIB = "name";
  public static final String SORTASCENDING_ATTRIB = "sortascending";

  protected IndexColElementProcessor(SimpleXmlNode nodeToProcess,
                                     WritableMetadataService owningService,
                                     ElementProcessor parent,
                                     DeclLocation declLocation,
                                     WritableMetadataErrorList errorList,
                                     boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList,
        customerExtension);
    processAttributes();
  }

  @Override
  WritableMetadataObject getResult() {
    return _result;
  }

  @Override
  protected void addChild(@NotNull Object processedChildElement) {
  }

  @Override
  protected void processAttributes() {
    _result.setColumnName(getAttribs().get(NAME_ATTRIB));
    // Integer.valueOf parses decimal text, so keyposition="2" gives 2. A missing attribute or
    // non-numeric text throws NumberFormatException out of the constructor, which means every
    // index column needs a numeric keyposition.
    _result.setKeyPosition(Integer.valueOf(getAttribs().get(KEYPOSITION_ATTRIB)));
    // The sort order is read through the base-class helper getTrueIfNotSpecified rather than
    // Boolean.valueOf.
    _result.setSortAscending(getTrueIfNotSpecified(SORTASCENDING_ATTRIB));
  }

  @Override
  protected void finishProcessing() {
    // The base completion runs first and then the column is appended. If the parent's result is
    // not an IndexDataImpl, the cast throws ClassCastException.
    super.finishProcessing();
    ((IndexDataImpl) getParentProcessor().getResult()).addIndexColumn(_result);
  }
}
