/*
 * Marker interface adding no members to computed view-entity property info.
 */
package com.elnovio.commons.entity.type2;

public interface IViewEntityComputedColumnPropInfo extends IViewEntityComputedPropInfoInternal {

}
