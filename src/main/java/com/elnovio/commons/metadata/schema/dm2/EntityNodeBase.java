/*
 * Models an entity declared in XML metadata and answers questions about its place in the entity
 * model. Supertypes are resolved by name through an entity loader, usually the MetadataLoader
 * singleton. Descendants, transitive delegates and the set of all types in the hierarchy are
 * computed once and held in lazy fields. Fields, events, indexes and index removals are gathered
 * by one shared walk that visits this entity's own declarations, then its delegates, then its
 * supertype. Validation errors arrive through addError, and validation itself runs lazily and at
 * most once, on the first request for errors. At the FIELD loading stage a generator asks each
 * delegate for extra child XML for this entity.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elnovio.commons.metadata.internal.loader2.EntityLoader;
import com.elnovio.commons.metadata.internal.loader2.EntityTypeAttributes;
import com.elnovio.commons.metadata.internal.loader2.ExtensionAware;
import com.elnovio.commons.metadata.internal.loader2.GeneratesMetadata;
import com.elnovio.commons.metadata.internal.loader2.MetadataGenerator;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.internal.loader2.Stage;
import com.elnovio.commons.metadata.internal.loader2.XMLSource;
import com.elnovio.commons.metadata.internal.validator.ErrorNodeFactory;
import com.elnovio.commons.metadata.internal.validator.MetadataValidatorRegistry;
import com.elnovio.commons.metadata.internal.validator.ValidationErrorInfo;
import com.elnovio.commons.metadata.internal.validator.ValidationErrorSeverity;
import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;

import gw.util.concurrent.LazyVar;
import gw.xml.XMLNodeVisitor;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A supertype of all XML nodes that represent entities.
 */
public abstract class EntityNodeBase extends PLXMLNode implements GeneratesMetadata, ExtensionAware, IEntityValidatableNode {

  /**
   * Its value decides isGenerateCode: code is generated only when getJavaClassName is non-null.
   */
  public static final XMLAttributeDeclaration<String> JAVA_CLASS =
      XMLNodeMetadataBuilder.attribute("javaClass", String.class).asSubType("nmtoken")
          .withDescription("Classname of the java type that represents this entity.").build();

  private boolean _extension;
  private boolean _hasExtension;
  private boolean _hasAppExtension;
  /**
   * addError appends a message here and a full ValidationErrorInfo to the next list together, so
   * the two lists stay index-aligned; both stay null until the first error.
   */
  private List<String> _validationErrors;
  private List<ValidationErrorInfo> _validationErrorInfos;
  /**
   * Set before validation runs, so the validator is invoked at most once per instance; both error
   * getters share it.
   */
  private boolean _validated;

  /**
   * Computed on first use from the MetadataLoader singleton and kept for the life of this node;
   * wrapped unmodifiable because callers receive the cached list itself.
   */
  private final LazyVar<List<? extends EntityNodeBase>> _cachedDescendants = new LazyVar<List<? extends EntityNodeBase>>() {
    @Override
    protected List<? extends EntityNodeBase> init() {
      return Collections.unmodifiableList(getDescendants(MetadataLoader.getInstance()));
    }
  };

  /**
   * Same caching as the full descendant list, holding only the depth-1 subtypes.
   */
  private final LazyVar<List<? extends EntityNodeBase>> _cachedImmediateDescendants = new LazyVar<List<? extends EntityNodeBase>>() {
    @Override
    protected List<? extends EntityNodeBase> init() {
      return Collections.unmodifiableList(getImmediateDescendants(MetadataLoader.getInstance()));
    }
  };

  @Override
  public EntityNodeBase clone() {
    // Flags and error lists are copied explicitly; the error lists get fresh ArrayLists so errors
    // later added to the copy do not show up in this node's lists.
    EntityNodeBase copy = (EntityNodeBase) super.clone();
    copy._extension = _extension;
    copy._hasExtension = _hasExtension;
    copy._hasAppExtension = _hasAppExtension;
    copy._validated = _validated;
    copy._validationErrors = _validationErrors == null ? null : new ArrayList<String>(_validationErrors);
    copy._validationErrorInfos = _validationErrorInfos == null ? null : new ArrayList<ValidationErrorInfo>(_validationErrorInfos);
    return copy;
  }

