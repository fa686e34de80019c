/*
 * Shared attribute handling for search-denormalized columns. It reads the source subtype and
 * source foreign key names, and it forces setter scriptability to hidden on whatever result the
 * concrete subclass supplies. It owns no result of its own and reaches the subclass's object
 * through getResult. Subclasses must therefore create their result before calling
 * processAttributes, and that result must be a SearchDenormDataImpl.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.ScriptabilityLevel;
import com.elnovio.pl.persistence.metadata.impl.SearchDenormDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

public abstract class SearchDenormDataElementProcessor extends EntityColumnElementProcessor {
  public static final String SOURCESUBTYPE_ATTRIB="sourceSubtype";
  public static final String SOURCEFOREIGNKEY_ATTRIB="sourceForeignKey";

  protected SearchDenormDataElementProcessor(SimpleXmlNode nodeToProcess,
                                             WritableMetadataService owningService,
                                             ElementProcessor parent,
                                             DeclLocation declLocation,
                                             WritableMetadataErrorList errorList,
                                             boolean customerExtension) {
    // Does not call processAttributes itself; each subclass calls it once its result exists.
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
  }

    protected void processAttributes() {
    // Entity column attributes are applied first, so the hidden scriptability set below replaces
    // any value set earlier.
    super.processAttributes();

    String sourceSubtype = getAttribs().get(SOURCESUBTYPE_ATTRIB);
    getResultAsSearchDenormData().setSourceSubtypeName(sourceSubtype);
    String sourceForeignKey = getAttribs().get(SOURCEFOREIGNKEY_ATTRIB);
    getResultAsSearchDenormData().setForeignKeyToSourceEntityName(sourceForeignKey);

    // force searchdenormdata columns to be hidden
    getResultAsSearchDenormData().setSetterScriptability(ScriptabilityLevel.hidden);
  }

  private SearchDenormDataImpl getResultAsSearchDenormData() {
    // If a subclass's getResult returns another type, this cast throws ClassCastException. If it
    // returns null, processAttributes fails with a NullPointerException.
    return (SearchDenormDataImpl) getResult();
  }
}
