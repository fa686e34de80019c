/*
 * Exposes the group type criteria stub interface to Gosu, adding nothing.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.domain.assignment.gen.GroupTypeCriteriaStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface  GroupTypeCriteria extends GroupTypeCriteriaStubI {
   }
