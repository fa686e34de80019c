/*
 * Reads a table augmenter element into a TableAugmenterDataImpl that records the augmenter class
 * name. On finish, it adds that object to the parent entity's data. Construction creates the
 * result before reading attributes, children are ignored, and the parent result is expected to be
 * a PersistentEntityDataImpl.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TableAugmenterDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class TableAugmenterElementProcessor extends ElementProcessor {
  final private TableAugmenterDataImpl _result;

  protected TableAugmenterElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService, ElementProcessor parent,
                                           DeclLocation declLocation, WritableMetadataErrorList errorList, boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);

    // Created before processAttributes, which writes the className attribute into it.
    _result = new TableAugmenterDataImpl();
    processAttributes();
  }

  WritableMetadataObject getResult() {
    return _result;
  }

  protected void addChild(@NotNull Object processedChildElement) {
  }

  protected void processAttributes() {
    // The class name is stored as text only and is not loaded or checked here.
    _result.setAugmenterClassName(getAttribs().get(CLASSNAME_ATTRIB));
  }

  @Override
  protected void finishProcessing() {
    // Base finishing completes first, and then the result is added to the parent. A parent whose
    // result is not a PersistentEntityDataImpl causes a ClassCastException.
    super.finishProcessing();

    final PersistentEntityDataImpl parentTableAugmenter = (PersistentEntityDataImpl)getParentProcessor().getResult();
    parentTableAugmenter.addTableAugmenter(_result);
  }

  public static final String CLASSNAME_ATTRIB = "className";
}
