package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;
import com.elnovio.commons.metadata.internal.loader2.EntityLoader;
import com.elnovio.commons.metadata.internal.loader2.GeneratesMetadata;
import com.elnovio.commons.metadata.internal.loader2.InMemoryXMLSource;
import com.elnovio.commons.metadata.internal.loader2.MetadataGenerator;
import com.elnovio.commons.metadata.internal.loader2.MetadataGeneratorException;
import com.elnovio.commons.metadata.internal.loader2.Stage;
import com.elnovio.commons.metadata.internal.loader2.XMLSource;
import com.elnovio.commons.metadata.internal.loader2.XMLSourceType;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.Collection;
import java.util.Collections;

public class OneToOneNode extends LinkNodeBase implements GeneratesMetadata {
  /**
   * Shared by getArrayPropertyName and getAssociatedOneToOneLink, so the generated array's name
   * can be mapped back to this link; changing one use without the other breaks that lookup.
   */
  private static final String ARRAY_PROPERTY_NAME_SUFFIX = "Array";

  public static final XMLAttributeDeclaration<Boolean> CASCADE_DELETE;
  public static final XMLAttributeDeclaration<String> LINK_FIELD;
  public static final XMLAttributeDeclaration<Boolean> OWNER;
  public static final XMLAttributeDeclaration<Boolean> TRIGGERS_VALIDATION;
  static {
    // Defaults to "false"; it is only read by the array generator, which hands it to the generated
    // array.
    CASCADE_DELETE = new XMLNodeMetadataBuilder().attribute("cascadeDelete", Boolean.class)                                                                                                                    .withDefault("false")
                                                                                                                                                                                                              .withDescription(
    "If true when this entity with the onetone is deleted then the pointed " +
          "to element will be deleted")
                                                                                                                                                                                                              .build();

    // Has no default, so getLinkField can return null, and that null is passed to the generated
    // array as its array field.
    LINK_FIELD = new XMLNodeMetadataBuilder().attribute("linkField", String.class)
                                                 .asSubType("nmtoken")
                                                 .withDescription("The FK field that points back to this object.  This is optional.")
                                                 .build();

    // Like cascadeDelete, this is only read when generating the array, where it becomes the
    // array's owner flag.
    OWNER = new XMLNodeMetadataBuilder().attribute("owner", Boolean.class)
                                            .withDefault("false")
                                            .withDescription(
        "If true this entity 'owns' the referenced object.  When this object " +
          "is deleted, the referenced object will also be deleted, and changes " +
          "to the referenced object will result in this object being considered " +
          "to be changed.  Note that this is essentially the same meaning as " +
          "the 'owner' flag on an array declaration, rather than the " +
          "foreignkey declaration.")
                                            .build();

    TRIGGERS_VALIDATION = new XMLNodeMetadataBuilder().attribute("triggersValidation", Boolean.class)
                                                          .withDefault("false")
                                                          .withDescription("Whether or not to changes to the object pointed to by this foreign key should trigger validation")
                                                          .build();
  }

  public static String getClassDescription() {
    return null;
  }

  @Override
  protected XMLAttributeDeclaration<String> getColumnNameAttribute() {
    return null;
  }

  public String getDefaultElementName() {
    return "onetoone";
  }

  public String getLinkField() {
    return getAttributeValue(LINK_FIELD);
  }

  @Override
  public boolean isTriggersValidation() {
    // Boolean.valueOf(String) is true only for "true" in any case; an absent value or any other
    // text gives false.
    return Boolean.valueOf(getAttributeValue(TRIGGERS_VALIDATION));
  }

  public boolean isImmutable() {  // Always false for this subtype
    return false;
  }

  @Override
  public boolean isOverwrittenInStagingTable() {
    return false;
  }

  @Override
  public boolean isLoadedByCallback() {
    return false;
  }

  @Override
  public boolean isCreateHistogram() {
    return false;
  }

  @Override
  public boolean isImportableAgainstExistingObject() {
    return true;
  }

  @Override
  public boolean isExistingReferencesAllowed() {
    return true;
  }

  @Override
  public boolean isCreateConstraint() {
    return true;
  }

  /**
   * The join array is generated onto the foreign-key entity, so this node itself declares none.
   */
  @Override
  public Collection<? extends IArrayNode> getArrays() {
    return Collections.emptySet();
  }

  @Override
  public boolean isExportAsId() {
    return false;
  }

  /**
   * Generates an array as needed to complete the join with this OneToOne node.
   */
  @Override
  public MetadataGenerator getGeneratorForStage(Stage stage) {
    // Only the FIELD stage yields a generator; every other stage gets null.
    switch (stage) {
      case FIELD:
        return new OneToOneArrayGenerator();
      default:
        return null;
    }
  }

  public String getArrayPropertyName() {
    // For example a link named "Policy" yields "PolicyArray".
    return getName() + ARRAY_PROPERTY_NAME_SUFFIX;
  }

  /**
   * An inner class, so generate reads this node's name, FK entity and attributes at the time it
   * runs. The array is not exportable and has no script getter or setter, so it only serves the
   * join.
   */
  private class OneToOneArrayGenerator implements MetadataGenerator {
    @Override
    public Iterable<? extends XMLSource> generate(EntityLoader entityLoader) throws MetadataGeneratorException {
      //noinspection deprecation
      ArrayNode array = new ArrayNodeBuilder().withExportable(false)
                                                          .withArrayEntity(getFKEntity())
                                                          .withName(getArrayPropertyName())
                                                          .withGetterScriptability(ScriptabilityType.doesNotExist)
                                                          .withSetterScriptability(ScriptabilityType.doesNotExist)
                                                          .withArrayField(getLinkField())
                                                          .withIgnoreForEvents(isIgnoreForEvents())
                                                          .withOwner(Boolean.valueOf(getAttributeValue(OWNER)))
                                                          .withCascadeDelete(Boolean.valueOf(getAttributeValue(CASCADE_DELETE)))
                                                          .create();
      array.setAutoGenerated(true);
      // The array is wrapped as one in-memory datamodel source under this node's parent.
      return Collections.singleton(new InMemoryXMLSource("Auto-generated onetoone array", array, getParent(), XMLSourceType.DATAMODEL));
    }
  }

  public static OneToOneNode getAssociatedOneToOneLink(ArrayNode array) {
    // Strips the suffix and looks the rest up on the array's owner: "PolicyArray" loses 5
    // characters and finds field "Policy". The result is null when the name lacks the suffix or
    // the field found is not a OneToOneNode.
    final String arrayName = array.getName();
    OneToOneNode ret = null;
    if (arrayName.endsWith(ARRAY_PROPERTY_NAME_SUFFIX)) {
      FieldNodeBase field = array.getOwner().getField(arrayName.substring(0, arrayName.length() -
          ARRAY_PROPERTY_NAME_SUFFIX.length()));
      if (field instanceof OneToOneNode) {
        ret = (OneToOneNode) field;
      }
    }
    return ret;
  }
}
