/*
 * Copies the effective-dated rows of one branch into another as a bulk insert. getRestriction
 * builds the query that picks the source rows. getFieldValues supplies the column values for the
 * copies: the target branch id, root links rewritten from source to target, and based-on id and
 * change type set by BasedOnHandling. When a based-on date is given, only the rows in effect at
 * that date are picked, and their dates and scalable fields are recomputed for the target range.
 * applyBulkWriteToDatabase skips types that have no rows in the branch.
 */
package com.elnovio.pl.system.entity.proxy;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.gdata.util.common.base.Pair;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.bundle.BulkInsert;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.ColumnNameExpression;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.SimpleRawExpression;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.util.DateRange;

import entity.EffDated;

import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Key;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class EffDatedBranchCopy
    extends BulkInsert {
  private Key _sourceId;
  private Key _targetId;
  private DateRange _sourceRange;
  private DateRange _targetRange;
  private Date _basedOnDate;
  private BasedOnHandling _basedOnHandling;
  /**
   * Wrapped by Suppliers.memoize in the constructor, so the branch type lookup runs once, on the
   * first shouldApplyToDatabase call, and later calls reuse that set.
   */
  private Supplier<Set<IEntityType>> _typesInBranch;

  public EffDatedBranchCopy(Key sourceId, DateRange sourceRange, Key targetId, DateRange targetRange, Date basedOnDate, BasedOnHandling basedOnHandling, Collection<? extends IEntityType> types,
                            Supplier<Set<IEntityType>> effDatedBranchTypesSupplier) {
    // Guava's HashSet constructor copies the elements, so later changes to the caller's collection
    // do not reach the bulk insert.
    super(new HashSet<IEntityType> (types));
    _sourceId = sourceId;
    _sourceRange = sourceRange;
    _targetId = targetId;
    _targetRange = targetRange;
    _basedOnDate = basedOnDate;
    _basedOnHandling = basedOnHandling;
    _typesInBranch = Suppliers.memoize( effDatedBranchTypesSupplier );
  }

  protected int applyBulkWriteToDatabase( final IEntityType type ) {
    int result;
    // A type with no rows in the branch is never written and counts as 0 rows.
    if( shouldApplyToDatabase(type) ) {
      result = super.applyBulkWriteToDatabase( type );
    } else {
      result = 0;
    }
    return result;
  }

  protected Map<IEntityPropertyInfo, Object> getFieldValues( IEntityType type ) {
    Map<IEntityPropertyInfo, Object> values = new HashMap<IEntityPropertyInfo, Object> ();
    values.put( EffDated.BRANCHID_DYNPROP.get(type), _targetId );
    // Reset sets each copy's based-on id to the value of its own id column, so each row becomes
    // its own basis. Clear nulls it. Preserve adds no based-on value at all.
    if( _basedOnHandling == BasedOnHandling.Reset ) {
      values.put( EffDated.BASEDONID_DYNPROP.get(type), new ColumnNameExpression( EffDated.ID_DYNPROP.get(type) ) );   // self reset
    } else if( _basedOnHandling == BasedOnHandling.Clear ) {
      values.put( EffDated.BASEDONID_DYNPROP.get(type), null );   //clear
    }
    if( _basedOnHandling != BasedOnHandling.Preserve ) {
      // only important for branches, but doesn't hurt to set change type to null for everything
      values.put( EffDated.CHANGETYPE_DYNPROP.get(type), null );
    }

    // These are links from the type or its subtypes to the source id's root type, with the branch
    // id link left out because it is set above.
    Collection<ILinkPropertyInfo> linksToRoot = getLinksToRoot(type, _sourceId.getType());
    for( ILinkPropertyInfo linkToRoot : linksToRoot ) {
      String linkName = TableMetadata.getColumnName( linkToRoot );

      SimpleRawExpression expr = new SimpleRawExpression();

      // CASE link WHEN sourceId THEN targetId ELSE link END
      List<Pair> whenThenPairs = Collections.singletonList(Pair.of("?", "?"));
      // The CASE rewrites the link only where it equals the source id, so links that point at
      // other roots keep their value.
      expr.setSQLExpression( DatabaseDependencies.getDatabase().getDBSupport().buildCaseExpression(linkName, whenThenPairs, linkName) );

      IDataType linkType = TableMetadata.getColumnMetadata( linkToRoot ).getDataType();
      // The parameters bind the two "?" placeholders in order: the WHEN value first, then the THEN
      // value. Swapping these two lines would reverse the mapping.
      expr.addParameter( linkType, _sourceId );
      expr.addParameter( linkType, _targetId );
      values.put( linkToRoot, expr );
    }

    // With a based-on date, both dates are nulled, and the scalable field values are recomputed
    // from the source range to the target range.
    if( _basedOnDate != null ) {
      values.put( EffDated.EFFECTIVEDATE_DYNPROP.get(type), null );
      values.put( EffDated.EXPIRATIONDATE_DYNPROP.get(type), null );

      Map<IEntityPropertyInfo, Object> scalableValues = ScalableUtil.getScalableFieldValues( type, _targetRange, _sourceRange, true, true );
      values.putAll( scalableValues );
    }

    return values;
  }

  /**
   * Walks the type's own link properties, then recurses into every subtype. The set absorbs a link
   * that is found more than once.
   */
  private static Collection<ILinkPropertyInfo> getLinksToRoot( IEntityType type, IEntityType root ) {
    Set<ILinkPropertyInfo> linksToRoot = new HashSet<ILinkPropertyInfo> ();

    Iterator<IEntityPropInfoInternal> i = InternalMethods.asIEntityTypeInternal(type).getDMFileProperties();
    while( i.hasNext() ) {
      IEntityPropInfoInternal prop = i.next();
      if( prop.isLink() ) {
        if( InternalMethods.asIEntityTypeInternal((IEntityType) prop.asLink().getFeatureType()).equals( root ) ) {
               // This is an identity comparison with the type's branch id property, so that link
               // is skipped.
               if( prop == EffDated.BRANCHID_DYNPROP.get(type) ) {
                 continue;
               }
               linksToRoot.add( InternalMethods.asIEntityPropInfoInternal(prop).asLink() );
             }
      }
    }

    for( IEntityType subtype : type.getAllSubtypes() ) {
      linksToRoot.addAll( getLinksToRoot( subtype, root ) );
    }

     return linksToRoot;
  }

  protected Query<?> getRestriction( IEntityType type ) {
    QueryImpl query = new QueryImpl( type );
    Restriction r = query.getPrimaryTableObject().getRestriction();
    // Every variant of the query starts from the rows of the source branch.
    r.compareEquals( EffDated.BRANCHID_DYNPROP.get(type), _sourceId, true );
    // Unless handling is Preserve, the query adds an AND group that compares expiration against
    // effective date and against the source range start. Its purpose is to keep zero-width rows
    // out of the copy.
    if( _basedOnHandling != BasedOnHandling.Preserve ) {
      // only work for branches
      Restriction notZeroWidth = r.createAndRestriction();
      notZeroWidth.createOrRestriction().compareEquals( EffDated.EXPIRATIONDATE_DYNPROP.get(type), null, false );
      Restriction r2 = notZeroWidth.createOrRestriction();
      r2.compareEquals( EffDated.EFFECTIVEDATE_DYNPROP.get(type), null, false );
      r2.compare( EffDated.EXPIRATIONDATE_DYNPROP.get(type), Relop.NE_RELOP, _sourceRange.getStart(), true );
      Restriction r3 = notZeroWidth.createOrRestriction();
      r3.compareColumns( EffDated.EXPIRATIONDATE_DYNPROP.get(type), Relop.NE_RELOP, EffDated.EFFECTIVEDATE_DYNPROP.get(type), query.getPrimaryTableObject() );
    }
    if( _basedOnDate != null ) {
      // A based-on date equal to the source end picks only open-ended rows. Any other date picks
      // the rows in effect at that date. For example, with a date of Mar 1, a row from Jan 1 to
      // Mar 1 is excluded because its expiration is not after Mar 1, while a row from Mar 1 to Jun
      // 1 is included.
      if( _basedOnDate.equals( _sourceRange.getEnd() ) ) {
        r.compareEquals( EffDated.EXPIRATIONDATE_DYNPROP.get(type), null, true );
      } else {
        Restriction eff = r.createAndRestriction();
        eff.createOrRestriction().compare( EffDated.EFFECTIVEDATE_DYNPROP.get(type), Relop.LE_RELOP, _basedOnDate, true );   // eff date <= basedOnDate OR eff date IS NULL
        eff.createOrRestriction().compareEquals( EffDated.EFFECTIVEDATE_DYNPROP.get(type), null, true );
        Restriction exp = r.createAndRestriction();
        exp.createOrRestriction().compare( EffDated.EXPIRATIONDATE_DYNPROP.get(type), Relop.GT_RELOP, _basedOnDate, true );   // exp date > basedOnDate OR exp date IS NULL
        exp.createOrRestriction().compareEquals( EffDated.EXPIRATIONDATE_DYNPROP.get(type), null, true );
      }
    }
    return query;
  }

  private boolean shouldApplyToDatabase( IEntityType type ) {
    // The first call here runs the memoized supplier.
    return _typesInBranch.get().contains( type );
  }
}
