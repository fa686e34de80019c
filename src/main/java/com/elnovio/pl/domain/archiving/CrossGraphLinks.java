/*
 * Builds, once and lazily, a shared table that maps each cross-graph link to the public ID field
 * that stands in for it. The first getInstance call scans every eligible domain graph entity type.
 * It keeps the links whose archiving owner is none and that carry the cross-domain tag, and
 * validates each one. A rejected or untagged link adds a message to the errors list; nothing is
 * thrown. The query methods then read the map, and clear drops the instance so that the next
 * getInstance scans again.
 */
package com.elnovio.pl.domain.archiving;

import com.google.common.base.Strings;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IQueryablePropertyInfoDataInternal;
import com.elnovio.commons.metadata.schema.dm2.ArchivingOwner;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.locale.DisplayKey;
import gw.api.util.TypeUtil;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IForeignKeyPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.util.concurrent.LockingLazyVar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Information about batch process domain data referencing reference domain data or vice versa via links that have the
 * {@value #TAG_CROSS_DOMAIN_PUBLIC_ID} tag.
 */
public class CrossGraphLinks
{
  /** Singleton instance initializer, which happens lazily */
  private static final LockingLazyVar<CrossGraphLinks> _instance =
    new LockingLazyVar<CrossGraphLinks>()
    {
      @Override
      protected CrossGraphLinks init()
      {
        // ALL_ELIGIBLE keeps the optional graph entities such as WorkItem and Message, so their
        // links are scanned as well.
        CrossGraphLinks instance = new CrossGraphLinks();
        // Collection runs inside init, so the map and errors list are filled before LockingLazyVar
        // hands the instance to any caller.
        instance.collectCrossGraphLinks(new DomainGraphEntitySet(DomainGraphEntitySet.Option.ALL_ELIGIBLE).getEntityTypes());
        return instance;
      }
    };

  public static final String TAG_CROSS_DOMAIN_PUBLIC_ID = "CrossDomainPublicID";


  /** Map of cross-graph links to their publicID field property info. */
  private Map<ILinkPropertyInfo, IEntityPropertyInfo> _crossGraphLinkMap = new HashMap<>();
  /**
   * Messages pile up here during collection and are never removed from this instance; only a new
   * instance built after clear starts with an empty list.
   */
  private List<String> _errors = new ArrayList<>();

  /** Private constructor to facilitate singleton */
  private CrossGraphLinks() {
  }

  public static CrossGraphLinks getInstance()
  {
    return _instance.get();
  }

  /**
   * Clear all instance related information.
   */
  public void clear()
  {
    // This resets the shared lazy holder rather than this object's fields. A caller still holding
    // the old instance keeps its old map and errors, while the next getInstance builds and scans a
    // new one.
    _instance.clear();
  }

  public List<String> getErrors()
  {
    // Returns the live list, not a copy. An empty list means no scanned link produced a validation
    // error.
    return _errors;
  }

  private void addError(String error)
  {
    _errors.add(error);
  }

  private void addCrossGraphLink(ILinkPropertyInfo linkPropertyInfo, IEntityPropertyInfo publicIDPropertyInfo)
  {
    _crossGraphLinkMap.put(linkPropertyInfo, publicIDPropertyInfo);
  }

  /**
   * This method can be called to cheaply check if the configured data model has any cross-graph links: links
   * between a reference graph entity type and a non-reference graph entity type.
   * @return  'true' if it has any cross-domain links
   */
  public boolean hasCrossGraphLinks() {
    // Cheap because the map is filled once when the instance is built. The map is also empty when
    // every tagged link failed validation.
    return !_crossGraphLinkMap.isEmpty();
  }

  public boolean isCrossGraphLink(ILinkPropertyInfo link) {
    return _crossGraphLinkMap.containsKey(link);
  }

  /**
   * Returns a map containing all cross-graph links: from the link property info to the publicid
   *
   * @return an unmodifiable map of the cross-graph links
   */
  public Map<ILinkPropertyInfo, IEntityPropertyInfo> getCrossGraphLinkMap() {
    return Collections.unmodifiableMap(_crossGraphLinkMap);
  }

  /**
   * Iterates over all entities and collect all links with a tag {@value #TAG_CROSS_DOMAIN_PUBLIC_ID} and
   * collect the field of the given link. Validation is done.
   *
   * @param entityTypes the entity types whose links are examined
   */
  private void collectCrossGraphLinks(Collection<IEntityType> entityTypes)
  {
    PLLoggerCategory.ARCHIVING_GRAPH.debug("***** Cross Graph Info collection *****");

    for (IEntityType entityType : entityTypes)
    {
      // This set is reset for each entity type, so the rule that a public ID field serves only one
      // link holds within one owner type. Two different types may each use a field with the same
      // name.
      Set<String> usedPublicIDFields = new HashSet<String>();
      for(IQueryablePropertyInfo propertyInfo :entityType.getTypeInfo_Entity().getProperties()) {
        // Only real links backed by a database column are considered; every other queryable
        // property is skipped.
        if (propertyInfo instanceof ILinkPropertyInfo && InternalMethods.asILinkPropInfoInternal((ILinkPropertyInfo) propertyInfo).isLink() &&
                InternalMethods.asILinkPropInfoInternal((ILinkPropertyInfo) propertyInfo).isColumnInDb()) {

          IForeignKeyPropertyInfo linkPropertyInfo = InternalMethods.asILinkPropInfoInternal((ILinkPropertyInfo) propertyInfo).asForeignKey();
          // Links whose owner type is not exactly this type are skipped here. A link is therefore
          // handled while visiting its owner type and not again for other types that list it.
          if (linkPropertyInfo.getOwnersType().equals(entityType)) {
            Map<String, String> tags = InternalMethods.asIEntityPropInfoInternal(linkPropertyInfo).getDatamodelTags();
            // An archiving owner of none is what the scan treats as a cross-graph link; the tag
            // alone does not make one.
            boolean isCrossGraphLink = InternalMethods.asIForeignKeyPropInfoInternal(linkPropertyInfo).getArchivingOwner() == ArchivingOwner.none;

            // There are three outcomes. A tagged link with owner none is validated. An untagged
            // link with owner none records an error. A tagged link with another owner records an
            // error under the same message key.
            if (isCrossGraphLink && tags.containsKey(TAG_CROSS_DOMAIN_PUBLIC_ID)) {
              if (isValidCrossGraphTag(entityType, usedPublicIDFields, linkPropertyInfo, tags)) {
                // it's valid, so let's collect it
                String publicIDFieldName = tags.get(TAG_CROSS_DOMAIN_PUBLIC_ID);
                // The lookup cannot return null and the cast holds here, because validation has
                // already rejected a missing field and any field that is not an
                // IEntityPropertyInfo.
                IPropertyInfo publicIDPropertyInfo = entityType.getTypeInfo().getProperty(publicIDFieldName);
                addCrossGraphLink(linkPropertyInfo, (IEntityPropertyInfo) publicIDPropertyInfo);

                PLLoggerCategory.ARCHIVING_GRAPH.debug("Found cross graph tag on " + entityType.getName() + "." + linkPropertyInfo.getName()
                        + " with publicid field as " + publicIDFieldName);
              }
            }
            else if (isCrossGraphLink) {
              addError(DisplayKey.get("Java.CrossGraph.Validation.InvalidCrossDomainLinkMissingPublicIDTag",
                      linkPropertyInfo.getName(), entityType.getName()));
            }
            else if (tags.containsKey(TAG_CROSS_DOMAIN_PUBLIC_ID)) {
              addError(DisplayKey.get("Java.CrossGraph.Validation.InvalidCrossDomainLinkMissingPublicIDTag",
                      linkPropertyInfo.getName(), entityType.getName()));
            }
          }
        }
      }
    }
    PLLoggerCategory.ARCHIVING_GRAPH.debug("***** Cross Graph Info: Done collecting *****");
  }

  /** Validates the link, its tag and the publicID field, returns if the link-tag-field is valid for cross-graph links */
  private boolean isValidCrossGraphTag(IEntityType ownerEntityType, Set<String> usedPublicIDFields,
    ILinkPropertyInfo linkPropertyInfo, Map<String, String> tags)
  {
    // The checks run in a fixed order, and the first failure records exactly one message and
    // returns false. A link with several problems therefore reports only the earliest one.
    if (InternalMethods.asILinkPropInfoInternal(linkPropertyInfo).isEffDated()) {
      addError(DisplayKey.get("Java.CrossGraph.Validation.InvalidCrossDomainLinkEffdated",
              TAG_CROSS_DOMAIN_PUBLIC_ID, linkPropertyInfo.getName(), ownerEntityType.getName()));
      return false;
    }
    if (!InternalMethods.asILinkPropInfoInternal(linkPropertyInfo).allowNullValue()) {
      addError(DisplayKey.get("Java.CrossGraph.Validation.InvalidCrossDomainLinkFieldNullOK",
              TAG_CROSS_DOMAIN_PUBLIC_ID, linkPropertyInfo.getName(), ownerEntityType.getName()));
      return false;
    }
    String publicIDFieldName = tags.get(TAG_CROSS_DOMAIN_PUBLIC_ID);
    // An absent or empty tag value fails here, before any property lookup is tried.
    if (Strings.isNullOrEmpty(publicIDFieldName)) {
      addError(DisplayKey.get("Java.CrossGraph.Validation.InvalidCrossDomainPublicIDValue",
              TAG_CROSS_DOMAIN_PUBLIC_ID, linkPropertyInfo.getName(), ownerEntityType.getName(), publicIDFieldName));
      return false;
    }
    IPropertyInfo publicIDPropertyInfo = ownerEntityType.getTypeInfo().getProperty(publicIDFieldName);
    if (publicIDPropertyInfo == null) {
      addError(DisplayKey.get("Java.CrossGraph.Validation.InvalidCrossDomainPublicIDField",
              TAG_CROSS_DOMAIN_PUBLIC_ID, linkPropertyInfo.getName(), ownerEntityType.getName(), publicIDFieldName));
      return false;
    }
    else if (!(publicIDPropertyInfo instanceof IEntityPropertyInfo)
            || !(InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) publicIDPropertyInfo).isColumn()
                      && InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) publicIDPropertyInfo).isColumnInDb())) {
      // The public ID field must be an entity property that is a real database column.
      addError(DisplayKey.get("Java.CrossGraph.Validation.InvalidCrossDomainPublicIDFieldType",
              TAG_CROSS_DOMAIN_PUBLIC_ID, linkPropertyInfo.getName(), ownerEntityType.getName(), publicIDFieldName));
      return false;
    }
    else {
      IEntityPropInfoInternal entityPropInfoInternal = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) publicIDPropertyInfo);
      // The remaining checks run only when the owner and target types are unrelated by
      // assignability. A link within one hierarchy, such as a Foo link to Foo, satisfies
      // assignability and goes to the final else, where it is rejected.
      if (!TypeUtil.isNominallyOrStructurallyAssignable(linkPropertyInfo.getOwnersType(), (IEntityType)linkPropertyInfo.getFeatureType()) &&
              !TypeUtil.isNominallyOrStructurallyAssignable((IEntityType)linkPropertyInfo.getFeatureType(), linkPropertyInfo.getOwnersType())) {
        // The public ID field must be declared on the same entity type that owns the link.
        if (!linkPropertyInfo.getOwnersType_Entity().equals(((IQueryablePropertyInfoDataInternal) entityPropInfoInternal).getOwnersType_Entity())) {
          addError(DisplayKey.get("Java.CrossGraph.Validation.InvalidCrossDomainPublicIDFieldOwnerTypeNotMatch",
                  TAG_CROSS_DOMAIN_PUBLIC_ID, linkPropertyInfo.getName(), ownerEntityType.getName(), publicIDFieldName));
          return false;
        }
        else if (!entityPropInfoInternal.allowNullValue()) {
          addError(DisplayKey.get("Java.CrossGraph.Validation.InvalidCrossDomainPublicIDColumnNullOK",
                  TAG_CROSS_DOMAIN_PUBLIC_ID, linkPropertyInfo.getName(), ownerEntityType.getName(), publicIDFieldName));
          return false;
        }
        else if (!entityPropInfoInternal.getDataType().getName().equals(PLDataTypes.publicid().getName())) {
          addError(DisplayKey.get("Java.CrossGraph.Validation.InvalidCrossDomainPublicIDColumnType",
                  TAG_CROSS_DOMAIN_PUBLIC_ID, linkPropertyInfo.getName(), ownerEntityType.getName(), publicIDFieldName));
          return false;
        }
        else if (!usedPublicIDFields.add(publicIDFieldName)) {
          addError(DisplayKey.get("Java.CrossGraph.Validation.InvalidCrossDomainPublicIDColumnUse",
                  TAG_CROSS_DOMAIN_PUBLIC_ID, linkPropertyInfo.getName(), ownerEntityType.getName(), publicIDFieldName));
          return false;
        }
      }
      else {
        addError(DisplayKey.get("Java.CrossGraph.Validation.InvalidCrossDomainLinkFieldOwnerFeatureTypeSame",
                TAG_CROSS_DOMAIN_PUBLIC_ID, linkPropertyInfo.getName(), ownerEntityType.getName()));
        return false;
      }
    }
    return true;
  }
}
