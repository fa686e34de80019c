/*
 * Joins view-entity property info with column property info, adding no members.
 */
package gw.entity;

public interface IViewEntityColumnPropertyInfo extends IViewEntityPropertyInfo, IColumnPropertyInfo {
}
