/*
 * Models a delegate element of the data model: a named group of columns, typekeys, foreign keys,
 * indexes and other children that entities can take on. It reports fixed entity properties: a
 * delegate is final and not persistent or loadable, and it gives its name as both its entity name
 * and its table name. For four named delegates it looks up a dynamic metadata generator class,
 * creates a fresh instance when asked, and wraps the generated children as in-memory XML sources
 * tied to the calling node. A fixed set of names marks which delegates are special.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.elnovio.commons.metadata.internal.loader2.EffDatedBaseMetadataGenerator;
import com.elnovio.commons.metadata.internal.loader2.EffDatedBranchMetadataGenerator;
import com.elnovio.commons.metadata.internal.loader2.EffDatedMetadataGenerator;
import com.elnovio.commons.metadata.internal.loader2.EntityTypeAttributes;
import com.elnovio.commons.metadata.internal.loader2.IDynamicMetadataGenerator;
import com.elnovio.commons.metadata.internal.loader2.InMemoryXMLSource;
import com.elnovio.commons.metadata.internal.loader2.KeyableMetadataGenerator;
import com.elnovio.commons.metadata.internal.loader2.MetadataGenerator;
import com.elnovio.commons.metadata.internal.loader2.Stage;
import com.elnovio.commons.metadata.internal.loader2.XMLSource;
import com.elnovio.commons.metadata.internal.loader2.XMLSourceType;

import gw.xml.IXMLNode;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class DelegateNode extends EntityNodeBase {

  /**
   * Returns null, so this element has no class description text.
   */
  public static String getClassDescription(){
    return null;
  }

  @Override
  public String getDefaultElementName() {
    return "delegate";
  }

  /**
   * The name is the key for both the generator lookup and the special-delegate check, so changing
   * it affects both.
   */
  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute("name", String.class).
required().asSubType("nmtoken").build();
  /**
   * The default applies when the attribute is absent, and getRequiresType converts the text
   * through InternalEntityType.valueOf on each call.
   */
  public static final XMLAttributeDeclaration<InternalEntityType> REQUIRES_TYPE = XMLNodeMetadataBuilder.attribute("requiresType", InternalEntityType.class).
withDefault("nonkeyable").withDescription("The minimum entity type required of implementing entities. The default is \"nonkeyable\", " +
    "which effectively means there is no minimum type required of implementing entities.").build();
  public static final XMLAttributeDeclaration<Boolean> EXTENDABLE = XMLNodeMetadataBuilder.attribute("extendable", Boolean.class).
withDefault("false").build();
  /**
   * These child lists are keyed by element name. Only columns, typekeys, foreign keys and indexes
   * have list getters in this class.
   */
  public static final XMLChildListDeclaration<ColumnNode> COLUMNS = XMLNodeMetadataBuilder.childList("column", ColumnNode.class).build();
  public static final XMLChildListDeclaration<TypekeyNode> TYPEKEYS = XMLNodeMetadataBuilder.childList("typekey", TypekeyNode.class).build();
  public static final XMLChildListDeclaration<ForeignKeyNode> FOREIGNKEYS = XMLNodeMetadataBuilder.childList("foreignkey", ForeignKeyNode.class).build();
  public static final XMLChildListDeclaration<IndexNode> INDEXS = XMLNodeMetadataBuilder.childList("index", IndexNode.class).build();
  public static final XMLChildListDeclaration<DateTimeOrderingNode> DATETIMEORDERINGS = XMLNodeMetadataBuilder.childList("datetimeordering", DateTimeOrderingNode.class).
build();
  /**
   * A single child element rather than a list, read by getFulldescription.
   */
  public static final XMLChildElementDeclaration<FullDescriptionNode> FULLDESCRIPTION = XMLNodeMetadataBuilder.childElement("fulldescription", FullDescriptionNode.class).
