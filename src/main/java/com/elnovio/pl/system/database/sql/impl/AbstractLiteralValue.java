package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.sql.LiteralValue;

/*
 * A partial implementation of a LiteralValue
 */
public abstract class AbstractLiteralValue extends AbstractSelectQueryItem implements LiteralValue {
}
