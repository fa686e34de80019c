/*
 * Static helpers for subtype hierarchies. One builds the non-null "Subtype" typekey column whose
 * typelist shares the entity's name. The other builds that final typelist, with one typecode for
 * each descendant entity the loader reports.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.EntityLoader;
import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;
import com.elnovio.commons.metadata.schema.typelists2.TypecodeNodeBuilder;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNodeBuilder;

class SubtypeUtil {

  /**
   * SubtypeMapNode also reads this name as its key field, so a change here moves both.
   */
  public static final String SUBTYPE_FIELD_NAME = "Subtype";

  private SubtypeUtil() {
    //not meant to be instantiated
  }

  public static TypekeyNode createColumn(String entityName) {
    return new TypekeyNodeBuilder()
        //subtype column always has name "Subtype"
        .withName(SUBTYPE_FIELD_NAME)
        //the typelist name is the same as the entity name
        .withTypelist(entityName)
        //subtype column is always set to nullOK="false"
        .withNullOK(false)
        .withDesc("Identifies a particular subtype within a supertype table; each subtype of a supertype has its own unique subtype value")
        .withExportable(false)
        .withSetterScriptability(ScriptabilityType.hidden)
        .withCreateHistogram(true)
        .create();
  }

  /**
   * The typelist is named after the entity, matching the typelist name that createColumn gives the
   * column, and is marked final.
   */
  public static TypelistNode createTypelist(EntityNodeBase entity, String typelistTableName, EntityLoader entityLoader) {
    final TypelistNodeBuilder builder = new TypelistNodeBuilder()
        .withName(entity.getEntityName())
        .withTableName(typelistTableName)
        .withFinal(true)
        .withDesc("Subtype typelist for entity " + entity.getEntityName());

    for (EntityNodeBase subtype : entity.getDescendants(entityLoader)) {
      // Falls back to the entity name when no display name is set; a subtype "Auto" with no
      // display name gets the name "Auto".
      final String name = subtype.getDisplayName() == null ? subtype.getEntityName() : subtype.getDisplayName();
      // The null check comes before unboxing, so a subtype without a priority gets -1 instead of a
      // NullPointerException.
      final int priority = subtype.getPriority() == null ? -1 : subtype.getPriority();
      // Code and description are both the subtype's entity name, so each descendant's typecode
      // equals its entity name.
      builder.withTypecode(new TypecodeNodeBuilder()
          .withCode(subtype.getEntityName())
          .withDesc(subtype.getEntityName())
          .withName(name)
          .withPriority(priority)
          .withRetired(false));
    }

    return builder.create();
  }
}
