/*
 * Holds metadata for a field computed from a comma-separated list of paths and an expression, plus
 * an exportable flag. The raw path text is split into a trimmed, unmodifiable list on the first
 * getPaths call and cached; setRawPaths clears that cache so the next read splits the new text.
 * The primary path defaults to the first parsed path unless set explicitly. The copy constructor
 * shares all core values with its basis instead of deriving them again.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.ComputedFieldData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ComputedFieldDataImpl extends FieldDataImpl implements ComputedFieldData, WritableExportable
{
  protected ComputedFieldDataImpl() {};

  protected ComputedFieldDataImpl(ComputedFieldDataImpl basis)
  {
    super(basis);

    // The cloned object should have the same core data so as to not require re-extracting metadata.
    _rawPaths = basis._rawPaths;
    _primaryPath = basis._primaryPath;
    _paths = basis._paths; // may be null, no problem
    _exportable = basis._exportable;
    _expression = basis._expression;
  }

  private String _rawPaths;

  private List<String> _paths;

  private String _primaryPath;

  private boolean _exportable;

  private String _expression;

  public List<String> getPaths()
  {
    if (_paths == null)
    {
      // Requires setRawPaths to have been called first. For example, " a, b " splits into " a" and
      // " b ", which are trimmed to "a" and "b".
      String[] arsPaths = _rawPaths.split(",");
      List<String> tmpPaths = new ArrayList<>();
      for (String strPath : arsPaths)
        tmpPaths.add(strPath.trim());
      _paths = Collections.unmodifiableList(tmpPaths);
    }
    return _paths;
  }

  public void setRawPaths(String paths)
  {
    _rawPaths = paths;
    // Only the parsed list is reset here; a primary path already cached from the old text is kept.
    _paths = null;
  }

  public String getPrimaryPath()
  {
    if (_primaryPath == null)
    {
      // Derived once and cached: raw paths "a, b" give primary path "a".
      _primaryPath = getPaths().get(0);
    }
    return _primaryPath;
  }

  public void setPrimaryPath(String primaryPath)
  {
    _primaryPath = primaryPath;
  }

  public String getPathToBasisColumn()
  {
    return getPrimaryPath();
  }

  public boolean isExportable()
  {
    return _exportable;
  }

  public void setExportable(boolean exportable)
  {
    _exportable = exportable;
  }

  public String getExpression()
  {
    return _expression;
  }

  public void setExpression(String expression)
  {
    _expression = expression;
  }
}
