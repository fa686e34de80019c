/*
 * Builds an index definition from the element's attributes and, on completion, adds it to the
 * parent's result, which must implement WritableIndexable. Nested column and force-index
 * processors cast their parent's result to IndexDataImpl and attach themselves to this object.
 * That is why addChild does nothing here.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.IndexDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableIndexable;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class IndexElementProcessor extends ElementProcessor {
  /**
   * Built by the field initializer, so nested processors that call getResult() on this processor
   * receive this same object.
   */
  @NotNull
  private final IndexDataImpl _result = new IndexDataImpl();

  protected IndexElementProcessor(SimpleXmlNode nodeToProcess,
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
    // The clustered, expectedtobecovering and unique attributes are parsed with Boolean.valueOf,
    // which gives true only for "true" in any case and false when the attribute is absent. The
    // desc and name attributes are stored as raw text.
    _result.setClustered(Boolean.valueOf(getAttribs().get("clustered")));
    _result.setDescription(getAttribs().get("desc"));
    _result.setExpectedToBeCovering(Boolean.valueOf(getAttribs().get("expectedtobecovering")));
    _result.setName(getAttribs().get("name"));
    // These three attributes are read through the base-class helpers rather than Boolean.valueOf.
    _result.setSupportsValueSwapping(getFalseIfNotSpecified("supportsValueSwapping"));
    _result.setTrackUsage(getTrueIfNotSpecified("trackUsage"));
    _result.setUnique(Boolean.valueOf(getAttribs().get("unique")));
    _result.setVerifyInLoader(getTrueIfNotSpecified("verifyInLoader"));
  }

  @Override
  protected void finishProcessing() {
    // The base completion runs before the index is added. If the parent's result does not
    // implement WritableIndexable, the cast throws ClassCastException.
    super.finishProcessing();
    ((WritableIndexable) getParentProcessor().getResult()).addIndex(_result);
  }
}
