/*
 * Reads a foreign-key column override element. After the inherited override attributes are
 * handled, two further attribute values are stored on a ForeignKeyColumnOverride as raw strings.
 * How those strings are interpreted, and what an absent value means, is left to whoever reads the
 * override.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.ForeignKeyColumnOverride;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public final class ForeignKeyOverrideElementProcessor extends ColumnOverrideElementProcessor {
  /**
   * The field initializer runs after the super constructor and before the constructor body calls
   * processAttributes, so the object is ready when the raw values are stored.
   */
  @NotNull
  private final ForeignKeyColumnOverride _result = new ForeignKeyColumnOverride();

  protected ForeignKeyOverrideElementProcessor(@NotNull SimpleXmlNode nodeToProcess,
                                               @NotNull WritableMetadataService metadataService,
                                               @NotNull ElementProcessor parentElementProcessor, @NotNull DeclLocation declLocation,
                                               @NotNull WritableMetadataErrorList metadataErrorList,
                                               boolean customerExtension) {
    super(nodeToProcess, metadataService, parentElementProcessor, declLocation, metadataErrorList, customerExtension);
    processAttributes();
  }

  @Override
  protected void processAttributes() {
    super.processAttributes();

    // The raw attribute values are stored unparsed
    _result.setImportableAgainstExistingObjectAttributeValue(getAttribs().get("importableagainstexistingobject"));

    // This value is also kept as raw text rather than parsed to a boolean.
    _result.setTriggersValidationAttributeValue(getAttribs().get("triggersValidation"));
  }

  @Override
  @NotNull
  WritableMetadataObject getResult() {
    return _result;
  }
}