  public abstract String getEntityName();

  public abstract String getDisplayName();

  /**
   * Follows getSuperEntity until an entity has none; for C extends B extends A it returns A, and
   * an entity with no supertype returns itself.
   */
  public EntityNodeBase getRootEntity() {
    EntityNodeBase ret = this;
    while (ret.getSuperEntity() != null) {
      ret = ret.getSuperEntity();
    }
    return ret;
  }

  public EntityNodeBase getSuperEntity() {
    return getSuperEntity(MetadataLoader.getInstance());
  }

  /**
   * Ordered by depth: this entity first, then its direct subtypes, then their subtypes, and so on.
   */
  public List<? extends EntityNodeBase> getDescendants() {
    return _cachedDescendants.get();
  }

  /**
   * Gets all immediate descendants of this entity.
   *
   * @return a list of descendants; the collection is expected to be read-only
   */
  public List<? extends EntityNodeBase> getImmediateDescendants() {
    return _cachedImmediateDescendants.get();
  }

  /**
   * Gets all descendants of this entity, not including this entity itself.
   *
   * @return a list of descendants; the collection is expected to be read-only
   */
  public List<? extends EntityNodeBase> getProperDescendants() {
    // Relies on getDescendants putting this entity alone at index 0 (depth 0), so dropping the
    // first element leaves only true subtypes; the result is a view over the cached unmodifiable
    // list.
    List<? extends EntityNodeBase> descendants = getDescendants();
    return descendants.subList(1, descendants.size());
  }

  public boolean isGenerateCode() {
    return getJavaClassName() != null;
  }

  public String getJavaClassName() {
    return getAttributeValue(JAVA_CLASS);
  }

  /**
   * The Java classes behind this entity: its javaClass, then the implementation class of each
   * implementsInterface, leaving out those not given.
   */
  public List<String> getJavaClassNames() {
    // Example: javaClass "a.B" plus two implementsInterface children, one with impl "a.C" and one
    // without, gives ["a.B", "a.C"].
    List<String> javaClassNames = new ArrayList<String>();
    if (getJavaClassName() != null) {
      javaClassNames.add(getJavaClassName());
    }
    for (ImplementsInterfaceNode implementsInterface : getImplementsInterfaces()) {
      if (implementsInterface.getImpl() != null) {
        javaClassNames.add(implementsInterface.getImpl());
      }
    }
    return javaClassNames;
  }

  public abstract Integer getPriority();

  public boolean hasEvents() {
    return getEvents() != null;
  }

  public Iterable<? extends EventNode> getAllEvents() {
    // Events declared here, on delegates and on supertypes, in the order collectMembers visits
    // them.
    return getMembers(new Function<EntityNodeBase, Iterable<? extends EventNode>>() {
      public Iterable<? extends EventNode> apply(EntityNodeBase entity) {
        return entity.getDeclaredEvents();
      }
    });
  }

  public List<EventNode> getDeclaredEvents() {
    List<EventNode> events;
    // An entity with no events element yields an immutable empty list rather than null.
    if (hasEvents()) {
      events = getEvents().getEvents();
    } else {
      events = Collections.emptyList();
    }

    return events;
  }

  public String getDescription() {
    // A full description element takes precedence; when it is absent or its text is null, the
    // short description from getDesc is used.
    FullDescriptionNode fullDescription = getChildElement(FullDescriptionNode.class);
    String desc = fullDescription == null ? null : fullDescription.getText();
    if (desc == null) {
      desc = getDesc();
    }
    return desc;
  }

  protected abstract String getDesc();

  public abstract boolean isExtendable();

  public abstract String getEffDatedBranchType();

  public abstract EntityTypeAttributes getEntityType();

  public Collection<? extends FieldNodeBase> getDeclaredFields() {
    // Only direct FieldNodeBase children, in document order; inherited and delegated fields come
    // from getFields.
    final ArrayList<FieldNodeBase> fields = new ArrayList<FieldNodeBase>();
    eachChild(FieldNodeBase.class, new XMLNodeVisitor<FieldNodeBase>() {
      @Override
      public void visit(FieldNodeBase node) {
        fields.add(node);
      }
    });
    return fields;
  }

