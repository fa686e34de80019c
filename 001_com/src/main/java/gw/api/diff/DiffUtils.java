/*
 * Compares two entity beans field by field and collects the differences as DiffItem objects:
 * DiffProperty for changed columns and links, and DiffAdd or DiffRemove for array elements. The
 * private compareBeans picks a type common to both beans and takes its fields from
 * getFieldsToCompare, which filters through skipField. compareField then sends each field to
 * compareLink, compareArray or a plain equality test; matched links and array elements recurse
 * into compareBeans with a deeper context. skipField reads the three include and exclude sets at
 * comparison time, so configure them before comparing. Bean matching, also used by findDuplicates
 * to group version lists, goes to the supplied matcher wrapped in FixedIDBeanMatcher.
 */
package gw.api.diff;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.Lists;
import com.elnovio.commons.collections.GWIterables;
import com.elnovio.commons.collections.GreedyMaps;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.effdate.EffDated;
import com.elnovio.commons.entity.effdate.EffDatedVersionList;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.entity.proxy.EffDatedBeanProxy;
import com.elnovio.pl.system.entity.proxy.EffDatedVersionListImpl;

import gw.api.domain.VLLoader;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

/**
 * A utility for performing bean compare and diffs
 */
@PublishInGosu
public class DiffUtils implements BeanMatcher
{

  /**
   * A field is skipped when its type, or its array element type, is one of these types or a
   * subtype of one.
   */
  private Set<IEntityType> _excludeTypes = new HashSet<IEntityType>();
  /**
   * Per-field vetoes, consulted only after the fixed skip rules in skipField and overridden by
   * _includedFields.
   */
  private Set<IEntityPropertyInfo> _excludeFields = new HashSet<IEntityPropertyInfo>();
  /**
   * Fields kept even when they are GW-defined, excluded by name or typed with an excluded type;
   * the fixed skip rules in skipField still apply to them.
   */
  private Set<IEntityPropertyInfo> _includedFields = new HashSet<IEntityPropertyInfo>();

  private BeanMatcher _beanMatcher;

  @Scriptable(ScriptabilityModifier.ALL)
  public DiffUtils(BeanMatcher beanMatcher)
  {
    // With the wrapper, eff-dated beans that the supplied matcher rejects still match when their
    // fixed IDs are equal.
    _beanMatcher = new FixedIDBeanMatcher(beanMatcher);
  }

