/*
 * Models a one-to-one link element of the data-model schema and reads its optional linkField and
 * triggersValidation attributes. Most link properties are fixed answers, such as cascade on
 * delete, a constraint created, never the owner and no arrays. At the FIELD stage of metadata
 * loading it hands back a generator that builds a hidden, non-exportable array named after the
 * link on the entity that declares it. getAssociatedOneToOneLink reverses that naming rule to find
 * the link behind such an array.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.EntityLoader;
import com.elnovio.commons.metadata.internal.loader2.GeneratesMetadata;
import com.elnovio.commons.metadata.internal.loader2.InMemoryXMLSource;
import com.elnovio.commons.metadata.internal.loader2.MetadataGenerator;
import com.elnovio.commons.metadata.internal.loader2.Stage;
import com.elnovio.commons.metadata.internal.loader2.XMLSource;
import com.elnovio.commons.metadata.internal.loader2.XMLSourceType;
import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.Collection;
import java.util.Collections;

public class OneToOneNode extends LinkNodeBase implements GeneratesMetadata {
  /**
   * Suffix that is postfixed to all onetoone link names to form an array field on the
   * type of the onetoone.
   */
  private static final String ARRAY_PROPERTY_NAME_SUFFIX = "Array";
  public static String getClassDescription() {
    return null;
  }

  /**
   * Optional nmtoken naming the foreign-key field on the target that points back here; the
   * generated array uses it as its array field.
   */
  public static final XMLAttributeDeclaration<String> LINK_FIELD;
  public static final XMLAttributeDeclaration<Boolean> TRIGGERS_VALIDATION;

  static {
    XMLNodeMetadataBuilder builder = new XMLNodeMetadataBuilder();
    final String description = "The FK field that points back to this object.  This is optional.";
    LINK_FIELD = builder.attribute( "linkField", String.class ).asSubType( "nmtoken" )
            .withDescription(description).build();
    
    // Declared with a default of "false", so a link that omits the attribute does not trigger
    // validation.
    TRIGGERS_VALIDATION = builder.attribute( "triggersValidation", Boolean.class).withDefault( "false" )
            .withDescription( "Whether or not to changes to the object pointed to by this foreign key should trigger validation" ).build();
  }
  /**
   * Returns null, so this element declares no attribute for naming a column.
   */
  @Override
  protected XMLAttributeDeclaration<String> getColumnNameAttribute() {
    return null;
  }

  @Override
  public String getDefaultElementName() {
    return "onetoone";
  }

  public String getLinkField() {
    return getAttributeValue( LINK_FIELD );
  }

  public boolean isTriggersValidation() {
    return Boolean.valueOf(getAttributeValue(TRIGGERS_VALIDATION));
  }
  
  public boolean isImmutable() {
    return false;
  }

  /**
   * Only the FIELD stage gets a generator, a new one on each call; for every other stage this node
   * contributes nothing.
   */
  public MetadataGenerator getGeneratorForStage(Stage stage) {
    switch(stage) {
    case FIELD:
      return new OneToOneArrayGenerator();
    default:
      return null;
    }
  }

  /**
   * @return the name of the array that is associated with this onetoone link
   */
  public String getArrayPropertyName() {
    // For a link named "Policy" this gives "PolicyArray".
    return getName() + ARRAY_PROPERTY_NAME_SUFFIX;
  }

  public boolean isOverwrittenInStagingTable() {
    return false;
  }

  public boolean isCreateHistogram() {
    return false;
  }

  public boolean isImportableAgainstExistingObject() {
    return true;
  }
  
  public boolean isExistingReferencesAllowed() {
    return true;
  }

  public boolean isCreateConstraint() {
    return true;
  }

  /**
   * Deleting the referenced row cascades to rows that point at it through this link.
   */
  public OnDelete getOnDelete() {
    return OnDelete.cascade;
  }

  public boolean isDeleteFK() {
    return false;
  }
  
  public boolean isOwner() {
    return false;
  }

  public Collection<? extends IArrayNode> getArrays() {
    return Collections.emptySet();
  }

  public boolean isExportAsId() {
    return false;
  }

  /**
   * Finds a onetoone link based on an associated array
   *
   * @param array an array which shares a name with a onetoone link
   * @return the onetoone link which the array is associated with, or null if one isn't found
   */
  public static OneToOneNode getAssociatedOneToOneLink(ArrayNode array) {
    // A name that does not end in "Array", such as "Items", returns null without any field lookup.
    final String arrayName = array.getName();
    OneToOneNode ret = null;
    if (arrayName.endsWith(ARRAY_PROPERTY_NAME_SUFFIX)) {
      // For "PolicyArray", removing the five-character suffix leaves "Policy", which is looked up
      // on the entity that owns the array.
      FieldNodeBase field = array.getOwner().getField(arrayName.substring(0, arrayName.length()-ARRAY_PROPERTY_NAME_SUFFIX.length()));
      // A field with the derived name that is not a one-to-one link still yields null.
      if (field instanceof OneToOneNode) {
        ret = (OneToOneNode)field;
      }
    }
    return ret;
  }

  /**
   * Inner class, so it reads the enclosing link's FK entity, name, link field and
   * ignore-for-events flag when it runs.
   */
  private class OneToOneArrayGenerator implements MetadataGenerator {

    public Iterable<? extends XMLSource> generate(EntityLoader entityLoader) {
      // Getters and setters are set to doesNotExist, so scripts cannot reach the array.
      ArrayNode array = (ArrayNode)new ArrayNodeBuilder()
        .withExportable(false)
        .withArrayEntity(getFKEntity())
        .withName(getArrayPropertyName())
        .withGetterScriptability(ScriptabilityType.doesNotExist)
        .withSetterScriptability(ScriptabilityType.doesNotExist)
        .withArrayField(getLinkField())
        .withIgnoreForEvents(isIgnoreForEvents()).create();
      // The array is attached to the link's parent node, placing it on the entity that declares
      // the onetoone, and it is returned as a one-element source list.
      return Collections.singleton(new InMemoryXMLSource("Auto-generated onetoone array", array, (PLXMLNode) getParent(), XMLSourceType.DATAMODEL));
    }
  }
}