  /**
   * @return Any associative array generated fields declared on this entity. Note that any inherited associative array
   *         generated fields will not be returned.
   */
  public Collection<AssociativeArrayFieldNode> getDeclaredAssociativeArrayFields() {
    // Builds new AssociativeArrayFieldNode objects on every call, one for each key of each array
    // association map that shouldIncludeAsProperty, so repeated calls do not return the same
    // instances.
    final ArrayList<AssociativeArrayFieldNode> fields = new ArrayList<AssociativeArrayFieldNode>();

    eachChild(ArrayNode.class, new XMLNodeVisitor<ArrayNode>() {
      @Override
      public void visit(ArrayNode node) {
        Collection<? extends ArrayAssociationNodeBase> arrayAssociations = node.getArrayAssociations();
        // Arrays without associations contribute nothing.
        if (arrayAssociations != null) {
          for (ArrayAssociationNodeBase arrayAssociation : arrayAssociations) {
            for (ArrayAssociationMapNodeBase mapNodeBase : arrayAssociation.getMaps()) {
              Collection<? extends AssociativeArrayElement> elements = mapNodeBase.getArrayAssociationKeys();
              for (AssociativeArrayElement arrayElement : elements) {
                if (arrayElement.shouldIncludeAsProperty()) {

                  AssociativeArrayFieldNode fieldNode = new AssociativeArrayFieldNode(mapNodeBase, arrayElement);
                  fields.add(fieldNode);
                }
              }
            }
          }
        }
      }
    });

    return fields;
  }


  /**
   * Because own declarations are collected first, a field declared here comes before same-named
   * fields from delegates and supertypes, which getField relies on.
   */
  public Iterable<? extends FieldNodeBase> getFields() {
    return getMembers(new Function<EntityNodeBase, Iterable<? extends FieldNodeBase>>() {
      @Override
      public Iterable<? extends FieldNodeBase> apply(EntityNodeBase entity) {
        return entity.getDeclaredFields();
      }
    });
  }

  public Iterable<AssociativeArrayFieldNode> getAssociativeArrayFields() {
    return getMembers(new Function<EntityNodeBase, Iterable<AssociativeArrayFieldNode>>() {
      @Override
      public Iterable<AssociativeArrayFieldNode> apply(EntityNodeBase entity) {
        return entity.getDeclaredAssociativeArrayFields();
      }
    });
  }

  public Iterable<? extends IndexNode> getIndexes() {

    // An index survives unless a removeIndex of the same name exists and the index's owner is
    // assignable from the removeIndex's owner, meaning the removal sits on the owner itself or on
    // a type that inherits from it or delegates to it. The filter is a lazy Guava view, so the
    // predicate runs each time the result is iterated.
    return Iterables.filter(getIndexesWithoutRemovals(), new Predicate<IndexNode>() {

      // Built once, when getIndexes is called; if two removals share a name, the one collected
      // last replaces the earlier one in the map.
      Map<String, RemoveIndexNode> _removeIndexesByName = getRemoveIndexesByName();

      @Override
      public boolean apply(IndexNode index) {
        RemoveIndexNode removeIndex = _removeIndexesByName.get(index.getName());

        return removeIndex == null || !index.getOwner().isAssignableFrom(removeIndex.getOwner());
      }
    });
  }

  /**
   * Indexes gathered across the hierarchy before any removeIndex is applied; both getIndexes and
   * validateRemoveIndexes use it.
   */
  private Iterable<IndexNode> getIndexesWithoutRemovals() {
    return getMembers(new Function<EntityNodeBase, Iterable<? extends IndexNode>>() {
      @Override
      public Iterable<? extends IndexNode> apply(EntityNodeBase entity) {
        return entity.getDeclaredIndexes();
      }
    });
  }

