package com.elnovio.pl.system.exception;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.entity.KeyUtil;

/**
 * Exception indicating that active messages still exist on an event firer or bean.
 */
public class ActiveMessageException extends PurgeException {

    /**
     * The message names the bean by its verbose key string.
     */
    public ActiveMessageException(KeyableBean bean) {
        super(KeyUtil.toVerboseString(bean.getId()) + " has active messages.");
    }

    /**
     * The message names the query's processor, not any single bean.
     */
    public ActiveMessageException(Query query) {
        super("Active messages found through " + query.getProcessor().toString());
    }
}
