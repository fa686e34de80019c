/*
 * Does the same work as the keyfilters processor, but for a typekey column override. It holds one
 * KeyfiltersDataImpl, ignores attributes, and leaves addChild empty. Keyfilter child processors,
 * which cast their parent's result to KeyfiltersDataImpl, fill it the same way. finishProcessing
 * sets the collection on the parent's TypekeyColumnOverride.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.KeyfiltersDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypekeyColumnOverride;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public final class KeyfiltersOverrideElementProcessor extends ElementProcessor {
  /**
   * Built by the field initializer after the superclass constructor returns, so it exists before
   * processAttributes and before any child asks for getResult.
   */
  @NotNull
  private final KeyfiltersDataImpl _result = new KeyfiltersDataImpl();

  protected KeyfiltersOverrideElementProcessor(@NotNull SimpleXmlNode nodeToProcess,
                                               @NotNull WritableMetadataService metadataService,
                                               @NotNull ElementProcessor parentElementProcessor,
                                               @NotNull DeclLocation declLocation,
                                               @NotNull WritableMetadataErrorList metadataErrorList,
                                               boolean customerExtension) {
    super(nodeToProcess, metadataService, parentElementProcessor, declLocation, metadataErrorList, customerExtension);
    processAttributes();
  }

  protected void processAttributes() {
    //  only subelements
  }

  protected void addChild(@NotNull Object processedChildElement) {
    // no children to add at this time
  }

  protected void finishProcessing() {
    // Any parent result that is not a TypekeyColumnOverride makes the cast throw
    // ClassCastException, so this processor fits only under an override element.
    super.finishProcessing();
    ((TypekeyColumnOverride) getParentProcessor().getResult()).setKeyfilters(_result);
  }

  @NotNull
  WritableMetadataObject getResult() {
    return _result;
  }
}