  /**
   * An entity type whose fields are excluded from diffs
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void excludeType(IEntityType type)
  {
    _excludeTypes.add(type);
  }

  /**
   * A field to exclude during diffs
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void excludeField(IPropertyInfo prop)
  {
    IEntityPropertyInfo eProp = (IEntityPropertyInfo) prop;
    _excludeFields.add(eProp);
    // Removing the field from the included set makes the latest include or exclude call for a
    // field win.
    _includedFields.remove(eProp);
  }

  /**
   * A field to include during diffs
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void includeField(IPropertyInfo prop)
  {
    IEntityPropertyInfo eProp = (IEntityPropertyInfo) prop;
    IEntityType owningType = (IEntityType) prop.getOwnersType();

    // When the owning type was excluded, that exclusion is swapped for per-field exclusions of the
    // fields it still compares, so re-enabling this one field does not re-enable its siblings.
    if (_excludeTypes.remove(owningType))
    {
      for (IEntityPropertyInfo field : getFieldsToCompare(owningType))
      {
        _excludeFields.add(field);
      }
    }
    _includedFields.add(eProp);
    _excludeFields.remove(eProp);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public List<DiffItem> compareBeans(KeyableBean b1, KeyableBean b2, int maxDepth)
  {
    // The set is copied into a list, so the order follows HashSet iteration and is not defined.
    return new ArrayList<DiffItem>(compareBeans(b1, b2, new BeanCompareContext(maxDepth, this)));
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public List<DiffItem> compareField(KeyableBean b1, KeyableBean b2, IPropertyInfo prop, int maxDepth)
  {
    return new ArrayList<DiffItem>(compareField(b1, b2, (IEntityPropertyInfo) prop, new BeanCompareContext(maxDepth, this)));
  }

  /**
   * Replaces diffs on links to the given type, where the linked beans match, with the diffs between
   * the contents of the linked beans.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public List<DiffItem> filterNonEffDatedLinkChanges(List<DiffItem> diffs, IEntityType type, int maxDepth)
  {
    Set<DiffItem> filtered = new HashSet<DiffItem>();
    Set<DiffItem> newDiffs = new HashSet<DiffItem>();
    for (DiffItem diff : diffs)
    {
      if (diff.isProperty() && diff.asProperty().getPropertyInfo() instanceof ILinkPropertyInfo)
      {
        ILinkPropertyInfo link = (ILinkPropertyInfo) diff.asProperty().getPropertyInfo();
        // Uses equals, so links typed with a subtype of the given type are left alone.
        if (link.getFeatureType().equals(type))
        {
          // The old bean comes from the based-on version of the diff's eff-dated bean, and the new
          // bean from the current version.
          KeyableBean basedOnFKBean = (KeyableBean) diff.getEffDatedBean().getBasedOnUntyped().getFieldValue(link, true);
          KeyableBean currentFKBean = (KeyableBean) diff.getEffDatedBean().getFieldValue(link, true);
          if (doBeansMatch(currentFKBean, basedOnFKBean))
          {
            // the linked beans match, so diff their contents instead of the link
            Set<DiffItem> changes = compareBeans(basedOnFKBean, currentFKBean,
                    new BeanCompareContext(maxDepth, new PropertyMatcher()
                    {
                      // Array elements are paired with this object's own matcher, while every link
                      // counts as matching, so differing linked beans are diffed by content rather
                      // than reported as link changes.
                      @Override
                      public boolean doArrayElementsMatch(KeyableBean b1, KeyableBean b2)
                      {
                        return DiffUtils.this.doBeansMatch(b1, b2);
                      }

                      @Override
                      public boolean doLinksMatch(KeyableBean b1, KeyableBean b2)
                      {
                        return true;
                      }
                    }));
            newDiffs.addAll(changes);
            filtered.add(diff);
          }
        }
      }
    }
    // Removing before adding keeps any new diff that equals a replaced one; in the other order
    // removeAll would drop it again.
    diffs.removeAll(filtered);
    diffs.addAll(newDiffs);
    // The caller's list is modified in place and returned, so it must support removeAll and
    // addAll.
    return diffs;
  }

  /**
   * Groups the version lists whose first non-zero-width versions match each other.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public List<List<EffDatedVersionList>> findDuplicates(List<EffDatedVersionList> VLs)
  {
    return findDuplicates(VLLoader.allVersions(VLs, false));
  }

  /**
   * Like the above method, but takes an already loaded map of version lists to their versions.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public List<List<EffDatedVersionList>> findDuplicates(Map<EffDatedVersionList, List<EffDated>> cache)
  {
    List<EffDatedVersionList> VLs = Lists.newArrayList(cache.keySet());
    Function<Iterable<EffDated>, List<EffDated>> toList =
            GWIterables.toList();
    Function<List<EffDated>, Iterable<EffDated>> beansHavingRequiredRange =
            GWIterables.filter(EffDatedVersionListImpl.hasRequiredRange(true));
    // Each list's versions are narrowed to those passing hasRequiredRange(true), the versions that
    // matching looks at.
    Map<EffDatedVersionList, List<EffDated>> nonZeroWidthCache =
            GreedyMaps.transformValues(cache, Functions.compose(toList, beansHavingRequiredRange));
    // Marks lists already placed in a group so they do not start a group of their own.
    boolean[] alreadyDup = new boolean[VLs.size()];
    List<List<EffDatedVersionList>> dupLists = new ArrayList<List<EffDatedVersionList>>();
    // Sorting first makes the group order, and which list heads each group, follow the comparator.
    Collections.sort(VLs, new EffDatedVersionListImpl.CachedComparator(cache));
    for (int i = 0; i < VLs.size(); i++)
    {
      if (!alreadyDup[i])
      {
        EffDatedVersionList VL1 = VLs.get(i);
        List<EffDatedVersionList> dups = new ArrayList<EffDatedVersionList>();
        dups.add(VL1);
        // Each candidate is tested only against the group's first list, so the grouping does not
        // rely on matching being transitive.
        for (int j = i + 1; j < VLs.size(); j++)
        {
          EffDatedVersionList VL2 = VLs.get(j);
          List<EffDated> allVersions1 = nonZeroWidthCache.get(VL1);
          List<EffDated> allVersions2 = nonZeroWidthCache.get(VL2);
          // A list with no version left after filtering matches nothing, so it is never grouped.
          if (!allVersions1.isEmpty() && !allVersions2.isEmpty())
          {
            EffDatedBeanProxy version1 = (EffDatedBeanProxy) allVersions1.get(0);
            EffDatedBeanProxy version2 = (EffDatedBeanProxy) allVersions2.get(0);
            if (doBeansMatch(version1, version2))
            {
              dups.add(VL2);
              alreadyDup[j] = true;
            }
          }
        }
        // Lists matching nobody are left out; for example, with A, B and C where only A matches C,
        // the result is [[A, C]].
        if (dups.size() > 1)
        {
          dupLists.add(dups);
        }
      }
    }
    return dupLists;
  }

  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean doBeansMatch(KeyableBean b1, KeyableBean b2)
  {
    return _beanMatcher.doBeansMatch(b1, b2);
  }

  private Set<DiffItem> compareBeans(KeyableBean b1, KeyableBean b2, BeanCompareContext ctx)
  {
    Set<DiffItem> diffs = new HashSet<DiffItem>();
    // The context decides whether to descend; when it declines, the result is an empty set.
    if (ctx.doComparison(b1, b2))
    {
      IEntityType type = b1.getEntityIntrinsicType();
      IEntityType type2 = b2.getEntityIntrinsicType();
      // For example, a subtype bean against a base-type bean is compared on the base type's
      // fields, and two sibling subtypes sharing a root walk up b1's supertypes until one is
      // assignable from b2's type.
      if (type.isAssignableFrom(type2))
      {
        // ok as is
      }
      else if (type2.isAssignableFrom(type))
      {
        // switch to the supertype
        type = type2;
      }
      else if (type.getRootType() == type2.getRootType())
      {
        // find the base type common to both by going upwards
        while (type != null && !type.isAssignableFrom(type2))
        {
          // If no supertype is assignable from type2, the loop ends with null and nothing is
          // compared.
          type = (IEntityTypeInternal) type.getSupertype();
        }
      }
      else
      {
        // Can't compare these entities
        type = null;
      }
      if (type != null)
      {
        Set<IEntityPropertyInfo> fields = getFieldsToCompare(type);
        for (IEntityPropertyInfo field : fields)
        {
          Set<DiffItem> fieldDiffs = compareField(b1, b2, field, ctx);
          diffs.addAll(fieldDiffs);
        }
      }
    }
    return diffs;
  }

  private Set<DiffItem> compareField(KeyableBean b1, KeyableBean b2, IEntityPropertyInfo prop, BeanCompareContext ctx)
  {
    Set<DiffItem> changedFields = new HashSet<DiffItem>();
    if (prop.isLink())
    {
      // may be one to one foreign key or a simple fk
      Set<DiffItem> diffs = compareLink(b1, b2, prop.asLink(), ctx);
      changedFields.addAll(diffs);
    }
    else if (prop.isArray())
    {
      // an array
      Set<DiffItem> diffs = compareArray(b1, b2, prop.asArray(), ctx);
      changedFields.addAll(diffs);
    }
    else
    {
      // Both values are read through the same property accessor; ObjectUtils.equals treats two
      // nulls as equal and null against a value as a change.
      Object oldValue = prop.getAccessor().getValue(b1);
      Object newValue = prop.getAccessor().getValue(b2);
      // a plain column
      if (!ObjectUtils.equals(newValue, oldValue))
      {
        DiffProperty diff = new DiffProperty(b2, b1, prop);
        diff.setPath(ctx.getPath());
        changedFields.add(diff);
      }
    }
    return changedFields;
  }

  private Set<DiffItem> compareArray(KeyableBean b1, KeyableBean b2, IArrayPropertyInfo arrayProp, BeanCompareContext ctx)
  {
    Set<DiffItem> changes = new HashSet<DiffItem>();
    KeyableBean[] oldElems = (KeyableBean[]) arrayProp.getAccessor().getValue(b1);
    KeyableBean[] newElems = (KeyableBean[]) arrayProp.getAccessor().getValue(b2);
    // A mutable copy, so matched old elements can be removed and whatever remains is reported as
    // removed.
    List<KeyableBean> oldElemsList = new ArrayList<KeyableBean>(Arrays.asList(oldElems));
    for (KeyableBean newElem : newElems)
    {
      KeyableBean oldElem = null;
      for (Iterator<KeyableBean> it = oldElemsList.iterator(); it.hasNext(); )
      {
        oldElem = it.next();
        // Pairing is greedy and first-come: each old element pairs with at most one new element,
        // in array order.
        if (ctx.doArrayElementsMatch(oldElem, newElem))
        {
          // found a matching elem in the old list, remove it from consideration
          it.remove();
          break;
        }
        else
        {
          // Clearing the reference matters: otherwise, when no element matches, the last one
          // examined would be treated as a match.
          oldElem = null;
        }
      }
      // For example, old [X, Y] against new [Y2, Z], where Y2 matches Y: Y and Y2 are compared one
      // level deeper, Z becomes a DiffAdd and X a DiffRemove.
      if (oldElem != null)
      {
        Set<DiffItem> diffs = compareBeans(oldElem, newElem, ctx.deeper(new DiffPathElement(newElem, arrayProp)));
        changes.addAll(diffs);
      }
      else
      {
        // Additions and removals carry the array owner's path, not a deeper one.
        DiffAdd diff = new DiffAdd(newElem);
        diff.setPath(ctx.getPath());
        changes.add(diff);
      }
    }
    for (KeyableBean removed : oldElemsList)
    {
      DiffRemove diff = new DiffRemove(removed);
      diff.setPath(ctx.getPath());
      changes.add(diff);
    }
    return changes;
  }

  private Set<DiffItem> compareLink(KeyableBean b1, KeyableBean b2, ILinkPropertyInfo linkProp, BeanCompareContext ctx)
  {
    Set<DiffItem> changedFields = new HashSet<DiffItem>();
    KeyableBean oldBean = (KeyableBean) linkProp.getAccessor().getValue(b1);
    KeyableBean newBean = (KeyableBean) linkProp.getAccessor().getValue(b2);
    // Two null links give no diff; exactly one null gives a link change.
    if (oldBean == null || newBean == null)
    {
      if (oldBean != null || newBean != null)
      {
        DiffProperty diff = new DiffProperty(b2, b1, linkProp);
        diff.setPath(ctx.getPath());
        changedFields.add(diff);
      }
    }
    else if (!oldBean.getId().equals(newBean.getId()))
    {
      // Links to the same id give no diff and are not descended into; different ids are either
      // reported as a link change or compared by content.
      if (!ctx.doLinksMatch(oldBean, newBean))
      {
        DiffProperty diff = new DiffProperty(b2, b1, linkProp);
        diff.setPath(ctx.getPath());
        changedFields.add(diff);
      }
      else
      {
        // linked beans match; compare their contents
        Set<DiffItem> diffs = compareBeans(oldBean, newBean, ctx.deeper(new DiffPathElement(newBean, linkProp)));
        changedFields.addAll(diffs);
      }
    }
    return changedFields;
  }

  private Set<IEntityPropertyInfo> getFieldsToCompare(IEntityType type)
  {
    Set<IEntityPropertyInfo> fields = new HashSet<IEntityPropertyInfo>();
    // individual fields
    for (Iterator<IEntityPropertyInfo> rowProps = ((IEntityTypeInternal) type).getEntityProperties(); rowProps.hasNext();)
    {
      IEntityPropertyInfo prop = rowProps.next();
      if (!skipField(prop))
      {
        fields.add(prop);
      }
    }
    return fields;
  }

  private boolean skipField(IEntityPropertyInfo prop)
  {
    // These rules hold even for fields in _includedFields; an included field only escapes the
    // GW-defined check, since && binds tighter than ||.
    boolean skipField = !prop.isColumnInDMFile()
            || (prop.isLink() && ((IEntityPropInfoInternal) prop).asLink().isOneToOneLink())
            || (prop.isColumn() && prop.asColumn().isDenorm())
            || (prop.isArray() && prop.asArray().isEdgeFKArray())
            || ((IEntityPropInfoInternal) prop).isGWDefinedField() && !_includedFields.contains(prop);
    if (!skipField)
    {
      // Order sets precedence: explicit include, then explicit exclude, then links backing an
      // array, then excluded types.
      if (_includedFields.contains(prop))
      {
        // specifically included
        skipField = false;
      }
      else if (_excludeFields.contains(prop))
      {
        // specifically vetoed
        skipField = true;
      }
      // links that back an array are skipped
      else if (prop.isLink() && prop.asLink().getAssociatedArrays().size() > 0)
      {
        skipField = true;
      }
      else
      {
        // skip fields whose (element) type is excluded
        IType propType = prop.getFeatureType();
        // For array properties, exclusion is tested against the element type.
        if (propType.isArray())
        {
          propType = propType.getComponentType();
        }
        for (IEntityType excludedType : _excludeTypes)
        {
          if (excludedType.isAssignableFrom(propType))
          {
            skipField = true;
            break;
          }
        }
      }
    }
    return skipField;
  }

}
