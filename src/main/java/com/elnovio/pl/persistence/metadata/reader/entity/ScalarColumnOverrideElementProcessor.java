/*
 * Reads a scalar column override element into a ScalarColumnOverride.
 * ColumnOverrideElementProcessor supplies the base override attributes, and this class adds the
 * type, default and linguistic-search values. The result is created by the field initializer and
 * filled once, from the constructor. The class is final, so no subclass can replace
 * processAttributes or getResult.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnOverride;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public final class ScalarColumnOverrideElementProcessor extends ColumnOverrideElementProcessor {
  // ---------- VARIABLES ------------
  @NotNull
  private final ScalarColumnOverride _result = new ScalarColumnOverride();

  // ---------- CONSTRUCTORS ---------
  protected ScalarColumnOverrideElementProcessor(@NotNull SimpleXmlNode nodeToProcess,
                                                 @NotNull WritableMetadataService metadataService,
                                                 @NotNull ElementProcessor parentElementProcessor,
                                                 @NotNull DeclLocation declLocation,
                                                 @NotNull WritableMetadataErrorList metadataErrorList,
                                                 boolean customerExtension) {
    super(nodeToProcess, metadataService, parentElementProcessor, declLocation, metadataErrorList, customerExtension);

    // The field initializer has already run at this point, so _result is ready to receive values.
    processAttributes();
  }

  // ---------- METHODS --------------
  @Override
  protected void processAttributes() {
    // Common override attributes are applied first, and then these three are written to the same
    // result.
    super.processAttributes();

    _result.setDataTypeName(getAttribs().get("type"));
    _result.setDefaultValue(getAttribs().get("default"));
    // The linguistic-search value is kept as its raw attribute text, not turned into a boolean
    // with Boolean.valueOf. The override therefore receives exactly what was written in the
    // element.
    _result.setSupportsLinguisticSearchAttributeValue(getAttribs().get("supportsLinguisticSearch"));
  }

  @NotNull
  WritableMetadataObject getResult() {
    return _result;
  }
}
