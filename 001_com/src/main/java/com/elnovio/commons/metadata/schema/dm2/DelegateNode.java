/*
 * Represents a "delegate" element in the data model XML, with its attributes and child lists
 * declared once in a static block through a shared builder and read back by thin accessors. A
 * fixed set of eight delegate names counts as special, and special delegates never generate code.
 * Four of those names map to dynamic generator classes. generateDynamicChildren creates one of
 * these by reflection and wraps each child it produces as an in-memory XML source. The entity
 * overrides give a final, non-abstract, non-persistent type whose entity and table names are both
 * the delegate name.
 */
package com.elnovio.commons.metadata.schema.dm2;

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
   * Every declaration below is final and assigned exactly once in the static block. Each pairs an
   * XML attribute or child element name with the Java type the parser yields for it.
   */
  public static final XMLAttributeDeclaration<String> NAME;
  public static final XMLAttributeDeclaration<java.lang.Boolean> BASE;
  public static final XMLAttributeDeclaration<java.lang.Boolean> EFFDATED_ONLY;
  public static final XMLAttributeDeclaration<String> REQUIRES;
  public static final XMLAttributeDeclaration<java.lang.Boolean> EXTENDABLE;
  public static final XMLChildListDeclaration<ColumnNode> COLUMNS;
  public static final XMLChildListDeclaration<TypekeyNode> TYPEKEYS;
  public static final XMLChildListDeclaration<ForeignKeyNode> FOREIGNKEYS;
  public static final XMLChildListDeclaration<IndexNode> INDEXS;
  public static final XMLChildListDeclaration<DateTimeOrderingNode> DATETIMEORDERINGS;
  public static final XMLChildElementDeclaration<FullDescriptionNode> FULLDESCRIPTION;
  public static final XMLChildListDeclaration<ParamNode> PARAMS;
  public static final XMLChildListDeclaration<ImplementsEntityNode> IMPLEMENTS_ENTITIES;
  public static final XMLChildListDeclaration<ImplementsInterfaceNode> IMPLEMENTS_INTERFACES;

  /**
   * Delegate names are compared exactly, case included, against the name attribute by
   * isSpecialDelegate and by the generator map.
   */
  private static final String VERSIONABLE = "Versionable";
  private static final String KEYABLE_BEAN = "KeyableBean";
  private static final String EDITABLE = "Editable";
  private static final String RETIREABLE = "Retireable";

  private static final String EFF_DATED_BASE = "EffDatedBase";
  private static final String EFF_DATED = "EffDated";
  private static final String EFF_DATED_BRANCH = "EffDatedBranch";
  private static final String EFF_DATED_CONTAINER = "EffDatedContainer";


  /**
   * Filled in the static block with all eight names above. Only contains is called on it
   * afterwards.
   */
  private static final HashSet<String> SPECIAL_DELEGATES;

  @Override
  public String getDefaultElementName() {
    return "delegate";
  }

  public static String getClassDescription() {
    return null;
  }


  public String getName() {
    return getAttributeValue(NAME);
  }

  public boolean isBase() {
    // Boolean.valueOf unboxes the parsed Boolean, so a null value would throw here; the
    // declaration gives the attribute a default of "false".
    return Boolean.valueOf(getAttributeValue(BASE));
  }

  public boolean isEffdatedOnly() {
    return Boolean.valueOf(getAttributeValue(EFFDATED_ONLY));
  }

  public String getRequires() {
    return getAttributeValue(REQUIRES);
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

  public List<ParamNode> getParams() {
    return getChildList(PARAMS);
  }

  @Override
  public boolean isExtendable() {
    return Boolean.valueOf(getAttributeValue(EXTENDABLE));
  }

  // Delegates whose children are generated dynamically, mapped to their generator
  private static final Map<String, Class<? extends IDynamicMetadataGenerator>> DYNAMIC_METADATA_GENERATOR_CLASS_BY_DELEGATE_NAME = ImmutableMap.of(
          KEYABLE_BEAN, KeyableMetadataGenerator.class,
          EFF_DATED_BASE, EffDatedBaseMetadataGenerator.class,
          EFF_DATED, EffDatedMetadataGenerator.class,
          EFF_DATED_BRANCH, EffDatedBranchMetadataGenerator.class
  );

  /**
   * An exact set lookup. A null name finds nothing and returns false, because null is never added.
   */
  public static boolean isSpecialDelegate(String name) {
    return SPECIAL_DELEGATES.contains(name);
  }

  static {
    // The set is filled before the builder runs, but nothing below depends on it. The generator
    // map above is initialised earlier in textual order and only uses compile-time constant names.
    SPECIAL_DELEGATES = Sets.newHashSet(VERSIONABLE, KEYABLE_BEAN, EDITABLE, RETIREABLE, EFF_DATED_BASE, EFF_DATED, EFF_DATED_BRANCH, EFF_DATED_CONTAINER);
    XMLNodeMetadataBuilder b = new XMLNodeMetadataBuilder();
    // The name must be present and is typed as an nmtoken, so it is a single token without spaces.
    NAME = b.attribute("name", String.class).required().asSubType("nmtoken").build();
    // Defaults are given as strings and parsed to Boolean, so an absent attribute reads as false
    // rather than null.
    BASE = b.attribute("base", Boolean.class).withDefault("false").build();
    EFFDATED_ONLY = b.attribute("effdatedOnly", Boolean.class).withDefault("false").withDescription("True if this delegate can only be used on eff dated entities").build();
    REQUIRES = b.attribute("requires", String.class).build();
    EXTENDABLE = b.attribute("extendable", Boolean.class).withDefault("false").build();
    COLUMNS = b.childList("column", ColumnNode.class).build();
    TYPEKEYS = b.childList("typekey", TypekeyNode.class).build();
    FOREIGNKEYS = b.childList("foreignkey", ForeignKeyNode.class).build();
    INDEXS = b.childList("index", IndexNode.class).build();
    DATETIMEORDERINGS = b.childList("datetimeordering", DateTimeOrderingNode.class).build();
    FULLDESCRIPTION = b.childElement("fulldescription", FullDescriptionNode.class).build();
    PARAMS = b.childList("param", ParamNode.class).build();
    IMPLEMENTS_ENTITIES = b.childList("implementsEntity", ImplementsEntityNode.class).build();
    IMPLEMENTS_INTERFACES = b.childList("implementsInterface", ImplementsInterfaceNode.class).build();


  }
  public boolean isSpecialDelegate() {
    return isSpecialDelegate(getName());
  }

  @Override
  public EntityTypeAttributes getEntityType() {
    return EntityTypeAttributes.DELEGATE;
  }

  /**
   * Returns null for any name that is not one of the four map keys. For example, "Versionable" is
   * special but has no generator, so the result is null.
   */
  public Class<? extends IDynamicMetadataGenerator> getMetadataGeneratorClass() {
    return DYNAMIC_METADATA_GENERATOR_CLASS_BY_DELEGATE_NAME.get(getName());
  }

  /**
   * A delegate without a generator class yields an empty collection. Otherwise a new generator
   * instance is created on every call, and node is passed both to the generator and as the parent
   * of each wrapped source.
   */
  public Iterable<? extends XMLSource> generateDynamicChildren(final PLXMLNode node) {
    IDynamicMetadataGenerator dynamicMetadataGenerator = getMetadataGenerator();
    if (dynamicMetadataGenerator != null) {
      // generateChildren runs immediately, but Iterables.transform is a lazy view. A new
      // InMemoryXMLSource is therefore built each time the result is iterated, not once per child.
      return Iterables.transform(dynamicMetadataGenerator.generateChildren(node), new Function<IXMLNode, XMLSource>() {
        @Override
        public XMLSource apply(IXMLNode o) {
          return new InMemoryXMLSource("Dynamically generated delegate child",
                  o, node, XMLSourceType.DATAMODEL);
        }
      });
    } else {
      return Collections.emptySet();
    }
  }

  private IDynamicMetadataGenerator getMetadataGenerator() {
    Class<? extends IDynamicMetadataGenerator> generatorClass = getMetadataGeneratorClass();
    try {
      // Class.newInstance needs an accessible no-argument constructor. The two reflective failures
      // are rethrown unchecked below, and anything the constructor itself throws propagates as is.
      return generatorClass == null ? null : generatorClass.newInstance();
    } catch (InstantiationException e) {
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public MetadataGenerator getGeneratorForStage(Stage stage) {
    // Delegates provide no generator for any stage.
    return null;
  }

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

  @Override
  public String getEntityName() {
    // The entity name and the table name are both the delegate's name attribute.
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

  @Override
  public boolean isFinal() {
    return true;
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

  @Override
  public boolean isGenerateCode() {
    // Both conditions must hold. "Editable" never generates code, while a non-special name follows
    // whatever the superclass decides.
    return super.isGenerateCode() && !isSpecialDelegate();
  }
}
