/*
 * Declares the shared contract for effective-dated beans: identity and version accessors, the
 * slice date and slicing at a date, per-link version lists, an effectiveness check, and the
 * refresh, remove and touch calls. Accessors marked @Override are already declared by Editable,
 * Extractable or FrozenSetMember and are repeated here.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.domain.persistence.core.effdate.EffDatedBasePublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;

import gw.entity.ILinkPropertyInfo;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.effdate.EffDatedKey;
import gw.pl.persistence.core.effdate.EffDatedVersionList;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;
import gw.pl.persistence.type.EntityTypeReference;

import java.util.Date;

@ExtendedType
@SimplePropertyProcessing
public interface EffDatedBase extends Editable, Extractable, FrozenSetMember {
    /**
     * Looked up by the entity name "entity.EffDatedBase". EffDated declares its own TYPE, which
     * hides this one.
     */
    public static final EntityTypeReference<EffDatedBase> TYPE = new EntityIntrinsicTypeReference<EffDatedBase>("entity.EffDatedBase");
    /**
     * Taken from EffDatedBasePublicMethods rather than built here, so it is the same object that
     * EffDated re-exports under this name.
     */
    public static final DynamicEntityPropertyInfoReference<ILinkPropertyInfo> BASEDONID_DYNPROP = EffDatedBasePublicMethods.BASEDONID_DYNPROP;

    @Override
    @OverridesAccessor
    public Integer getBeanVersion();

    public EffDatedKey getEffDatedKey();

    @Override
    @OverridesAccessor
    public Key getID();

    public EffDatedVersionList getLinkVersionList(ILinkPropertyInfo linkProperty);

    @Override
    @OverridesAccessor
    public String getPublicID();

    public Date getSliceDate();

    public EffDatedBase getSliceUntyped(Date sliceDate);

    public EffDatedVersionList getVersionListUntyped();

    public boolean isEffective(Date date);

    @Override
    public boolean isNew();

    public boolean isPromoted();

    public boolean isSlice();

    @Override
    public KeyableBean refresh();

    @Override
    public void remove();

    public void setLinkVersionList(ILinkPropertyInfo linkProperty, EffDatedKey key);

    @Override
    @OverridesAccessor
    public void setPublicID(String publicID);

    @Override
    public void touch();
}
