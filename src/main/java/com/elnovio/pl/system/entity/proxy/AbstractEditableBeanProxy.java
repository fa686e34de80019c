/*
 * Clears a cloned row's audit columns by extending the versionable proxy's clone reset: after the
 * parent reset runs, create and update time and user are set to null, each column looked up for
 * this proxy's intrinsic entity type.
 */
package com.elnovio.pl.system.entity.proxy;

import entity.Editable;

import gw.entity.IEntityType;

public class AbstractEditableBeanProxy extends AbstractVersionableBeanProxy {

    public AbstractEditableBeanProxy(Editable owner) {
        super(owner);
    }

    @Override
    protected void resetFieldsOnClone(EntityRow entityRow) {
        super.resetFieldsOnClone(entityRow);
        IEntityType intrType = getIntrinsicType();
        entityRow.setColumnValue(Editable.CREATETIME_DYNPROP.get(intrType), null);
        entityRow.setColumnValue(Editable.CREATEUSER_DYNPROP.get(intrType), null);
        entityRow.setColumnValue(Editable.UPDATETIME_DYNPROP.get(intrType), null);
        entityRow.setColumnValue(Editable.UPDATEUSER_DYNPROP.get(intrType), null);
    }
}
