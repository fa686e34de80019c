package com.elnovio.pl.system.exception;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.entity.KeyUtil;

import entity.KeyableBean;

/**
 * Exception thrown during purging if a bean still has active messages.
 */
public class ActiveMessageException extends PurgeException
{
  /**
   * The message identifies the bean by its verbose ID string.
   */
  public ActiveMessageException(KeyableBean activeBean)
  {
    super(KeyUtil.toVerboseString(activeBean.getID()) + " has active messages.");
  }

  /**
   * Names only the query's processor, not any particular bean.
   */
  public ActiveMessageException(Query query)
  {
    super("Active messages found through " + query.getProcessor().toString());
  }
}
