/*
 * View-entity property info subtype declaring no members of its own.
 */
package gw.entity;

public interface IViewEntityLinkPropertyInfo extends IViewEntityPropertyInfo {

}
