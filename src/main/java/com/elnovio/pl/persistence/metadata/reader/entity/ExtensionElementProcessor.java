/*
 * Holds the reading logic shared by extension elements. Subclasses create the concrete result and
 * return it from getResult, and this class treats that result as an ExtensionDataImpl. It records
 * the extended entity's name from the entityName attribute. It files processed children either as
 * added fields or as field overrides.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.impl.ExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldOverride;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public abstract class ExtensionElementProcessor extends ElementProcessor {
  public final static String ENTITYNAME_ATTRIB = "entityName";

  protected ExtensionElementProcessor(SimpleXmlNode nodeToProcess,
                                      WritableMetadataService owningService,
                                      ElementProcessor parent,
                                      DeclLocation declLocation,
                                      WritableMetadataErrorList errorList,
                                      boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
  }

  /**
   * Throws ClassCastException if a subclass's getResult returns something that is not an
   * ExtensionDataImpl.
   */
  private ExtensionDataImpl getResultAsExtensionDataImpl() { return (ExtensionDataImpl) getResult();}

  @Override
  protected void addChild(@NotNull Object processedChildElement) {
    // FieldData is tested before FieldOverride; children of any other type are dropped without
    // error.
    if (processedChildElement instanceof FieldData) {
      getResultAsExtensionDataImpl().addField((FieldData) processedChildElement);
    } else if (processedChildElement instanceof FieldOverride) {
      getResultAsExtensionDataImpl().addOverride((FieldOverride) processedChildElement);
    }
  }

  @Override
  protected void processAttributes() {
    // Null when entityName is missing, and stored unchanged.
    String extendedEntityName = getAttribs().get(ENTITYNAME_ATTRIB);
    getResultAsExtensionDataImpl().setExtendedEntityName(extendedEntityName);
  }
}