  public FieldNodeBase getField(String name) {
    // Case-insensitive, first match wins, so this entity's own field shadows a same-named one on a
    // delegate or supertype; returns null when nothing matches, and a null name throws.
    for (FieldNodeBase field : getFields()) {
      if (name.equalsIgnoreCase(field.getName())) {
        return field;
      }
    }
    return null;
  }

  public AssociativeArrayFieldNode getAssociativeArrayField(String name) {
    // Same case-insensitive, first-match lookup as getField, over generated associative array
    // fields.
    for (AssociativeArrayFieldNode field : getAssociativeArrayFields()) {
      if (name.equalsIgnoreCase(field.getName())) {
        return field;
      }
    }
    return null;
  }

  public Collection<? extends DelegateNode> getDeclaredDelegates() {
    return getDeclaredDelegates(MetadataLoader.getInstance());
  }

  public abstract String getTableName();

  public Collection<? extends IndexNode> getDeclaredIndexes() {
    return getChildList(IndexNode.class);
  }

  public boolean isRetireable() {
    return getEntityType().isRetireable();
  }

  public Collection<? extends ValidateTypekeyInSetNode> getValidateTypekeyInSets() {
    return getChildList(ValidateTypekeyInSetNode.class);
  }

  public Collection<? extends ValidateTypekeyNotInSetNode> getValidateTypekeyNotInSets() {
    return getChildList(ValidateTypekeyNotInSetNode.class);
  }

  public Collection<? extends DBCheckBuilderNode> getDBCheckBuilders() {
    return getChildList(DBCheckBuilderNode.class);
  }

  public Collection<? extends JoinTableConsistencyCheckNode> getJoinTableConsistencyChecks() {
    return getChildList(JoinTableConsistencyCheckNode.class);
  }

  public Collection<? extends CustomConsistencyCheckNode> getCustomConsistencyChecks() {
    return getChildList(CustomConsistencyCheckNode.class);
  }

  public Collection<? extends DateTimeOrderingNode> getDateTimeOrderings() {
    return getChildList(DateTimeOrderingNode.class);
  }

  public Collection<? extends CheckConstraintNode> getCheckConstraints() {
    return getChildList(CheckConstraintNode.class);
  }

  public Collection<? extends TableAugmenterNode> getTableAugmenters() {
    return getChildList(TableAugmenterNode.class);
  }

  public Collection<? extends AspectNode> getAspects() {
    return getChildList(AspectNode.class);
  }

  public List<? extends ImplementsEntityNode> getImplementsEntities() {
    return getChildList(ImplementsEntityNode.class);
  }

  public List<? extends ImplementsInterfaceNode> getImplementsInterfaces() {
    return getChildList(ImplementsInterfaceNode.class);
  }

  public List<? extends DependentFieldsNode> getDependentFields() {
    return getChildList(DependentFieldsNode.class);
  }

  public List<? extends InternalFieldNode> getInternalOnlyFields() {
    // Internal-only fields live under a single wrapper element; without that element the result is
    // an empty list.
    InternalOnlyFieldsNode intOnlyFields = getChildElement(InternalOnlyFieldsNode.class);
    if (intOnlyFields != null) {
      return intOnlyFields.getInternalfields();
    } else {
      return Collections.emptyList();
    }
  }

  @Override
  public MetadataGenerator getGeneratorForStage(Stage stage) {
    // Only the FIELD stage contributes generated metadata; every other stage gets null.
    switch (stage) {
      case FIELD:
        return new DelegateChildrenGenerator();
    }
    return null;
  }

  /**
   * @return The name of this entity's supertype, or null if none is specified.
   */
  public abstract String getSuperEntityName();

  public abstract boolean isAbstract();

  public abstract boolean isFinal();

  /**
   * Holds this entity, every type in its supertype chain and every type reachable through its
   * transitive delegates, including each delegate's own hierarchy; the supertype's set is reused
   * through its own lazy field.
   */
  private LazyVar<Set<EntityNodeBase>> _allTypesInHierarchy = new LazyVar<Set<EntityNodeBase>>() {
    @Override
    protected Set<EntityNodeBase> init() {
      Set<EntityNodeBase> nodes = new HashSet<EntityNodeBase>();
      nodes.add(EntityNodeBase.this);
      if (getSuperEntity() != null) {
        nodes.addAll(getSuperEntity()._allTypesInHierarchy.get());
      }
      for (DelegateNode entityDelegate : getDelegates()) {
        nodes.addAll(entityDelegate.getAllTypesInHierarchy());
      }
      return nodes;
    }
  };

