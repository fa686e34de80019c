package com.elnovio.pl.system.approval;

import com.elnovio.commons.util.AbstractLogEnabled;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.exception.WorkflowValidationException;
import com.elnovio.pl.system.util.SystemClock;

import entity.Approvable;

import gw.pl.persistence.core.Bundle;

import typekey.ApprovalStatus;

/**
 * A convenience class to allow subclasses to handle the various state transitions:
 * approvalStarted, rejected, approved.
 */
public abstract class ApprovalHandler extends AbstractLogEnabled  {
    protected Approvable _approvableBean;

    /**
     * Each handler wraps one approvable bean, and every callback changes that bean in place.
     */
    public ApprovalHandler(Approvable bean) {
        _approvableBean = bean;
    }

    /* Callback methods for subclass overriding */

    public void approvalRequired(String[] messages) throws NoAssignmentFoundException {
    }

    /**
     * Approved. Always call super.approved() first.
     */
    public void approved() throws WorkflowValidationException {
        _approvableBean.setApprovalStatus(ApprovalStatus.TC_APPROVED);
        // The approval date comes from getSystemClock(), which subclasses can override.
        _approvableBean.setApprovalDate(getSystemClock().getDateTime());
    }

    /**
     * Rejected. Always call super.rejected() first.
     */
    public void rejected(String reasonForRejection) throws InsufficientPermissionException {
        // Rejection sets the same date field as approval. The rejection reason is not stored here.
        _approvableBean.setApprovalStatus(ApprovalStatus.TC_REJECTED);
        _approvableBean.setApprovalDate(getSystemClock().getDateTime());
    }

    /**
     * The approval process was manually started. Assumes that the approval request is authorized.
     * If the sublass requires case assignment etc. it should do that itself. Always call
     * super.approvalStarted() first.
     */
    public void approvalStarted() throws WorkflowValidationException, InsufficientPermissionException {
        // Starting approval resets the status to unapproved but leaves any earlier approval date
        // in place.
        _approvableBean.setApprovalStatus(ApprovalStatus.TC_UNAPPROVED);
        // A requesting user that is already set is kept. Only a null one is filled with the
        // current user.
        if (_approvableBean.getRequestingUserID() == null) {
            // default implementation sets the requesting user
            _approvableBean.setRequestingUserID(PLDependencies.getCommonDependencies().
                    getCurrentUserID());
        }
    }

    public Approvable getApprovableBean() {
        return _approvableBean;
    }

    public Bundle getEntityBundle() {
        return _approvableBean.getBundle();
    }

    protected SystemClock getSystemClock() {
        return PLDependencies.getSystemClock();
    }
}
