/*
 * Builds a OneToOneDataImpl describing a one-to-one link from the element's attributes: target
 * entity, foreign key column, ownership, cascade delete, triggersValidation and nullability. The
 * result field is initialized after the FieldElementProcessor constructor returns and before this
 * constructor calls processAttributes. processAttributes then fills the result after the base
 * field attributes. Child elements are discarded.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.OneToOneDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

/**
 * This class handles oneToOne elements
 */
public class OneToOneElementProcessor extends FieldElementProcessor {


  protected OneToOneElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService, ElementProcessor parent, DeclLocation declLocation, WritableMetadataErrorList errorList, boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    processAttributes();
  }

  @Override
  @NotNull
  WritableMetadataObject getResult() {
    return _result;
  }


  @Override
  protected void addChild(@NotNull Object processedChildElement) {  } // none currently.


  @Override
  protected void processAttributes() {
    super.processAttributes();
    // Every flag here uses Boolean.valueOf, so an absent attribute means false.
    _result.setCascadeDelete(Boolean.valueOf(getAttribs().get(CASCADEDELETE_ATTRIB)));
    _result.setTriggersValidation(Boolean.valueOf(getAttribs().get("triggersValidation")));
    _result.setTargetEntityName(getAttribs().get(FKENTITY_ATTRIB));
    _result.setNullable(Boolean.valueOf(getAttribs().get("nullok")));
    _result.setFkColumnName(getAttribs().get(LINKFIELD_ATTRIB));
    _result.setOwned(Boolean.valueOf(getAttribs().get(OWNER_ATTRIB)));
  }


  private static final String FKENTITY_ATTRIB = "fkentity";
  private static final String LINKFIELD_ATTRIB = "linkField";
  private static final String OWNER_ATTRIB = "owner";
  private static final String CASCADEDELETE_ATTRIB = "cascadeDelete";

  /**
   * Field initializers run after the superclass constructor and before the rest of this
   * constructor's body, so the result exists when processAttributes runs.
   */
  @NotNull
  private final OneToOneDataImpl _result = new OneToOneDataImpl(getOwningService());

}