  public Collection<EntityNodeBase> getAllTypesInHierarchy() {
    return _allTypesInHierarchy.get();
  }

  public boolean isAssignableFrom(EntityNodeBase entity) {
    // True when entity is this type, a subtype of it, or reaches it through a delegate; for C
    // extends B extends A, A.isAssignableFrom(C) is true and C.isAssignableFrom(A) is false.
    return entity.getAllTypesInHierarchy().contains(this);
  }

  public boolean isSubtypeRoot() {
    // A non-final entity with no declared supertype starts its own subtype tree.
    return !isFinal() && getSuperEntityName() == null;
  }

  public abstract boolean isPersistent();

  public abstract boolean isExportable();

  public abstract boolean isTemporary();

  public abstract boolean isLoadable();

  public abstract boolean isOverwrittenInStagingTable();

  public boolean isCacheable() {
    return true;
  }

  public boolean isValidateOnCommit() {
    return true;
  }

  public boolean isIgnoreForEvents() {
    return false;
  }

  @Override
  public boolean isCustomerExtension() {
    return _extension;
  }

  @Override
  public void setCustomerExtension(boolean extension) {
    _extension = extension;
  }

  /**
   * Set once a customer extension has been merged into this entity.
   */
  public void setHasExtension(boolean hasExtension) {
    _hasExtension = hasExtension;
  }

  /**
   * Set once an internal (application) extension has been merged into this entity.
   */
  public void setHasAppExtension(boolean hasAppExtension) {
    _hasAppExtension = hasAppExtension;
  }

  /**
   * Returns null when no supertype name is declared; otherwise the name is resolved through the
   * given loader.
   */
  private EntityNodeBase getSuperEntity(EntityLoader entityLoader) {
    String supertypeEntity = getSuperEntityName();
    return supertypeEntity == null ? null : entityLoader.getEntity(supertypeEntity);
  }

  protected Set<? extends DelegateNode> getAllDelegates(EntityLoader entityLoader) {
    // Breadth-first walk over declared delegates and their declared delegates. The LinkedHashSet
    // keeps first-seen order, and its add result stops a delegate from being expanded twice, so
    // delegate cycles end. Delegates that come only from the supertype are left out, because
    // getDeclaredDelegates excludes them.
    LinkedHashSet<DelegateNode> delegates = new LinkedHashSet<DelegateNode>();

    LinkedList<DelegateNode> queue = new LinkedList<DelegateNode>(getDeclaredDelegates(entityLoader));
    while (!queue.isEmpty()) {
      DelegateNode delegate = queue.remove();
      if (delegates.add(delegate)) {
        queue.addAll(delegate.getDeclaredDelegates(entityLoader));
      }
    }

    return delegates;
  }

  protected List<? extends EntityNodeBase> getImmediateDescendants(EntityLoader entityLoader) {
    ArrayList<EntityNodeBase> subtypes = new ArrayList<EntityNodeBase>();
    // Scans every loaded entity and keeps those whose supertype chain reaches this entity in
    // exactly one step.
    for (String entityName : entityLoader.getEntityNames()) {
      EntityNodeBase entity = entityLoader.getEntity(entityName);
      int depth = getDescendantDepth(entityLoader, entity);
      if (depth == 1) {
        subtypes.add(entity);
      }
    }
    return subtypes;
  }

