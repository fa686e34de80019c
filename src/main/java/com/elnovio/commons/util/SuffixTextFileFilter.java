/*
 * Accepts a file when the text after the last dot of its name, lowercased, is in a set of
 * suffixes. The default set lists common text and source file types, and subclasses can pass their
 * own set.
 */
package com.elnovio.commons.util;

import com.elnovio.util.GWCollections;

import java.util.Set;

import net.sf.cotta.TFile;
import net.sf.cotta.TFileFilter;

/**
 * Accepts files whose suffix (case-insensitive) is one of a set of text file suffixes.
 */
public class SuffixTextFileFilter implements TFileFilter
{

  public static final SuffixTextFileFilter DEFAULT_INSTANCE = new SuffixTextFileFilter();
  /**
   * Compared against lowercased suffixes, so entries must be lowercase to match.
   */
  protected final Set<String> _acceptableSuffixes;

  protected SuffixTextFileFilter()
  {
    this(GWCollections.set("bat",
                                   "css",
                                   "csv",
                                   "eti",
                                   "eix",
                                   "etx",
                                   "gs",
                                   "gosu",
                                   "htm",
                                   "html",
                                   "java",
                                   "js",
                                   "jsp",
                                   "pcf",
                                   "properties",
                                   "sql",
                                   "tti",
                                   "tix",
                                   "ttx",
                                   "txt",
                                   "wsdd",
                                   "wsdl",
                                   "xml",
                                   "xsd",
                                   "xsl"));
  }

  protected SuffixTextFileFilter(Set<String> acceptableSuffixes)
  {
    _acceptableSuffixes = acceptableSuffixes;
  }

  @Override
  public boolean accept(TFile file)
  {
    // A name with no suffix yields the empty string, which is accepted only if the set contains
    // it.
    final String suffix = getSuffix(file.name()).toLowerCase();
    return _acceptableSuffixes.contains(suffix);
  }

  protected String getSuffix(String filename)
  {
    int lastDot = filename.lastIndexOf('.');
    // A lastDot of -1 means the name has no dot, and 0 means a leading dot, as in ".profile"; both
    // count as no suffix. A trailing dot, as in "a.", gives an empty suffix.
    if (lastDot <= 0)
    {
      return "";
    }
    else
    {
      return filename.substring(lastDot + 1);
    }
  }
}
