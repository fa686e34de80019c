/*
 * Adds wizard navigation to LocationBase: stepping, finishing, saving a draft, the current step id
 * and the has/is checks all forward to the wizard obtained from the element's location.
 * __setWidget lets LocationBase bind its location delegate first, then casts that same location to
 * the wizard interface.
 */
package com.elnovio.pl.web.codegen;

import com.elnovio.pl.web.config.PCFElement;

import gw.lang.PublishInGosu;

import pcf.api.Wizard;

@PublishInGosu
public class WizardBase extends LocationBase implements Wizard {
    @Override
    public void next() {
        _delegate.next();
    }

    @Override
    public void previous() {
        _delegate.previous();
    }

    @Override
    public boolean saveDraft() {
        return _delegate.saveDraft();
    }

    @Override
    public void finish() {
        _delegate.finish();
    }

    @Override
    public String getCurrentStepId() {
        return _delegate.getCurrentStepId();
    }

    @Override
    public void advanceToVisitableStep() {
        _delegate.advanceToVisitableStep();
    }

    @Override
    public boolean hasCancel() {
        return _delegate.hasCancel();
    }

    @Override
    public boolean hasNext() {
        return _delegate.hasNext();
    }

    @Override
    public boolean isNextAvailable() {
        return _delegate.isNextAvailable();
    }

    @Override
    public boolean hasPrev() {
        return _delegate.hasPrev();
    }

    @Override
    public boolean hasFinish() {
        return _delegate.hasFinish();
    }

    /**
     * Distinct from LocationBase's private field of the same name, though both end up holding the
     * one location object.
     */
    private Wizard _delegate;

    /**
     * Sets the underlying PCFElement. The element's location serves both as
     * the location delegate and as the wizard delegate.
     */
    @Override public void __setWidget(PCFElement widget) {
        super.__setWidget( widget );
        // If the location does not implement pcf.api.Wizard, this cast throws ClassCastException
        // after the super call has already stored the element and location delegate.
        _delegate = (Wizard) widget.getLocation();
    }
}