  protected List<? extends EntityNodeBase> getDescendants(EntityLoader entityLoader) {
    // Buckets each entity by its distance from this one, growing the bucket list as needed, then
    // concatenates the buckets. Example: with this entity A, B extends A and C extends B, the
    // buckets are [A], [B], [C] and the result is [A, B, C]; entities outside A's tree get depth
    // -1 and are dropped. Within a bucket, order follows the loader's entity names.
    ArrayList<ArrayList<EntityNodeBase>> entitiesByDepth = Lists.newArrayList();
    for (String entityName : entityLoader.getEntityNames()) {
      EntityNodeBase entity = entityLoader.getEntity(entityName);
      int depth = getDescendantDepth(entityLoader, entity);
      if (depth != -1) {
        while (depth >= entitiesByDepth.size()) {
          entitiesByDepth.add(new ArrayList<EntityNodeBase>());
        }
        entitiesByDepth.get(depth).add(entity);
      }
    }
    return Lists.newArrayList(Iterables.concat(entitiesByDepth));
  }

  protected boolean isDescendant(EntityLoader entityLoader, EntityNodeBase entity) {
    return getDescendantDepth(entityLoader, entity) != -1;
  }


  /**
   * Transitive delegate set from the MetadataLoader singleton, computed on first use and kept.
   */
  private LazyVar<Collection<DelegateNode>> _cachedDelegates = new LazyVar<Collection<DelegateNode>>() {
    @Override
    protected Collection<DelegateNode> init() {
      return getDelegates(MetadataLoader.getInstance());
    }
  };

  public Collection<? extends DelegateNode> getDelegates() {
    return _cachedDelegates.get();
  }

  /**
   * Gets the delegate entities for this entity. Since delegates can delegate to other delegates, this delegate list is
   * transitive.
   *
   * @param entityLoader The entity loader used to resolve entity names to EntityNode definitions.
   * @return a list of delegate EntityNode objects; the collection is expected to be read-only
   */
  protected Collection<DelegateNode> getDelegates(EntityLoader entityLoader) {
    // Starts from the supertype's full delegate set, which is a fresh LinkedHashSet created at the
    // root of the chain and filled in as the recursion returns. Only entities that are
    // DelegateNode instances count, and each newly added delegate contributes its own delegates
    // transitively; a delegate already present is not expanded again.
    EntityNodeBase base = getSuperEntity(entityLoader);
    Collection<DelegateNode> delegates = base == null ? new LinkedHashSet<DelegateNode>() : base.getDelegates(entityLoader);

    for (ImplementsEntityNode implementsEntity : getImplementsEntities()) {
      EntityNodeBase delegate = entityLoader.getEntity(implementsEntity.getName());
      if (delegate instanceof DelegateNode && delegates.add((DelegateNode) delegate)) {
        for (DelegateNode subNode : delegate.getDelegates(entityLoader)) {
          delegates.add(subNode);
        }
      }
    }

    return delegates;
  }

  /**
   * Gets the delegate entities for this entity that are declared for this entity, that are not inherited from the
   * supertype. Any delegate that is inherited, or an ancestor of an inherited delegate, will not be returned.
   *
   * @param entityLoader The entity loader used to resolve entity names to EntityNode definitions.
   * @return a collection of EntityNode objects; the collection is expected to be read-only
   */
  protected Collection<? extends DelegateNode> getDeclaredDelegates(EntityLoader entityLoader) {
    EntityNodeBase base = getSuperEntity(entityLoader);
    // Names of every delegate the supertype chain already provides, transitively; matching below
    // is by name.
    Set<String> baseDelegateNames = new HashSet<String>();
    if (base != null) {
      for (DelegateNode node : base.getDelegates(entityLoader)) {
        baseDelegateNames.add(node.getName());
      }
    }

    ArrayList<DelegateNode> delegates = new ArrayList<DelegateNode>();
    // Example: if the supertype implements D and this entity implements D and E, only E is
    // returned.
    for (ImplementsEntityNode implementsEntity : getImplementsEntities()) {
      EntityNodeBase delegate = entityLoader.getEntity(implementsEntity.getName());
      // If the delegate isn't otherwise guaranteed as a result of our entire supertyping
      // hierarchy, we should include it.
      if (delegate instanceof DelegateNode && !baseDelegateNames.contains(((DelegateNode) delegate).getName())) {
        delegates.add((DelegateNode) delegate);
      }
    }

    return delegates;
  }

  private EventsNode getEvents() {
    return getChildElement(EventsNode.class);
  }

