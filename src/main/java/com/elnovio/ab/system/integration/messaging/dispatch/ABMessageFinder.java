package com.elnovio.ab.system.integration.messaging.dispatch;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.integration.messaging.dispatch.MessageFinderDB;

/**
 * The message finder of the product "ab": the platform's database finder. The product names no column of a
 * primary object to select messages by, so the finder selects by the primary object column itself.
 */
public class ABMessageFinder extends MessageFinderDB {

  @Override
  protected QueryColumnBeanPath getPrimaryObjectNameBeanPath(int destinationID) {
    return null;
  }
}
