/*
 * Copies the rows of effective-dated types from a source branch into a target branch as a bulk
 * insert. The instance registers itself with its BulkInsert base through setBulkDBOperations to
 * supply per-type callbacks. getRestriction chooses the source rows to copy. getFieldValues
 * supplies the column overrides: the target branch id, basedOn and change type handling, remapping
 * of links to the root from the source id to the target, and date clipping. shouldApplyToDatabase
 * limits the work to the types found in the branch.
 */
package com.elnovio.pl.system.entity.proxy;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.gdata.util.common.base.Pair;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.effdate.EffDated;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.bundle.BulkDBWriteOperation;
import com.elnovio.pl.system.bundle.BulkInsert;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.ColumnNameExpression;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.SimpleRawExpression;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.util.DateRange;

import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Copies any EffDated object with a certain branch id, to another branch id.
 */
class EffDatedBranchCopy extends BulkInsert implements BulkDBWriteOperation {

  private Key _sourceId;
  private Key _targetId;
  private DateRange _sourceRange;
  private DateRange _targetRange;
  private Date _basedOnDate;
  private BasedOnHandling _basedOnHandling;
  private Supplier<Set<IEntityType>> _typesInBranch;

  public EffDatedBranchCopy(Key sourceId, DateRange sourceRange, Key targetId, DateRange targetRange, Date basedOnDate, BasedOnHandling basedOnHandling, Collection set, Supplier<Set<IEntityType>> effDatedBranchTypesSupplier) {
    // The given collection is copied into a HashSet, which drops duplicates and separates it from
    // the caller's collection.
    super(new HashSet(set));
    _sourceId = sourceId;
    _sourceRange = sourceRange;
    _targetId = targetId;
    _targetRange = targetRange;
    _basedOnDate = basedOnDate;
    _basedOnHandling = basedOnHandling;
    setBulkDBOperations(this);
    // Memoizing means the possibly expensive type lookup runs once, on the first check, and its
    // result is reused for every later type.
    _typesInBranch = Suppliers.memoize(effDatedBranchTypesSupplier);
  }

  public Map getFieldValues(IEntityType type) {
    Map values = new HashMap();
    //Set branch id to be that of the target
    values.put(EffDated.BRANCHID_DYNPROP.get(type), _targetId);
    //Depending on the handling, set based on id to the row's own id or clear it
    if (_basedOnHandling == BasedOnHandling.Reset) {
      // Under Reset, basedOn is set from the row's own ID column through a column expression
      // rather than a literal value.
      values.put(EffDated.BASEDONID_DYNPROP.get(type), new ColumnNameExpression(EffDated.ID_DYNPROP.get(type)));
    } else if (_basedOnHandling == BasedOnHandling.Clear) {
      values.put(EffDated.BASEDONID_DYNPROP.get(type), null);
    }
    // The change type is kept only under Preserve; any other handling clears it.
    if (_basedOnHandling != BasedOnHandling.Preserve) {
      values.put(EffDated.CHANGETYPE_DYNPROP.get(type), null);
    }
    //For any link to the root type, replace the source id with the target id
    Collection<ILinkPropertyInfo> linksToRoot = getLinksToRoot(type, _sourceId.getType());
    for (ILinkPropertyInfo linkToRoot : linksToRoot) {
      String linkName = TableMetadata.getColumnName(linkToRoot);
      SimpleRawExpression expr = new SimpleRawExpression();
      // A single when/then pair with two placeholders, bound in order to the source id and then
      // the target id. A link equal to the source id becomes the target id, and any other value
      // falls through to the column's existing value.
      List<Pair> whenThenPairs = Collections.singletonList(Pair.of("?", "?"));
      expr.setSQLExpression(DatabaseDependencies.getDatabase().getDBSupport().buildCaseExpression(linkName, whenThenPairs, linkName));
      // Binding with the column's own data type keeps the parameters consistent with how the link
      // column is stored.
      IDataType linkType = TableMetadata.getColumnMetadata(linkToRoot).getDataType();
      expr.addParameter(linkType, _sourceId);
      expr.addParameter(linkType, _targetId);
      values.put(linkToRoot, expr);
    }

    //If there is a baseOnDate, then there could be
    //rows that match on branch but do not intersect the date range.  To avoid bringing
    //those rows into the target branch, their dates must be "clipped" to the based on date.
    //The clipping logic found in ScalableUtil.getScalableFieldValues will handle that logic
    //so long as eff dates are nulled first
    if (_basedOnDate != null) {
      // The dates are nulled before the scalable values are merged in; putAll then overwrites
      // these keys with any clipped dates it supplies.
      values.put(EffDated.EFFECTIVEDATE_DYNPROP.get(type), null);
      values.put(EffDated.EXPIRATIONDATE_DYNPROP.get(type), null);
      values.putAll(ScalableUtil.getScalableFieldValues(type, _targetRange, _sourceRange, true, true));
    }

    return values;
  }

