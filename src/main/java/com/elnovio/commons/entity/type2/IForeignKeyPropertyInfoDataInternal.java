/*
 * Adds an archiving owner to link property data for foreign keys.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.ArchivingOwner;

public interface IForeignKeyPropertyInfoDataInternal extends ILinkPropertyInfoDataInternal
{

  ArchivingOwner getArchivingOwner();
}
