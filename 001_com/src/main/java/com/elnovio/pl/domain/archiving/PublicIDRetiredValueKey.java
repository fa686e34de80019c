/*
 * Identifies a row by entity type, public ID and, for retireable types, retired value, and turns
 * that identity into equality restrictions on a Query's primary table. One constructor reads the
 * values from a bean; the other takes them directly.
 */
package com.elnovio.pl.domain.archiving;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.entity.EditableRetireableBean;

import gw.entity.IEntityType;

/**
 * This class assumes all entity types are keyable.
 */
public class PublicIDRetiredValueKey
{
    private final IEntityType _entityType;
    private final String _publicID;
    private final Integer _retiredValue;

    public PublicIDRetiredValueKey(KeyableBean bean)
    {
        _entityType = bean.getEntityIntrinsicType();
        _publicID = bean.getPublicID();
        // Only retireable types carry a retired value; for any other type it stays null and
        // addRestrictions never reads it.
        if (_entityType.isRetireable())
        {
            _retiredValue = ((EditableRetireableBean) bean).getRetiredValue();
        }
        else
        {
            _retiredValue = null;
        }
    }

    public PublicIDRetiredValueKey(IEntityType entityType, String publicID, Integer retiredValue)
    {
        // This check runs only when assertions are enabled, and the bean constructor performs no
        // such check.
        assert entityType.isKeyable(): "entity type " + entityType + " is not keyable.";
        _entityType = entityType;
        _publicID = publicID;
        _retiredValue = retiredValue;
    }

    public IEntityType getEntityType()
    {
        return _entityType;
    }

    public String getPublicID()
    {
        return _publicID;
    }

    public Integer getRetiredValue()
    {
        return _retiredValue;
    }

    public boolean isRetireable()
    {
        return _entityType.isRetireable();
    }

    /**
     * Both comparisons go on the primary table's restriction; for a non-retireable type only the
     * public ID is compared, so the key then matches on public ID alone.
     */
    public void addRestrictions(Query q)
    {
        q.getPrimaryTableObject().getRestriction()
                .compareEquals(KeyableBean.PUBLICID_DYNPROP.get(_entityType), _publicID, true);

        if (isRetireable())
        {
            q.getPrimaryTableObject().getRestriction()
                    .compareEquals(EditableRetireableBean.RETIRED_DYNPROP.get(_entityType), _retiredValue, true);
        }
    }
}
