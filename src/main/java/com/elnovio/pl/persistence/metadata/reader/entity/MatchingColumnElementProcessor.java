/*
 * Reads a matching column element into a MatchingColumnDataImpl, taking its name and join column
 * name from the attributes. Once processing finishes, it adds the object to the enclosing
 * join-table consistency check. It has no children, so addChild does nothing.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.JoinTableConsistencyCheckDataImpl;
import com.elnovio.pl.persistence.metadata.impl.MatchingColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class MatchingColumnElementProcessor extends ElementProcessor {
  private final MatchingColumnDataImpl _result;

  //Attribute name constants
  public static final String JOINCOLUMN_ATTRIB = "joincolumn";
  public static final String NAME_ATTRIB = "name";

  protected MatchingColumnElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService, ElementProcessor parent, DeclLocation declLocation, WritableMetadataErrorList errorList, boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);

    // Must exist before processAttributes, which writes both names into it.
    _result = new MatchingColumnDataImpl();
    processAttributes();
  }

  WritableMetadataObject getResult() {
    return _result;
  }

  protected void addChild(@NotNull Object processedChildElement) {
    // this class has no child so it will not be called into play 
  }

  protected void processAttributes() {
    _result.setJoinColumnName(getAttribs().get(JOINCOLUMN_ATTRIB));
    _result.setName(getAttribs().get(NAME_ATTRIB));
  }

  protected void finishProcessing() {
    // The parent's result must be a JoinTableConsistencyCheckDataImpl, so this element belongs
    // under a join-table consistency check. Each element adds one matching column, and any other
    // parent result throws ClassCastException.
    super.finishProcessing();
    ((JoinTableConsistencyCheckDataImpl) getParentProcessor().getResult()).addMatchingColumn(_result);
  }
}
