/*
 * Reads a join-table consistency check element into a JoinTableConsistencyCheckDataImpl. The
 * constructor creates the object and copies the join table name and the run-after-populating flag
 * from the attributes. finishProcessing then attaches the finished check to its parent's result.
 * The element takes no children, so addChild does nothing, and the parent's result must be either
 * an entity or an extension.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.ExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.JoinTableConsistencyCheckDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JoinTableConsistencyCheckElementProcessor extends ElementProcessor {
  private final JoinTableConsistencyCheckDataImpl _result;

  //Attribute name constants
  public static final String JOINTABLE_ATTRIB = "jointable";
  public static final String RUNAFTERPOPULATINGSOURCETABLES_ATTRIB = "runafterpopulatingsourcetables";

  protected JoinTableConsistencyCheckElementProcessor(@NotNull SimpleXmlNode nodeToProcess, @NotNull WritableMetadataService owningService, @Nullable ElementProcessor parent, @NotNull DeclLocation declLocation, @NotNull WritableMetadataErrorList errorList, boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);

    // Created before processAttributes, which writes into it.
    _result = new JoinTableConsistencyCheckDataImpl();
    processAttributes();
  }

  WritableMetadataObject getResult() {
    return _result;
  }

  protected void addChild(@NotNull Object processedChildElement) {
    // this class has no child so it will not be called into play 
  }

  protected void processAttributes() {
    // The join table name is copied unchanged from the attribute value.
    _result.setJoinTableName(getAttribs().get(JOINTABLE_ATTRIB));
    _result.setRunAfterPopulatingSourceTables(getTrueIfNotSpecified(RUNAFTERPOPULATINGSOURCETABLES_ATTRIB));
  }

  protected void finishProcessing() {
    super.finishProcessing();
    // Entity parents get the check through PersistentEntityDataImpl. Any other parent result is
    // cast to ExtensionDataImpl, so a parent result of a third type throws ClassCastException
    // here.
    if (getParentProcessor().getResult() instanceof PersistentEntityDataImpl) {
      ((PersistentEntityDataImpl) getParentProcessor().getResult()).addJoinTableConsistencyCheck(_result);
    } else {
      ((ExtensionDataImpl) getParentProcessor().getResult()).addJoinTableConsistencyCheck(_result);
    }
  }
}
