/*
 * Handles a validateTypekeyInSet element. The constructor puts a ValidateTypekeyInSetDataImpl into
 * the inherited result before reading the column name attribute, and when processing finishes, the
 * filled result is registered on the enclosing entity. The parent processor's result must be a
 * PersistentEntityDataImpl.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ValidateTypekeyInSetDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

/**
 * ValidateTypekeyInSetElementProcessor is the handler for validateTypekeyInSet elements
 */
public class ValidateTypekeyInSetElementProcessor extends ValidateTypekeyBaseElementProcessor {
  protected ValidateTypekeyInSetElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService,
                                                 ElementProcessor parent, DeclLocation declLocation,
                                                 WritableMetadataErrorList errorList, boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    // This has to precede processAttributes, which writes the column name into this object.
    _result = new ValidateTypekeyInSetDataImpl();
    processAttributes();
  }

  @Override
  protected void finishProcessing() {
    // The base finishing step runs before the rule is handed to the entity. The cast back to the
    // concrete type holds because the constructor stored that type.
    super.finishProcessing();
    ((PersistentEntityDataImpl) getParentProcessor().getResult()).addValidateTypekeyInSet((ValidateTypekeyInSetDataImpl) _result);
  }

}
