package gw.pl.util;

/**
 * The text file filter under its newer name; see {@link com.elnovio.commons.util.SuffixTextFileFilter}.
 */
public class SuffixTextFileFilter extends com.elnovio.commons.util.SuffixTextFileFilter {

  protected SuffixTextFileFilter() {
    super();
  }
}
