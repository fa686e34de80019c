/*
 * Declares a field that pulls a named component's fields into the entity holding the reference.
 * When the loader asks for the FIELD stage, the node returns a generator. The generator looks up
 * the component through the EntityLoader, clones each declared field, hides the clone's accessors
 * unless flatten is set, and optionally prefixes its name and column name. It then wraps each
 * clone in an in-memory source tied to this ref's parent. The remaining overrides report fixed
 * flags, and the field type is resolved from the ref name.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.metadata.internal.loader2.EntityLoader;
import com.elnovio.commons.metadata.internal.loader2.GeneratesMetadata;
import com.elnovio.commons.metadata.internal.loader2.InMemoryXMLSource;
import com.elnovio.commons.metadata.internal.loader2.MetadataGenerator;
import com.elnovio.commons.metadata.internal.loader2.Stage;
import com.elnovio.commons.metadata.internal.loader2.XMLSource;
import com.elnovio.commons.metadata.internal.loader2.XMLSourceType;
import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

public class ComponentRefNode extends FieldNodeBase implements GeneratesMetadata {

  /**
   * Required name of the component entity; the generator looks it up by this name, and
   * getFieldType uses it to build the field's type name.
   */
  public static final XMLAttributeDeclaration<String> REF =
      XMLNodeMetadataBuilder.attribute("ref", String.class).required().asSubType("nmtoken").build();
  /**
   * Optional prefix added to each copied field's name, and to its column name when that differs
   * from the name.
   */
  public static final XMLAttributeDeclaration<String> PREFIX =
      XMLNodeMetadataBuilder.attribute("prefix", String.class).asSubType("nmtoken").build();
  /**
   * When false (the default), the copied fields get their getter and setter scriptability set to
   * doesNotExist.
   */
  public static final XMLAttributeDeclaration<Boolean> FLATTEN =
      XMLNodeMetadataBuilder.attribute("flatten", Boolean.class).withDefault("false").build();
  public static final XMLChildListDeclaration<AnnotationNode> ANNOTATIONS =
      XMLNodeMetadataBuilder.childList("annotation", AnnotationNode.class).build();

  public static String getClassDescription() {
    return null;
  }

  @Override
  public String getDefaultElementName() {
    return "componentref";
  }

  public String getRef() {
    return getAttributeValue(REF);
  }

  public String getPrefix() {
    return getAttributeValue(PREFIX);
  }

  public boolean isFlatten() {
    return Boolean.valueOf(getAttributeValue(FLATTEN));
  }

  public List<AnnotationNode> getAnnotations() {
    return getChildList(ANNOTATIONS);
  }

  /**
   * Only the FIELD stage produces work; each call returns a new generator, and every other stage
   * gets null.
   */
  @Override
  public MetadataGenerator getGeneratorForStage(Stage stage) {
    switch (stage) {
      case FIELD:
        return new FlattenedColumnsGenerator();
      default:
        return null;
    }
  }

  /**
   * This is an inner, non-static class, so it reads the enclosing ref's attributes, entity name
   * and parent at the moment generate runs.
   */
  private class FlattenedColumnsGenerator implements MetadataGenerator {
    @Override
    public Iterable<? extends XMLSource> generate(EntityLoader entityLoader) {
      EntityNodeBase component = entityLoader.getEntity(getRef());
      // A missing component fails the load with a message naming both the ref and the entity that
      // holds it.
      if (component == null) {
        throw new RuntimeException("Failed to find component " + getRef() + " for " + getEntityName());
      }
      // Iterables.transform is lazy, so the clone and rename steps run each time the result is
      // iterated, and each pass produces fresh copies.
      return Iterables.transform(component.getDeclaredFields(), new Function<FieldNodeBase, XMLSource>() {
        @Override
        public XMLSource apply(FieldNodeBase original) {
          // The field is cloned so that the setters below change only the copy, never the
          // component's own declared field.
          FieldNodeBase copy = original.clone();
          if (!isFlatten()) {
            copy.setGetterScriptability(ScriptabilityType.doesNotExist);
            copy.setSetterScriptability(ScriptabilityType.doesNotExist);
          }
          String prefix = getPrefix();
          // For example, prefix "Home" on field "Street" with column "St_Col" gives name
          // "HomeStreet" and column "HomeSt_Col". If the column name equals the name, only the
          // name is changed.
          if (prefix != null) {
            String originalName = copy.getName();
            String originalColumnName = copy.getColumnName();
            copy.setName(prefix + originalName);
            if (!originalColumnName.equals(originalName)) {
              copy.setColumnName(prefix + originalColumnName);
            }
          }
          // Every copy is marked as a DATAMODEL source and is passed together with this ref's
          // parent, the element that holds the reference.
          return new InMemoryXMLSource("Auto-generated component field",
              copy,
              getParent(),
              XMLSourceType.DATAMODEL
          );
        }
      });
    }
  }

  @Override
  protected XMLAttributeDeclaration<String> getColumnNameAttribute() {
    return null;
  }

  @Override
  public boolean isComponentRef() {
    return true;
  }

  @Override
  public boolean isCreateHistogram() {
    return false;
  }

  @Override
  public boolean isNullok() {
    return true;
  }

  @Override
  public boolean isOverwrittenInStagingTable() {
    return false;
  }

  @Override
  public boolean isLoadable() {
    return false;
  }

  @Override
  public boolean isLoadedByCallback() {
    return false;
  }

  @Override
  public IType getFieldType() {
    return TypeSystem.getByFullName(EntityUtil.getEntityTypeName(getRef()));
  }

}
