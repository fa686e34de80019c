/*
 * Turns names under the "entity" and "entity.windowed" namespaces into entity, query and
 * version-list types, and maps Java classes to those types. Names are checked against a lazily
 * built, case-insensitive set of every entity name from MetadataLoader, plus a version-list name
 * for each effective-dated entity. getType builds the type for a recognised name from its metadata
 * node, derives query and version-list types from entity types it looks up by name, and wraps the
 * result in a type reference. initDefault registers an instance both as the intrinsic type factory
 * and as a global type loader. refresh drops the name set so the metadata is read again.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type.IVersionListType;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.loader2.EntityTypeAttributes;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.dm2.ComponentNode;
import com.elnovio.commons.metadata.schema.dm2.DelegateNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.NonPersistentEntityNode;
import com.elnovio.commons.metadata.schema.dm2.SubtypeNode;
import com.elnovio.commons.metadata.schema.dm2.ViewEntityNode;
import com.elnovio.commons.metadata.types.ArrayTypeResolver;
import com.elnovio.commons.metadata.types.ITypeResolver;
import com.elnovio.commons.metadata.types.IntrinsicTypeFactory;
import com.elnovio.external.entity.Entity;
import com.elnovio.external.entity.Key;
import com.elnovio.external.entity.KeyableEntity;
import com.elnovio.util.StringUtil;

import gw.entity.EntityName;
import gw.entity.IEntityType;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeLoaderBase;
import gw.lang.reflect.TypeSystem;
import gw.lang.tidb.ITypeInfoDatabaseIndexableTypeLoader;
import gw.util.CaseInsensitiveSet;
import gw.util.concurrent.LazyVar;
import gw.util.fingerprint.FP64;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Type loader for entity types
 */
public class CarbonEntityTypeLoader extends TypeLoaderBase implements ITypeLoader, IntrinsicTypeFactory, ITypeInfoDatabaseIndexableTypeLoader {
  public static final String ENTITY_NAMESPACE;
  public static final String ENTITY_PREFIX;
  public static final String WINDOW_ENTITY_PREFIX;
  public static final String VERSION_LIST_SUFFIX = "VersionList";

  private static final List<String> NAMESPACES;

  private static final int ENTITY_NAMESPACE_INDEX; // +1 to get actual first index for important part of fqn; ends with "."
  private static final int WINDOW_NAMESPACE_INDEX; // +1 to get actual first index for important part of fqn; ends with "."
  private static final int VERSION_LIST_SUFFIX_LEN;

  static {
    ENTITY_NAMESPACE = "entity";
    ENTITY_PREFIX = ENTITY_NAMESPACE + '.';
    WINDOW_ENTITY_PREFIX = ENTITY_NAMESPACE + ".windowed";
    // Each index is the position of the dot that follows its prefix: 6 for "entity" and 15 for
    // "entity.windowed". getType compares these with the last dot of a name, so only names one
    // level below either namespace get through.
    ENTITY_NAMESPACE_INDEX = ENTITY_NAMESPACE.length();
    WINDOW_NAMESPACE_INDEX = WINDOW_ENTITY_PREFIX.length();
    VERSION_LIST_SUFFIX_LEN = VERSION_LIST_SUFFIX.length();

    NAMESPACES = new ArrayList<String>();
    NAMESPACES.add(ENTITY_NAMESPACE);
    NAMESPACES.add(WINDOW_ENTITY_PREFIX);
  }

  /**
   * Built on the first call to getAllTypeNames and rebuilt after refresh clears it. Because the
   * set is case-insensitive, "entity.foo" and "entity.Foo" match the same entry, which fits
   * isCaseSensitive returning false.
   */
  private LazyVar<Set<String>> _typeNameCache = new LazyVar<Set<String>>() {
    @Override
    protected Set<String> init() {
      MetadataLoader loader = MetadataLoader.getInstance();
      Set<String> entityNames = loader.getEntityNames();
      Set<String> typeNames = new CaseInsensitiveSet(entityNames.size());

      for (String entityName : entityNames) {
        String entityFQN = (ENTITY_PREFIX + entityName).intern();
        typeNames.add(entityFQN);
        EntityNodeBase entity = loader.getEntity(entityName);
        EntityTypeAttributes entityType = entity.getEntityType();

        // A version-list name is added only when the entity has type attributes and is
        // effective-dated or effective-dated-branch. Other entities get no version-list entry.
        if (entityType != null && (entityType.isEffDated() || entityType.isEffDatedBranch())) {
          //Add VersionList
          String vlTypeName = VersionListITypeNameBuilder.getVersionListNameFromBasedOnRelativeName(entityName);
          typeNames.add(vlTypeName);
        }
      }

      return typeNames;
    }
  };