  private int getDescendantDepth(EntityLoader entityLoader, EntityNodeBase entity) {
    return getDescendantDepth(entityLoader, entity, 0, new HashSet<EntityNodeBase>());
  }

  private int getDescendantDepth(EntityLoader entityLoader, EntityNodeBase entity, int depth, Set<EntityNodeBase> visitedEntities) {
    // Adding before the null check lets the visited set catch a supertype chain that loops back on
    // itself, which would otherwise recurse without end.
    if (!visitedEntities.add(entity)) {
      throw new IllegalStateException("Circular entity hierarchy detected: " + entity.getEntityName() + " appears in its supertype hierarchy");
    }
    // Walks up from entity toward the root: reaching the end of the chain gives -1, and meeting
    // this entity gives the number of steps taken. For C extends B extends A, asking A about C
    // gives 2, about A gives 0, and about an unrelated entity gives -1.
    if (entity == null) {
      return -1;
    } else if (equals(entity)) {
      return depth;
    } else {
      return getDescendantDepth(entityLoader, entity.getSuperEntity(entityLoader), depth + 1, visitedEntities);
    }
  }

  /**
   * Gets members (as determined by the given function) of this object
   *
   * @param getDeclaredFunction function that retrieves only objects declared in a particular entity
   */
  private <T extends PLXMLNode> Iterable<T> getMembers(Function<? super EntityNodeBase, ? extends Iterable<? extends T>> getDeclaredFunction) {
    // A new list is built on every call.
    ArrayList<T> members = new ArrayList<T>();
    collectMembers(getDeclaredFunction, new HashSet<EntityNodeBase>(), members);
    return members;
  }

  /**
   * Recursive helper to aggregate metadata for {@link #getMembers}.
   *
   * @param getDeclaredFunction  function that retrieves only objects declared in a particular entity
   * @param traversedDelegates set object used to prevent duplicates in inheritance and aggregation
   * @param members            collection to aggregate members
   */
  private <T extends PLXMLNode> void collectMembers(Function<? super EntityNodeBase, ? extends Iterable<? extends T>> getDeclaredFunction,
  Set<EntityNodeBase> traversedDelegates, Collection<T> members) {
    // Visit order: this entity's own members, then each delegate together with its delegates and
    // supertypes, then the supertype. The shared set keeps a delegate from being visited twice;
    // since getDelegates already includes the supertype's delegates, those are visited at this
    // level and skipped when the supertype is reached.
    Iterables.addAll(members, getDeclaredFunction.apply(this));
    for (EntityNodeBase delegate : getDelegates()) {
      if (traversedDelegates.add(delegate)) {
        delegate.collectMembers(getDeclaredFunction, traversedDelegates, members);
      }
    }

    EntityNodeBase superEntity = getSuperEntity();
    if (superEntity != null) {
      superEntity.collectMembers(getDeclaredFunction, traversedDelegates, members);
    }
  }

  @Override
  public void addError(ValidationErrorSeverity severity, int errorCode, String errorMessage, PLXMLNode location, ErrorNodeFactory errorNodeFactory) {
    // Both lists are created on the first error.
    if (_validationErrors == null) {
      _validationErrors = new ArrayList<String>();
    }
    _validationErrors.add(errorMessage);
    if (_validationErrorInfos == null) {
      _validationErrorInfos = new ArrayList<ValidationErrorInfo>();
    }
    _validationErrorInfos.add(new ValidationErrorInfo(severity, errorCode, errorMessage, location, errorNodeFactory));
  }

  @Override
  public List<String> getValidationErrors() {
    // The flag is set before validateEntity runs, so a call made during or after validation
    // returns the current list without validating again. The internal list is returned, not a
    // copy, so later errors appear in it.
    if (!_validated) {
      _validated = true;
      MetadataValidatorRegistry.getInstance().validateEntity(this);
    }
    return _validationErrors == null ? Collections.<String>emptyList() : _validationErrors;
  }

  /**
   * True only for delegate entities.
   */
  public boolean isDelegate() {
    return false;
  }

