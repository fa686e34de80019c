/*
 * Joins internal link info, the public foreign key API and foreign key data, adding nothing.
 */
package com.elnovio.commons.entity.type2;

import gw.entity.IForeignKeyPropertyInfo;

public interface IForeignKeyPropertyInfoInternal extends ILinkPropInfoInternal, IForeignKeyPropertyInfo, IForeignKeyPropertyInfoDataInternal
{
}
