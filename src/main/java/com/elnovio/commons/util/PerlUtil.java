/*
 * Wraps the Jakarta ORO Perl5 regex classes behind one lazily created instance held in a
 * ScopedThreadLocal. substitute hands Perl-style expressions to Perl5Util, while matches compiles
 * each pattern string once and caches it for later calls.
 */
package com.elnovio.commons.util;

import com.elnovio.util.ScopedThreadLocal;

import java.util.HashMap;

import org.apache.oro.text.perl.Perl5Util;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public final class PerlUtil
{
  private Perl5Util _perl;
  private Perl5Compiler _compiler;
  /**
   * Compiled patterns keyed by their source string; entries are never removed.
   */
  private HashMap _patterns;
  private Perl5Matcher _matcher;

  private static ScopedThreadLocal threadInstance =
    new ScopedThreadLocal(ScopedThreadLocal.STATIC_SCOPE);

  private PerlUtil()
  {
    _perl = new Perl5Util();
    _compiler = new Perl5Compiler();
    _matcher = new Perl5Matcher();
    _patterns = new HashMap();
  }

  public static PerlUtil instance()
  {
    // Created on the first request and stored, so later calls reuse its compiler, matcher and
    // cache.
    PerlUtil instance = (PerlUtil)threadInstance.get();
    if (instance == null)
    {
      instance = new PerlUtil();
      threadInstance.set(instance);
    }
    return instance;
  }

  public String substitute(String perlStr, String inputStr)
  {
    return _perl.substitute(perlStr, inputStr);
  }

  public boolean matches(String input, String pattern) throws MalformedPatternException
  {
    Pattern p = (Pattern)_patterns.get(pattern);
    if(p == null)
    {
      // If compile throws MalformedPatternException the put is skipped, so bad patterns are not
      // cached.
      p = _compiler.compile(pattern);
      _patterns.put(pattern, p);
    }
    return _matcher.matches(input, p);
  }
}
