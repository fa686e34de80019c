/*
 * Joins view-entity property info with typekey property info, adding no members.
 */
package gw.entity;

public interface IViewEntityTypekeyPropertyInfo extends IViewEntityPropertyInfo, ITypekeyPropertyInfo {
}
