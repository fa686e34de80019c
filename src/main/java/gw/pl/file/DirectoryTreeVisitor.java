package gw.pl.file;

import net.sf.cotta.FileVisitor;
import net.sf.cotta.TDirectory;
import net.sf.cotta.TDirectoryFilter;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

/**
 * Walks a directory tree and runs {@link #run(TFile)} on every file in it. The directory visited
 * first is always walked; below it, only directories the filter accepts are entered.
 */
public abstract class DirectoryTreeVisitor implements FileVisitor {

  private final TDirectoryFilter _directoryFilter;

  public DirectoryTreeVisitor(TDirectoryFilter directoryFilter) {
    _directoryFilter = directoryFilter == null ? TDirectoryFilter.ALL : directoryFilter;
  }

  public abstract void run(TFile file) throws TIoException;

  public void visit(TFile file) throws TIoException {
    run(file);
  }

  public void visit(TDirectory directory) throws TIoException {
    for (TFile file : directory.listFiles()) {
      file.visit(this);
    }
    for (TDirectory subDirectory : directory.listDirs()) {
      if (_directoryFilter.accept(subDirectory)) {
        subDirectory.visit(this);
      }
    }
  }
}
