package com.elnovio.pl.domain.community;

import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.locale.DisplayKey;

/**
 * Exception thrown when a user attempts to edit the details for an existing group and gives
 * an invalid parent for it.  This is most obviously caused by choosing itself as a new parent,
 * but may also be caused by making any of its children part of a parent/child cycle.
 */
public class InvalidParentGroupException extends UserDisplayableException
{
    public InvalidParentGroupException()
    {
        // The message is looked up by display key, so it can be shown to the user without further
        // formatting.
        super(DisplayKey.get("Java.Admin.GroupDetail.Basic.InvalidParentGroup"));
    }
}
