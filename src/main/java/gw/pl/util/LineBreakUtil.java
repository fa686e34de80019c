package gw.pl.util;

/**
 * The line break conversion under its newer name; see
 * {@link com.elnovio.commons.util.LineBreakUtil}.
 */
public class LineBreakUtil extends com.elnovio.commons.util.LineBreakUtil {
}
