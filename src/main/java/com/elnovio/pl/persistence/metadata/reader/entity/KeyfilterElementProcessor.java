/*
 * Reads one keyfilter element into a KeyfilterDataImpl, where its name attribute gives the path to
 * the filter field. When processing finishes, it adds that object to the keyfilters collection
 * held by the parent processor's result. It has no child elements, so addChild ignores its
 * argument.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.KeyfilterDataImpl;
import com.elnovio.pl.persistence.metadata.impl.KeyfiltersDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class KeyfilterElementProcessor extends ElementProcessor {
  public static final String NAME_ATTRIBUTE_NAME = "name";

  /**
   * Built by the field initializer, which runs right after the superclass constructor returns and
   * before the constructor body calls processAttributes.
   */
  @NotNull
  private final KeyfilterDataImpl _result = new KeyfilterDataImpl();

  protected KeyfilterElementProcessor(@NotNull SimpleXmlNode nodeToProcess,
                                      @NotNull WritableMetadataService metadataService,
                                      @NotNull ElementProcessor parentElementprocessor,
                                      @NotNull DeclLocation declLocation,
                                      @NotNull WritableMetadataErrorList metadataErrorList,
                                      boolean customerExtension) {
    super(nodeToProcess, metadataService, parentElementprocessor, declLocation, metadataErrorList, customerExtension);
    processAttributes();
  }

  protected void processAttributes() {
    _result.setPathToFilterField(getAttribs().get(NAME_ATTRIBUTE_NAME));
  }

  protected void addChild(@NotNull Object processedChildElement) {
    // no children to add
  }

  @NotNull
  @Override
  WritableMetadataObject getResult() {
    return _result;
  }

  @Override
  protected void finishProcessing() {
    // The parent's result must be a KeyfiltersDataImpl, as returned by the keyfilters processors,
    // or the cast throws ClassCastException. Each keyfilter element adds one entry.
    super.finishProcessing();
    ((KeyfiltersDataImpl) getParentProcessor().getResult()).addKeyfilter(_result);
  }
}
