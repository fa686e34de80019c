/*
 * Collects the keyfilter entries of a typekey column in one KeyfiltersDataImpl.
 * KeyfilterElementProcessor children fill it by casting this processor's result and calling
 * addKeyfilter. finishProcessing then sets the collection on the parent column. The element has no
 * attributes of its own, and addChild is empty because children attach themselves.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.KeyfiltersDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypekeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class KeyfiltersElementProcessor extends ElementProcessor {
  /**
   * Initialized before the constructor body runs, and final, so child processors calling getResult
   * receive this same non-null instance.
   */
  @NotNull
  private final KeyfiltersDataImpl _result = new KeyfiltersDataImpl();

  protected KeyfiltersElementProcessor(@NotNull SimpleXmlNode nodeToProcess,
                                       @NotNull WritableMetadataService metadataService,
                                       @NotNull ElementProcessor parentElementProcessor,
                                       @NotNull DeclLocation declLocation,
                                       @NotNull WritableMetadataErrorList metadataErrorList,
                                       boolean customerExtension) {
    super(nodeToProcess, metadataService, parentElementProcessor, declLocation, metadataErrorList, customerExtension);
    processAttributes();
  }

  protected void addChild(@NotNull Object processedChildElement) {
    // no children to add at this time
  }

  protected void processAttributes() {
    //  only subelements
  }

  protected void finishProcessing() {
    // Requires a TypekeyColumnDataImpl parent result; any other type throws ClassCastException.
    super.finishProcessing();
    ((TypekeyColumnDataImpl) getParentProcessor().getResult()).setKeyfilters(_result);
  }

  @NotNull
  WritableMetadataObject getResult() {
    return _result;
  }
}
