/*
 * Declares the contract for effective-dated entities that carry a change type and an
 * effective/expiration date window, layered on EffDatedBase. Most methods repeat declarations from
 * the base interface with @Override. The additions are the date and change-type accessors, the
 * fixed id, the branch and based-on links, an unsliced view and splitting at a date. Property
 * metadata references are exposed as static constants: three are built here by name, and the link
 * references are taken from EffDatedBasePublicMethods and EffDatedPublicMethods, so both
 * interfaces hand out the same objects.
 */
package entity;

import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.TypekeyDynPropertyInfo;
import com.elnovio.pl.domain.persistence.core.effdate.EffDatedBasePublicMethods;
import com.elnovio.pl.domain.persistence.core.effdate.EffDatedPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;

import gw.entity.IColumnPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.entity.ITypekeyPropertyInfo;
import gw.internal.gosu.parser.ExtendedProperty;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.effdate.EffDatedKey;
import gw.pl.persistence.core.effdate.EffDatedVersionList;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;
import gw.pl.persistence.type.EntityTypeReference;

import java.util.Date;

import typekey.EffDatedChangeType;

@ExtendedType
@SimplePropertyProcessing
public interface EffDated extends EffDatedBase {
    /**
     * Looked up by the entity name "entity.EffDated". It hides EffDatedBase.TYPE, so code that
     * names this interface gets the narrower reference.
     */
    public static final EntityTypeReference<EffDated> TYPE = new EntityIntrinsicTypeReference<EffDated>("entity.EffDated");
    public static final DynamicEntityPropertyInfoReference<ITypekeyPropertyInfo> CHANGETYPE_DYNPROP = new TypekeyDynPropertyInfo("ChangeType", "ChangeType");
    public static final DynamicEntityPropertyInfoReference<IColumnPropertyInfo> EFFECTIVEDATE_DYNPROP = new ColumnDynPropertyInfo("EffectiveDate", "EffectiveDate");
    public static final DynamicEntityPropertyInfoReference<IColumnPropertyInfo> EXPIRATIONDATE_DYNPROP = new ColumnDynPropertyInfo("ExpirationDate", "ExpirationDate");
    /**
     * Holds the same value as EffDatedBase.BASEDONID_DYNPROP, so both interfaces expose one shared
     * reference. The branch and fixed-id references likewise come from EffDatedPublicMethods
     * instead of being built locally.
     */
    public static final DynamicEntityPropertyInfoReference<ILinkPropertyInfo> BASEDONID_DYNPROP = EffDatedBasePublicMethods.BASEDONID_DYNPROP;
    public static final DynamicEntityPropertyInfoReference<ILinkPropertyInfo> BRANCHID_DYNPROP = EffDatedPublicMethods.BRANCHID_DYNPROP;
    public static final DynamicEntityPropertyInfoReference<ILinkPropertyInfo> FIXEDID_DYNPROP = EffDatedPublicMethods.FIXEDID_DYNPROP;

    public EffDated getBasedOnUntyped();

    @Override
    @OverridesAccessor
    public Integer getBeanVersion();

    public EffDatedBranch getBranchUntyped();

    @ExtendedProperty
    public EffDatedChangeType getChangeType();

    @Override
    public EffDatedKey getEffDatedKey();

    @ExtendedProperty
    @OverridesAccessor
    public Date getEffectiveDate();

    @ExtendedProperty
    @OverridesAccessor
    public Date getExpirationDate();

    public Key getFixedId();

    @Override
    @OverridesAccessor
    public Key getID();

    /**
     * Reads the version list for the given link property. setLinkVersionList is its write
     * counterpart and takes an EffDatedKey rather than a list.
     */
    @Override
    public EffDatedVersionList getLinkVersionList(ILinkPropertyInfo linkProperty);

    @Override
    @OverridesAccessor
    public String getPublicID();

    @Override
    public Date getSliceDate();

    /**
     * Keeps the wider EffDatedBase return type, unlike the based-on, unsliced and split accessors
     * here, which return EffDated.
     */
    @Override
    public EffDatedBase getSliceUntyped(Date sliceDate);

    public EffDated getUnslicedUntyped();

    @Override
    public EffDatedVersionList getVersionListUntyped();

    @Override
    public boolean isEffective(Date date);

    public boolean isFieldChangedFromBasedOn(String fieldName);

    @Override
    public boolean isNew();

    @Override
    public boolean isPromoted();

    @Override
    public boolean isSlice();

    @Override
    public KeyableBean refresh();

    @Override
    public void remove();

    @OverridesAccessor
    public void setEffectiveDate(Date effectiveDate);

    /**
     * Takes both window bounds in a single call, alongside the separate setter for each date.
     */
    public void setEffectiveWindow(Date effectiveDate, Date expirationDate);

    @OverridesAccessor
    public void setExpirationDate(Date expirationDate);

    @Override
    public void setLinkVersionList(ILinkPropertyInfo linkProperty, EffDatedKey key);

    @Override
    @OverridesAccessor
    public void setPublicID(String publicID);

    public EffDated splitUntyped(Date splitDate);

    @Override
    public void touch();
}
