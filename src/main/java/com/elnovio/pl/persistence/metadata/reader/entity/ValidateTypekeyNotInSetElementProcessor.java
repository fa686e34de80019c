/*
 * Handles validateTypekeyNotInSet elements in the same way as the in-set handler. A
 * ValidateTypekeyNotInSetDataImpl becomes the inherited result, and the base class reads the
 * column name and typecodes into it. On finishing, the result is added to the parent entity's
 * not-in-set rules, so the parent's result must be a PersistentEntityDataImpl.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ValidateTypekeyNotInSetDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

/**
 * ValidateTypekeyNotInSetElementProcessor is the handler for validateTypekeyNotInSet elements
 */
public class ValidateTypekeyNotInSetElementProcessor extends ValidateTypekeyBaseElementProcessor {
  protected ValidateTypekeyNotInSetElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService,
                                                 ElementProcessor parent, DeclLocation declLocation,
                                                 WritableMetadataErrorList errorList, boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    // Assigned before processAttributes, which dereferences the inherited field to set the column
    // name.
    _result = new ValidateTypekeyNotInSetDataImpl();
    processAttributes();
  }

  @Override
  protected void finishProcessing() {
    // Inherited finishing runs first, and only afterwards is the rule registered with the entity.
    super.finishProcessing();
    ((PersistentEntityDataImpl) getParentProcessor().getResult()).addValidateTypekeyNotInSet((ValidateTypekeyNotInSetDataImpl) _result);
  }
}
