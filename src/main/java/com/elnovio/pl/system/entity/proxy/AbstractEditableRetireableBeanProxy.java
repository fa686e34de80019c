/*
 * Adds retirement to the editable bean proxy by forwarding each retire call to one delegate built
 * from the owner. Removal also marks the bean retired, and a clone reset runs the editable reset
 * before the delegate's own reset.
 */
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.pl.domain.persistence.core.RetireablePublicMethods;
import com.elnovio.pl.domain.persistence.core.impl.RetireableInternalMethods;

import entity.Retireable;

import java.util.Set;

public class AbstractEditableRetireableBeanProxy extends AbstractEditableBeanProxy implements RetireablePublicMethods, RetireableInternalMethods {

    /**
     * Field initializers run after the superclass constructor returns, so getOwner() is called
     * only once super(owner) has run.
     */
    EditableRetirableProxyDelegate _delegate = new EditableRetirableProxyDelegate(getOwner());

    public AbstractEditableRetireableBeanProxy(Retireable owner) {
        super(owner);
    }

    @Override
    protected Retireable getOwner() {
        return (Retireable) super.getOwner();
    }

    @Override
    public Boolean isRetired() {
        return _delegate.isRetired();
    }

    @Override
    public Long getRetiredValue() {
        return _delegate.getRetired();
    }

    @Override
    public boolean isOkToRetire() {
        return _delegate.isOkToRetire();
    }

    @Override
    public void setRetired() {
        _delegate.setRetired();
    }

    @Override
    public void removed() {
        // Superclass removal handling runs first, then the bean is marked retired through the
        // delegate.
        super.removed();
        setRetired();
    }

    protected Set getOKToRetire() {
        return _delegate.getOKToRetire();
    }

    @Override
    protected void resetFieldsOnClone(EntityRow entityRow) {
        super.resetFieldsOnClone(entityRow);
        _delegate.resetFieldsOnClone(entityRow);
    }
}
