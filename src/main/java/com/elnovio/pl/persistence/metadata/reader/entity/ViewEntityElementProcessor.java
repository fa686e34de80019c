/*
 * Reads a view entity element into a ViewEntityDataImpl, adding view-specific attributes such as
 * the primary entity, retired-bean visibility and the supertype to those the base entity processor
 * handles. The constructor installs the result with setResult before calling processAttributes, so
 * every getResultAsViewEntity call has an object to cast. When processing finishes, a view with no
 * supertype name gets the basic fields for its entity type added through EntityTypeFieldAdder.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.ViewEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.reader.EntityTypeFieldAdder;
import com.elnovio.simplexml.SimpleXmlNode;

/**
 * ViewEntityElementProcessor is the handler for view entity elements.
 */
public class ViewEntityElementProcessor extends BaseEntityElementProcessor {

  public static final String EXPORTABLE_ATTRIB = "exportable";
  public static final String EXTENDABLE_ATTRIB = "extendable";
  public static final String PRIMARYENTITY_ATTRIB = "primaryEntity";
  public static final String SHOWRETIREDBEANS_ATTRIB = "showRetiredBeans";
  public static final String SUBPACKAGE_ATTRIB = "subpackage";
  public static final String SUPERTYPEENTITY_ATTRIB = "supertypeEntity";
  public static final String TYPELISTTABLENAME_ATTRIB = "typelistTableName";

  ViewEntityElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService,
                                    ElementProcessor parent, DeclLocation declLocation,
                                    WritableMetadataErrorList errorList, boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);

    ViewEntityDataImpl result = new ViewEntityDataImpl(owningService);
    // processAttributes sets final again from the attribute, so this value holds only until that
    // call.
    result.setFinal(true);
    setResult(result);

    // This must follow setResult, because the casts in processAttributes rely on the view entity
    // installed just above.
    processAttributes();
  }


  /**
   * Relies on the constructor having installed a ViewEntityDataImpl through setResult.
   */
  private ViewEntityDataImpl getResultAsViewEntity() {
    return (ViewEntityDataImpl) getResult();
  }

  @Override
  protected void processAttributes() {
    // Base entity attributes are applied first, and the view-specific settings below follow on the
    // same result.
    super.processAttributes();

    // showRetiredBeans defaults to false
    getResultAsViewEntity().setShowRetiredBeans( Boolean.valueOf( getAttribs().get( SHOWRETIREDBEANS_ATTRIB ) ) );

    // final defaults to true
    getResultAsViewEntity().setFinal(getTrueIfNotSpecified("final"));

    // exportable defaults to true
    getResultAsViewEntity().setExportable( getTrueIfNotSpecified( EXPORTABLE_ATTRIB ) );

    // The primary entity name is stored as read, with no existence check here.
    getResultAsViewEntity().setPrimaryEntityName( getAttribs().get( PRIMARYENTITY_ATTRIB ) );


    // extendable defaults to true
    getResultAsViewEntity().setExtendable( getTrueIfNotSpecified( EXTENDABLE_ATTRIB ) );

    // supertypeEntity
    getResultAsViewEntity().setSupertypeName( getAttribs().get( SUPERTYPEENTITY_ATTRIB ) );

    // Set subpackage
    getResultAsViewEntity().setSubpackage( getAttribs().get( SUBPACKAGE_ATTRIB ) );

    // Set typelistTableName
    getResultAsViewEntity().setTypelistTableName(getAttribs().get( TYPELISTTABLENAME_ATTRIB ));
  }
  
  /**
   * Calls super, then if we are not extending another entity, adds in the basic fields
   */
  @Override
  protected void finishProcessing() {
    // The base entity's finishing step runs before the supertype check below.
    super.finishProcessing();
    ViewEntityDataImpl result = (ViewEntityDataImpl) getResult();
    // Only a view whose supertype name is null gets the basic fields added here. With a supertype
    // name set, nothing is added.
    if (result.getSupertypeName() == null) {
      EntityTypeFieldAdder etfd = new EntityTypeFieldAdder(getOwningService());
      etfd.addFieldsForType(result, result.getEntityType(), false, false);
    }
  }

}
