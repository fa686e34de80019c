/*
 * Builds the three proximity-search select columns from the subclass's ID, latitude and longitude
 * paths, and joins a contact table to its primary address table.
 */
package com.elnovio.pl.domain.geodata.proximitysearch;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.system.database.TableObject;

import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

public abstract class AbstractContactExtractor implements ContactExtractor {

  /**
   * Final, so every subclass returns the columns as ID, latitude, longitude, in that order.
   */
  public final QueryColumnBeanPath[] getProximitySearchColumns() {
    QueryColumnBeanPath[] qcbp = new QueryColumnBeanPath[3]; 
    qcbp[0] = new QueryColumnBeanPath(this.getIDPath());
    qcbp[1] = new QueryColumnBeanPath(this.getLatitudePath());
    qcbp[2] = new QueryColumnBeanPath(this.getLongitudePath());
    return qcbp;
  }

  protected TableObject getAddressTableFromCommonContactTable(TableObject to) {
    IEntityType type = to.getPrimaryObjectType();
    // look up the primary address property by name on the table's own type
    final ILinkPropertyInfo primaryAddressProp = (ILinkPropertyInfo) type.getTypeInfo().getProperty(Contact.PRIMARYADDRESS_PROP.get().getName());
    // The joined address table is returned, not the contact table passed in.
    return to.join(primaryAddressProp);
  }

}