  /**
   * Collects the links that point at the root type, on the given type and recursively on all its
   * subtypes. The set removes links that are reported at more than one level.
   */
  private static Collection<ILinkPropertyInfo> getLinksToRoot(IEntityType type, IEntityType root) {
    Set<ILinkPropertyInfo> linksToRoot = new HashSet<ILinkPropertyInfo>();
    Iterator<IEntityPropInfoInternal> i = ((IEntityTypeInternal) type).getDMFileProperties();
    while (i.hasNext()) {
      IEntityPropertyInfo prop = i.next();
      if (prop.isLink() && prop.asLink().getFeatureType().equals(root) && prop != EffDated.BRANCHID_DYNPROP.get(type)) { //The branch id link is handled separately
        linksToRoot.add(prop.asLink());
      }
    }
    for (IEntityType subtype : type.getAllSubtypes()) {
      linksToRoot.addAll(getLinksToRoot(subtype, root));
    }
    return linksToRoot;
  }

  /**
   * Selects rows on the source branch and leaves out zero-width ones: a row is kept if its
   * expiration is null, if its expiration differs from its effective date, or, when the effective
   * date is null, if its expiration differs from the source range start.
   */
  public Query getRestriction(IEntityType type) {

    QueryImpl query = new QueryImpl(type);

    Restriction r = query.getPrimaryTableObject().getRestriction();
    r.compareEquals(EffDated.BRANCHID_DYNPROP.get(type), _sourceId, true);

    Restriction notZeroWidth = r.createAndRestriction();
    notZeroWidth.createOrRestriction().compareEquals(EffDated.EXPIRATIONDATE_DYNPROP.get(type), null, false);
    Restriction r2 = notZeroWidth.createOrRestriction();
    r2.compareEquals(EffDated.EFFECTIVEDATE_DYNPROP.get(type), null, false);
    r2.compare(EffDated.EXPIRATIONDATE_DYNPROP.get(type), Relop.NE_RELOP, _sourceRange.getStart(), true);
    Restriction r3 = notZeroWidth.createOrRestriction();
    r3.compareColumns(EffDated.EXPIRATIONDATE_DYNPROP.get(type), Relop.NE_RELOP, EffDated.EFFECTIVEDATE_DYNPROP.get(type), query.getPrimaryTableObject());

    if (_basedOnDate != null) {
      // When basedOnDate equals the source end, only open-ended rows are copied. Otherwise a row
      // must be in effect at basedOnDate. With basedOnDate Jun 1, a Jan 1–Jul 1 row is kept, while
      // Mar 1–Jun 1 and Jul 1–open rows are excluded.
      if (_basedOnDate.equals(_sourceRange.getEnd())) {
        r.compareEquals(EffDated.EXPIRATIONDATE_DYNPROP.get(type), null, true);
      } else {
        Restriction eff = r.createAndRestriction();
        eff.createOrRestriction().compare(EffDated.EFFECTIVEDATE_DYNPROP.get(type), Relop.LE_RELOP, _basedOnDate, true);
        eff.createOrRestriction().compareEquals(EffDated.EFFECTIVEDATE_DYNPROP.get(type), null, true);

        Restriction exp = r.createAndRestriction();
        exp.createOrRestriction().compare(EffDated.EXPIRATIONDATE_DYNPROP.get(type), Relop.GT_RELOP, _basedOnDate, true);
        exp.createOrRestriction().compareEquals(EffDated.EXPIRATIONDATE_DYNPROP.get(type), null, true);
      }
    }
    return query;
  }

  /**
   * Every type is accepted here; filtering by type is left to shouldApplyToDatabase.
   */
  public boolean apply(IEntityType type) {
    return true;
  }


  protected boolean shouldApplyToDatabase(IEntityType type) {
    return _typesInBranch.get().contains(type);
  }
}