build();
  public static final XMLChildListDeclaration<ImplementsEntityNode> IMPLEMENTS_ENTITIES = XMLNodeMetadataBuilder.childList("implementsEntity", ImplementsEntityNode.class).
build();
  public static final XMLChildListDeclaration<MonetaryAmountNode> MONETARYAMOUNT = XMLNodeMetadataBuilder.childList("monetaryamount", MonetaryAmountNode.class).
build();
  public static final XMLChildListDeclaration<DBCheckBuilderNode> DBCHECKBUILDER = XMLNodeMetadataBuilder.childList("dbcheckbuilder", DBCheckBuilderNode.class).
build();
  public static final XMLAttributeDeclaration<ScriptabilityType> SETTER_SCRIPTABILITY = XMLNodeMetadataBuilder.attribute("setterScriptability", ScriptabilityType.class).
withDescription("setterScriptabilty If set to HIDDEN then the constructor for this entity will be hidden.").build();

// GETTERS
  public String getName() {
    return getAttributeValue(NAME);
  }

  /**
   * Example: requiresType="effdated" gives true, while leaving the attribute out gives the default
   * nonkeyable and so false.
   */
  public boolean isEffdatedOnly() {
    return getRequiresType() == InternalEntityType.effdated;
  }

  public InternalEntityType getRequiresType() {
    return InternalEntityType.valueOf(getAttributeValue(REQUIRES_TYPE));
  }

  public List<ColumnNode> getColumns() {
    return getChildList(COLUMNS);
  }

  public List<TypekeyNode> getTypekeys() {
    return getChildList(TYPEKEYS);
  }

  public List<ForeignKeyNode> getForeignkeys() {
    return getChildList(FOREIGNKEYS);
  }

  public List<IndexNode> getIndexs() {
    return getChildList(INDEXS);
  }

  public FullDescriptionNode getFulldescription() {
    return getChildElement(FULLDESCRIPTION);
  }

  /**
   * The extendable attribute defaults to false, so a delegate is extendable only if its element
   * says so.
   */
  @Override
  public boolean isExtendable() {
    return Boolean.valueOf(getAttributeValue(EXTENDABLE));
  }

  @Override
  public EntityTypeAttributes getEntityType() {
      // This is the fixed DELEGATE type whatever requiresType holds, and isDelegate below likewise
      // always answers true.
      return EntityTypeAttributes.DELEGATE;
  }

  /**
   * Looks the name up in the fixed four-entry map. Any other name, such as Versionable, yields
   * null, which getMetadataGenerator and generateDynamicChildren treat as having no generator.
   */
  public Class<? extends IDynamicMetadataGenerator> getMetadataGeneratorClass() {
    return DYNAMIC_METADATA_GENERATOR_CLASS_BY_DELEGATE_NAME.get( getName() );
  }

  /**
   * Generates the dynamic children of the given node using this delegate's metadata generator,
   * or returns an empty set if the delegate has no generator.
   */
  public Iterable<? extends XMLSource> generateDynamicChildren( final PLXMLNode node ) {
    // A new generator instance is made on every call, so no generator state carries over between
    // calls.
    IDynamicMetadataGenerator dynamicMetadataGenerator = getMetadataGenerator();

    // generateChildren runs immediately, but Iterables.transform returns a lazy view. Each pass
    // over the result therefore builds new InMemoryXMLSource wrappers, each labelled as a
    // dynamically generated delegate child, with node as its parent and DATAMODEL as its source
    // type.
    return dynamicMetadataGenerator != null ? 
            Iterables.transform(dynamicMetadataGenerator.generateChildren(node), new Function<IXMLNode, XMLSource>() {
              @Override
              public XMLSource apply(IXMLNode o) {
                return new InMemoryXMLSource("Dynamically generated delegate child", o, node,
                                             XMLSourceType.DATAMODEL);
              }
            }) : Collections.<XMLSource>emptySet();
  }

  /**
   * Returns an instance of the metadata generator associated with the delegate or null if not applicable.
   * @return the metadata generator or null if not applicable
   * @see com.elnovio.commons.metadata.schema.dm2.DelegateNode#getMetadataGeneratorClass()
   */
  private IDynamicMetadataGenerator getMetadataGenerator() {
    final Class<? extends IDynamicMetadataGenerator> generatorClass = getMetadataGeneratorClass();
    try {
      // newInstance needs an accessible no-argument constructor. Reflective failures are rethrown
      // unchecked, so callers need no checked exception handling.
      return generatorClass == null ? null : generatorClass.newInstance();
    } catch (InstantiationException e) {
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public boolean isDelegate() {
    return true;
  }

  /**
   * Delegates supply no stage-specific generator; their dynamic children come only from
   * generateDynamicChildren.
   */
  @Override
  public MetadataGenerator getGeneratorForStage(Stage stage) {
    return null;
  }

  /**
   * Description, display name, effdated branch type, priority, super entity name and typelist
   * table name all return null for a delegate.
   */
  @Override
  protected String getDesc() {
    return null;
  }

  @Override
  public String getDisplayName() {
    return null;
  }

  @Override
  public String getEffDatedBranchType() {
    return null;
  }

  /**
   * The entity name and the table name both come from the name attribute, so a delegate named
   * Editable reports Editable for each.
   */
  @Override
  public String getEntityName() {
    return getName();
  }

  @Override
  public Integer getPriority() {
    return null;
  }

  @Override
  public String getSuperEntityName() {
    return null;
  }

  @Override
  public String getTableName() {
    return getName();
  }

  @Override
  public boolean isAbstract() {
    return false;
  }

  /**
   * A delegate is reported as final and not abstract. The flags below also mark it as not
   * persistent, exportable, temporary, loadable or overwritten in the staging table.
   */
  @Override
  public boolean isFinal() {
    return true;
  }

  @Override
  public String getTypelistTableName() {
    return null;
  }

  @Override
  public boolean isPersistent() {
    return false;
  }

  @Override
  public boolean isExportable() {
    return false;
  }

  @Override
  public boolean isTemporary() {
    return false;
  }

  @Override
  public boolean isLoadable() {
    return false;
  }

  @Override
  public boolean isOverwrittenInStagingTable() {
    return false;
  }

  /**
   * Every delegate reports the hidden scriptability constant.
   */
  @Override
  public ScriptabilityType getSetterScriptability() {
    return ScriptabilityType.hidden;
  }
  /**
   * Maps the delegate name to its dynamic metadata generator class
   */
  private static final Map<String, Class<? extends IDynamicMetadataGenerator>> DYNAMIC_METADATA_GENERATOR_CLASS_BY_DELEGATE_NAME =
    ImmutableMap.of("KeyableBean", KeyableMetadataGenerator.class,
            "EffDatedBase", EffDatedBaseMetadataGenerator.class,
            "EffDated", EffDatedMetadataGenerator.class,
            "EffDatedBranch", EffDatedBranchMetadataGenerator.class);

  /**
   * Names of the special delegates
   */
  private static final HashSet<String> SPECIAL_DELEGATES =
    Sets.newHashSet("Versionable", "KeyableBean", "Editable",
                    "Retireable", "EffDatedBase", "EffDated", "EffDatedBranch",
                    "EffDatedContainer");

  /**
   * Determines if a delegate is a special delegate
   * @param name of the delegate
   * @return true only if the delegate is a special delegate
   */
  public static boolean isSpecialDelegate(String name) {
    // HashSet.contains returns false for null, so a null name is not special. All four generator
    // keys are in this set, but Versionable, Editable, Retireable and EffDatedContainer are
    // special without having a generator.
    return SPECIAL_DELEGATES.contains(name);
  }

  /**
   * Determines if this delegate is a special delegate
   * @return true only if this delegate is a special delegate
   */
  public boolean isSpecialDelegate() {
    // Applies the same check to this node's name attribute.
    return isSpecialDelegate(getName());
  }
}
