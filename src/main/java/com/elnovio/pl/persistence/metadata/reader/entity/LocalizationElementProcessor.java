/*
 * Reads a localization element of a scalar column or column override into a LocalizationDataImpl,
 * taking its flags and table name from the attributes. On finishProcessing it sets that object on
 * the parent column or override. Two static helpers derive names from a column and its entity: the
 * name of the column's localization array and the name of the localization entity. The element has
 * no children.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.LocalizationDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnOverride;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class LocalizationElementProcessor extends ElementProcessor {
  private final LocalizationDataImpl _result;

  public static final String OWNER_PROPERTY_NAME = "Owner";
  public static final String LANGUAGE_PROPERTY_NAME = "Language";
  public static final String VALUE_PROPERTY_NAME = "Value";
  private static final String ARRAY_PROPERTY_NAME_SUFFIX = "_L10N_ARRAY";
  private static final String ENTITY_NAME_SUFFIX = "L10N";
  public static final String LANGUAGETYPE_TYPELIST_NAME = "LanguageType";
  private static final String TABLENAME_ATTRIB = "tableName";
  private static final String UNIQUE_ATTRIB = "unique";

  protected LocalizationElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService, ElementProcessor parent, DeclLocation declLocation, WritableMetadataErrorList errorList, boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);

    _result = new LocalizationDataImpl();
    processAttributes();
  }

  WritableMetadataObject getResult() {
    return _result;
  }

  protected void addChild(@NotNull Object processedChildElement) {
    // this class has no children to add so it will never be called 
  }

  protected void finishProcessing() {
    super.finishProcessing();
    // The parent processor's class, not its result's class, picks the target. Under any other
    // parent the localization is built but set on nothing.
    if (getParentProcessor() instanceof ScalarColumnElementProcessor) {
      ((ScalarColumnDataImpl) getParentProcessor().getResult()).setLocalization(_result);
    } else if (getParentProcessor() instanceof ScalarColumnOverrideElementProcessor) {
      ((ScalarColumnOverride) getParentProcessor().getResult()).setLocalization(_result);

    }
  }

  /**
   * Appends the suffix to the column name; for example, a column named Description gives
   * Description_L10N_ARRAY.
   */
  static String getLocalizationElementArrayName(EntityColumnDataImpl columnWithL10NElement) {
    return columnWithL10NElement.getName() + ARRAY_PROPERTY_NAME_SUFFIX;
  }

  /**
   * Joins the entity name, the column name and the L10N suffix with underscores; for example,
   * entity Claim and column Description give Claim_Description_L10N.
   */
  public static String getNameForEntityWithL10NColumn(BaseEntityDataImpl entityWithL10NColumn, EntityColumnDataImpl columnWithL10NElement) {
    return entityWithL10NColumn.getName() + "_" + columnWithL10NElement.getName() + "_" + ENTITY_NAME_SUFFIX;
  }

  protected void processAttributes() {
    // Boolean.valueOf returns true only for the text true in any letter case. An absent or other
    // value therefore gives false for extractable, nullok, overlapTable and unique.
    _result.setExtractable(Boolean.valueOf(getAttribs().get("extractable")));
    _result.setNullable(Boolean.valueOf(getAttribs().get("nullok")));
    _result.setOverlapTable(Boolean.valueOf(getAttribs().get("overlapTable")));
    _result.setTableName(getAttribs().get(TABLENAME_ATTRIB));
    _result.setUnique(Boolean.valueOf(getAttribs().get(UNIQUE_ATTRIB)));
  }
}
