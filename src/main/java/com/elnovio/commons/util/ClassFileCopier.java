/*
 * Command-line wrapper that passes three arguments to FileUtil.copyClassFile.
 */
package com.elnovio.commons.util;

import com.elnovio.util.FileUtil;

public class ClassFileCopier
{
  public static void main( String[] asArg )
    throws Exception
  {
    FileUtil.copyClassFile( asArg[0], asArg[1], asArg[2] );
  }
}
