/*
 * Reads a check constraint element into a CheckConstraintDataImpl and, when processing finishes,
 * adds it to the enclosing persistent entity or extension. The predicate, staging-table predicate,
 * description and staging flag are read once in the constructor.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.CheckConstraintDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class CheckConstraintElementProcessor extends ElementProcessor {
  /**
   * Initialized at declaration so that it exists when the constructor calls processAttributes.
   */
  CheckConstraintDataImpl _result = new CheckConstraintDataImpl();

  // Attribute names (i.e., key names in the attribute map)
  public static final String PREDICATE_ATTRIB = "predicate";
  public static final String APPLICABLETOSTAGINGTABLE_ATTRIB = "applicabletostagingtable";
  public static final String STAGINGTABLEPREDICATE_ATTRIB = "stagingtablepredicate";

  protected CheckConstraintElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService, ElementProcessor parent, DeclLocation declLocation, WritableMetadataErrorList errorList, boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    processAttributes();
  }

  @Override
  WritableMetadataObject getResult() {
    return _result;
  }

  @Override
  protected void addChild(@NotNull Object processedChildElement) {

  }

  @Override
  protected void processAttributes() {
    // The staging-table flag defaults to true when the attribute is absent, and the text values
    // are null when absent.
    _result.setApplicableToStagingTable(getTrueIfNotSpecified(APPLICABLETOSTAGINGTABLE_ATTRIB));
    _result.setDescription(getAttribs().get("desc"));
    _result.setPredicate(getAttribs().get(PREDICATE_ATTRIB));
    _result.setStagingTablePredicate(getAttribs().get(STAGINGTABLEPREDICATE_ATTRIB));
  }

  @Override
  protected void finishProcessing() {
    // The superclass finishing runs before the constraint is attached to the parent result.
    super.finishProcessing();
    // if the parent context is a PersistentEntityDefinition, add the check constraint to it.
    // Otherwise, it must be an ExtensionDefinition
    final WritableMetadataObject parentResult = getParentProcessor().getResult();
    // Any parent result that is not a PersistentEntityDataImpl is cast to ExtensionDataImpl, so a
    // parent of a third kind throws ClassCastException.
    if (parentResult instanceof PersistentEntityDataImpl) {
      //cast result is a persistent entity definition
      ((PersistentEntityDataImpl) parentResult).addCheckConstraint(_result);
    }
    else {
      //cast result is an extension definition
      ((ExtensionDataImpl) parentResult).addCheckConstraint(_result);
    }
  }
}
