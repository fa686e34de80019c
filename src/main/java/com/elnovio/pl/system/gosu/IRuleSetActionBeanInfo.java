package com.elnovio.pl.system.gosu;

import java.beans.BeanInfo;

import typekey.RuleSetType;

/**  
 * A BeanInfo providing access to this action's required bean context and applicable types
 */
public interface IRuleSetActionBeanInfo extends BeanInfo {

    /**
     * @return the class of the required bean context for this action
     */
    @SuppressWarnings("unchecked")
    public Class getRequiredBeanContext();
    
    /**
     * @return the types of ruleset this action applies to
     */
    public RuleSetType[] getApplicableTypes();
}
