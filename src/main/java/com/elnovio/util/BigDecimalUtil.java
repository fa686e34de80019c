package com.elnovio.util;

/**
 * The BigDecimal helpers under their older name; see {@link gw.pl.util.BigDecimalUtil}.
 */
public class BigDecimalUtil extends gw.pl.util.BigDecimalUtil {
}
