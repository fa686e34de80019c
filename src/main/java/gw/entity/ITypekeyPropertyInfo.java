/*
 * Entity property info that also carries typekey property data; adds nothing.
 */
package gw.entity;

import com.elnovio.commons.entity.type2.ITypekeyPropertyInfoData;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface ITypekeyPropertyInfo extends IEntityPropertyInfo, ITypekeyPropertyInfoData {
}