  /**
   * The setter scriptability for all columns of this entity; all unless a subclass says otherwise.
   */
  public ScriptabilityType getSetterScriptability() {
    return ScriptabilityType.all;
  }

  /**
   * The name of the subtype typelist table, or null when this entity declares none.
   */
  public String getTypelistTableName() {
    return null;
  }

  @Override
  public List<ValidationErrorInfo> getValidationErrorInfos() {
    // Shares the _validated flag with getValidationErrors, so whichever getter is called first
    // triggers the single validation run.
    if (!_validated) {
      _validated = true;
      MetadataValidatorRegistry.getInstance().validateEntity(this);
    }
    return _validationErrorInfos == null ? Collections.<ValidationErrorInfo>emptyList() : _validationErrorInfos;
  }

  /**
   * Called after this entity has been merged.
   */
  public void afterMerge() {
    // Only fields declared directly on this entity are notified.
    for (FieldNodeBase field : getDeclaredFields()) {
      field.afterMerge();
    }
  }

  EntityNodeBase getRootEntity(EntityLoader entityLoader) {
    EntityNodeBase root;
    // Recurses through the given loader rather than the singleton that getRootEntity() uses.
    if (getSuperEntityName() != null) {
      root = entityLoader.getEntity(getSuperEntityName()).getRootEntity(entityLoader);
    } else {
      root = this;
    }
    return root;
  }

  private Map<String, RemoveIndexNode> getRemoveIndexesByName() {

    Map<String, RemoveIndexNode> removeIndexesByName = Maps.newHashMap();

    for (RemoveIndexNode removeIndex : getRemoveIndexes()) {
      removeIndexesByName.put(removeIndex.getName(), removeIndex);
    }

    return removeIndexesByName;
  }

  private Iterable<RemoveIndexNode> getRemoveIndexes() {

    return getMembers(new Function<EntityNodeBase, Iterable<? extends RemoveIndexNode>>() {
      @Override
      public Iterable<? extends RemoveIndexNode> apply(EntityNodeBase entity) {
        return entity.getDeclaredRemoveIndexes();
      }
    });
  }

  /**
   * Removals declared directly on this entity; getRemoveIndexes gathers them across delegates and
   * supertypes.
   */
  private Iterable<? extends RemoveIndexNode> getDeclaredRemoveIndexes() {
    return getChildList(RemoveIndexNode.class);
  }

  public void validateRemoveIndexes(ValidatorErrors errors) {

    // Checked against indexes from the whole hierarchy before removals are applied, so a removal
    // may target an inherited index.
    Iterable<IndexNode> indexes = getIndexesWithoutRemovals();

    // Only removals declared on this entity are validated here.
    for (RemoveIndexNode removeIndex : getDeclaredRemoveIndexes()) {

      boolean found = false;

      String name = removeIndex.getName();

      for (IndexNode index : indexes) {
        // Names compare case-sensitively here; every matching index is checked, so one removal can
        // report more than one perf-only error.
        if (name.equals(index.getName())) {

          found = true;

          if (!index.isPerfOnly()) {
            errors.addError("Index \"" + name + "\" cannot be removed, because it is not a perf-only index. Only indexes " +
                "that are non-unique, or those that include the ID column, may be removed.");
          }
        }
      }

      // A removal that matches no index is reported once.
      if (!found) {
        errors.addError("Index \"" + name + "\" cannot be removed, because no such index exists.");
      }
    }
  }

  /**
   * Produces the FIELD-stage metadata: each delegate from getAllDelegates generates dynamic
   * children for this entity, resolved through the loader passed to generate rather than the
   * singleton. Guava's transform and concat are lazy, so generation happens as the result is
   * iterated.
   */
  private class DelegateChildrenGenerator implements MetadataGenerator {
    @Override
    public Iterable<? extends XMLSource> generate(final EntityLoader entityLoader) {
      return Iterables.concat(Iterables.transform(getAllDelegates(entityLoader), new Function<DelegateNode, Iterable<? extends XMLSource>>() {
        public Iterable<? extends XMLSource> apply(DelegateNode delegate) {
          return delegate.generateDynamicChildren(EntityNodeBase.this);
        }
      }));
    }
  }

}
