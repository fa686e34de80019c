/*
 * View-entity property computed from the expression string returned by getExpression.
 */
package com.elnovio.commons.entity.type2;

public interface IViewEntityComputedPropInfoInternal extends IViewEntityPropInfoInternal {

  String getExpression();

}