  /**
   * While this flag is set, initDefault creates one instance and then registers that same instance
   * on every call instead of building a new loader each time.
   */
  private static boolean _isInOldCrappyTestMode = true;
  private static CarbonEntityTypeLoader _oldCrappyTestModeLoader;

  public CarbonEntityTypeLoader() {
  }

  public boolean isCaseSensitive() {
    return false;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public IType getIntrinsicType(Class clazz) {
    // Entity and Key classes, and arrays of them, are checked first because they resolve through
    // their own mapping rather than through an EntityName annotation.
    if (isExternalClass(clazz)) {
      return getIntrinsicTypeForExternalClass(clazz);
    }

    // Arrays resolve their component type and then wrap it in an array type, one dimension per
    // level of recursion. If the component cannot be resolved, the result is null.
    if (clazz.isArray()) {
      IType type = getIntrinsicType(clazz.getComponentType());
      if (type != null) {
        return type.getArrayType();
      }
      return null;
    }

    EntityName ename = getEntityName(clazz);
    if (ename != null) {
      return TypeSystem.getByFullNameIfValid(ename.name());
    }
    return null;
  }

  /**
   * Gives a result only for interfaces that extend Bean. If the interface has no EntityName
   * annotation, it uses the annotation on its first super-interface whose name ends in "StubI".
   * Only that one super-interface is looked at, even if it carries no annotation.
   */
  public static EntityName getEntityName(Class clazz) {
    EntityName ename = null;
    if (clazz.isInterface() && Bean.class.isAssignableFrom(clazz)) {
      ename = (EntityName) clazz.getAnnotation(EntityName.class);
      // Fall back to the EntityName annotation on a "StubI" super-interface
      if (ename == null) {
        for (int i = 0; i < clazz.getInterfaces().length; i++) {
          Class aClass = clazz.getInterfaces()[i];
          if (aClass.getName().endsWith("StubI")) {
            ename = (EntityName) aClass.getAnnotation(EntityName.class);
            break;
          }
        }
      }
    }
    return ename;
  }

  public IEntityType getEntityIntrinsicType(String relativeEntityName) {
    return (IEntityType) TypeSystem.getByFullNameIfValid(ENTITY_PREFIX + relativeEntityName);
  }

  public void clear() {
  }

  public Set<IEntityType> getAllEntityTypes() {
    Set<IEntityType> allTypes = new HashSet<IEntityType>();
    MetadataLoader compiler = MetadataLoader.getInstance();
    for (String entityName : compiler.getEntityNames()) {
      IEntityType entityType = getEntityIntrinsicType(entityName);
      if (entityType != null) {
        allTypes.add(entityType);
      }
    }
    return allTypes;
  }

  public void ensureAllTypesAreLoaded() {
  }

  /**
   * Appends "Query" to the entity's full name, so "entity.Foo" becomes "entity.FooQuery", which
   * getType resolves through its query branch.
   */
  public IQueryType getQueryIntrinsicType(IEntityType entityType) {
    return (IQueryType) TypeSystem.getByFullName(entityType.getName() + "Query");
  }

  protected boolean isExternalClass(Class clazz) {
    if (clazz.isArray()) {
      return isExternalClass(clazz.getComponentType());
    }
    return Entity.class.isAssignableFrom(clazz) || Key.class.isAssignableFrom(clazz);
  }

  protected IType getIntrinsicTypeForExternalClass(Class clazz) {
    if (clazz.isArray()) {
      return getIntrinsicType(clazz.getComponentType()).getArrayType();
    }
    // The exact Entity and KeyableEntity classes are tested before the general assignability
    // checks, so they map to the Bean and KeyableBean types instead of being looked up by simple
    // name.
    if (clazz.equals(Entity.class)) {
      return TypeSystem.get(Bean.class);
    }
    if (clazz.equals(KeyableEntity.class)) {
      return TypeSystem.get(KeyableBean.class);
    }
    if (Entity.class.isAssignableFrom(clazz)) {
      // Uses the simple class name as the relative entity name, so a class named Policy resolves
      // to "entity.Policy".
      return getEntityIntrinsicType(clazz.getSimpleName());
    }
    if (Key.class.isAssignableFrom(clazz)) {
      return TypeSystem.get(com.elnovio.commons.entity.Key.class);
    }
    throw new IllegalStateException("getIntrinsicTypeForExternalClass called with internal class " + clazz);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public IType getType(String fullyQualifiedName) {
    if (StringUtils.isEmpty(fullyQualifiedName)) {
      return null;
    }

    // The prefix test here is case-sensitive, even though names in the cache are matched without
    // regard to case.
    if (!fullyQualifiedName.startsWith(ENTITY_PREFIX)) {
      return null;
    }

    IType type = null;
    int lastIndex = fullyQualifiedName.lastIndexOf(".");
    // For example, "entity.Foo" has its last dot at 6 and passes. "entity.windowed.FooVersionList"
    // has its last dot at 15 and passes. "entity.a.b.Foo" fails and returns null.
    if (lastIndex != ENTITY_NAMESPACE_INDEX && lastIndex != WINDOW_NAMESPACE_INDEX) {
      return null;
    }

    // For "entity.windowed.FooVersionList" the relative name is "FooVersionList".
    // VERSIONLIST_TYPE_GETTER turns it into a version list based on "entity.Foo". A name without
    // the suffix resolves to null here and falls through to the later branches.
    if (StringUtil.startsWithIgnoreCase(fullyQualifiedName, WINDOW_ENTITY_PREFIX) &&
            fullyQualifiedName.length() > WINDOW_ENTITY_PREFIX.length()) {
      // relative name follows the windowed prefix and its separator
      String relativeName = fullyQualifiedName.substring(WINDOW_ENTITY_PREFIX.length() + 1);
      type = ArrayTypeResolver.getPossibleArrayClass(relativeName, VERSIONLIST_TYPE_GETTER);
    }

    if (type == null) {
      // The query test comes before the plain entity lookup. "entity.FooQuery" becomes a QueryType
      // for "entity.Foo" only when "entity.Foo" is a known entity name, and that QueryType must be
      // initialised before it is returned.
      if (isQueryEntityTypeName(fullyQualifiedName)) {
        String entityQueryName = fullyQualifiedName.substring(0, fullyQualifiedName.length() - 5);
        QueryType queryType = createQueryType(entityQueryName);
        queryType.init();
        type = queryType;
      } else if (getAllTypeNames().contains(fullyQualifiedName)) {
        // The relative name starts just after the dot, so "entity.Foo" passes "Foo" to the
        // metadata lookup.
        type = createEntityFromMetadata(fullyQualifiedName.substring(ENTITY_NAMESPACE_INDEX + 1));
      }
    }

    // Used only when nothing else matched: "entity.FooBase" resolves to whatever "entity.Foo"
    // resolves to, or null if that name is not valid.
    if (type == null && fullyQualifiedName.endsWith("Base")) {
      // A "...Base" name resolves to the type without the suffix
      type = TypeSystem.getByFullNameIfValid(fullyQualifiedName.substring(0, fullyQualifiedName.length() - 4));
    }

    if (type != null) {
      type = TypeSystem.getOrCreateTypeReference(type);
    }
    return type;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public Set<? extends CharSequence> getAllTypeNames() {
    return _typeNameCache.get();
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public List<String> getHandledPrefixes() {
    return NAMESPACES;
  }

  public static void initDefault() {
    CarbonEntityTypeLoader typeLoader;
    if (_isInOldCrappyTestMode) {
      if (_oldCrappyTestModeLoader == null) {
        _oldCrappyTestModeLoader = new CarbonEntityTypeLoader();
      }
      typeLoader = _oldCrappyTestModeLoader;
    } else {
      typeLoader = new CarbonEntityTypeLoader();
    }
    // The factory is set before the loader is pushed, so entity types can reach it as soon as the
    // type system starts asking this loader.
    MetadataDependencies.setIntrinsicTypeFactory(typeLoader);
    TypeSystem.pushGlobalTypeLoader(typeLoader);
  }

  private QueryType createQueryType(String entityFullyQualifiedName) {
    IEntityType entityType = (IEntityType) TypeSystem.getByFullName(entityFullyQualifiedName);
    QueryType type = new QueryType(entityType, this);
    return type;
  }

  private boolean isQueryEntityTypeName(String fullyQualifiedName) {
    if (fullyQualifiedName.startsWith(ENTITY_PREFIX) && fullyQualifiedName.endsWith("Query")) {
      String entityQueryName = fullyQualifiedName.substring(0, fullyQualifiedName.length() - 5);
      return getAllTypeNames().contains(entityQueryName);
    }
    return false;
  }

  private IEntityType createEntityFromMetadata(String relativeName) {
    IEntityType entity = null;
    MetadataLoader metadataLoader = MetadataLoader.getInstance();
    EntityNodeBase entityMetadata;
    // In error-tolerant mode, an entity whose metadata has errors is built from the loader's
    // shared error entity node instead of its own node.
    if (MetadataLoader.isErrorTolerant() && metadataLoader.getErrors().containsKey(relativeName)) {
      entityMetadata = metadataLoader.getErrorEntity();
    } else {
      entityMetadata = metadataLoader.getEntity(relativeName);
    }

    // Each metadata node kind maps to one type class. If there is no node, or the node is of
    // another kind, the result is null, and getType then goes on to its "Base" fallback.
    if (entityMetadata != null) {
      if (entityMetadata instanceof EntityNode) {
        entity = new EntityType((EntityNode) entityMetadata, this);
      } else if (entityMetadata instanceof ViewEntityNode) {
        entity = new ViewEntityType((ViewEntityNode) entityMetadata, this);
      } else if (entityMetadata instanceof NonPersistentEntityNode) {
        entity = new NonPersistentEntityType((NonPersistentEntityNode) entityMetadata, this);
      } else if (entityMetadata instanceof SubtypeNode) {
        entity = new SubtypeEntityType((SubtypeNode) entityMetadata, this);
      } else if (entityMetadata instanceof ComponentNode) {
        entity = new ComponentType((ComponentNode) entityMetadata, this);
      } else if (entityMetadata instanceof DelegateNode) {
        entity = new DelegateType((DelegateNode) entityMetadata, this);
      }
    }
    return entity;
  }

  private IVersionListType getVersionListIntrinsicType(String relativeName) {
    // Strips the 11-character suffix and adds the entity prefix, so "FooVersionList" becomes the
    // based-on type "entity.Foo".
    String basedOnName = ENTITY_PREFIX + relativeName.substring(0, relativeName.length() - VERSION_LIST_SUFFIX_LEN);
    IEntityType basedOnType = (IEntityType) TypeSystem.getByFullName(basedOnName);
    return new VersionListType(basedOnType, this);
  }

  private final ITypeResolver VERSIONLIST_TYPE_GETTER = new ITypeResolver() {
    public IType getSimpleTypeByName(String className) {
      IType retVal = null;
      // Returning null for other names tells the array resolver that this relative name is not a
      // version list.
      if (className.endsWith(VERSION_LIST_SUFFIX)) {
        retVal = getVersionListIntrinsicType(className);
      }
      return retVal;
    }
  };

  /**
   * Only the name set is cleared; the next getAllTypeNames reads the entity names from metadata
   * again.
   */
  public void refresh(boolean clearCachedTypes) {
    _typeNameCache.clear();
  }

  public FP64 getFingerprint(String fullyQualifiedTypeName) {
    IType type = getType(fullyQualifiedTypeName);
    EntityNodeBase entityNodeBase = MetadataLoader.getInstance().getEntity(type.getRelativeName());
    // Types with no metadata node of their own, such as query or version-list types, are
    // fingerprinted by their full name. Otherwise the fingerprint comes from the node's text, so
    // any change to the entity's metadata changes the fingerprint.
    if (entityNodeBase == null) {
      return new FP64(type.getName());
    }
    String text = entityNodeBase.asUTFString();

    return new FP64(text);
  }

  public boolean shouldIndex(String fullyQualifiedTypeName) {
    return fullyQualifiedTypeName != null && fullyQualifiedTypeName.startsWith(ENTITY_PREFIX);
  }
}
