package com.elnovio.pl.scm;

import com.elnovio.pl.system.resource.FileSystemAdapter;

import gw.api.scm.ScmAdapterException;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Use this adapter if there is no SCM and you just want to select files for submit.
 * Usage:
 * <pre>
 * new FileFilterAdapter( SCM_PATH + "/module/src" + "/.*\\.java" )
 * </pre>
 * See {@link #FileFilterAdapter(String)}
 */
public class FileFilterAdapter extends FileSystemAdapter
{
  private Pattern aPattern;

  /**
   * Create a file filter adapter that can be used to create submit lists.
   * @param pathRegexp should be a fully qualified path and should act as a 'selector' or 'filter' for files.
   */
  public FileFilterAdapter(String pathRegexp)
  {
    // The pattern is compiled once, and an invalid expression fails here with
    // PatternSyntaxException.
    aPattern = Pattern.compile(pathRegexp);
  }

  @Override
  public boolean isActuallySCM()
  {
    return false;
  }

  @Override
  public String getDisplayName()
  {
    return "File Filter Adapter";
  }

  @Override
  public boolean isScmFile(File file)
  {
    // matches() requires the whole absolute path to match, so a fragment such as src/.* selects
    // nothing unless it covers the full path.
    return aPattern.matcher(file.getAbsolutePath()).matches();
  }

  @Override
  public boolean canSubmit()
  {
    return false;
  }

  @Override
  public void submit(String changeDescription, File... files) throws ScmAdapterException
  {
    throw new UnsupportedOperationException("Submit is not supported");
  }
}
