/*
 * Pairs a mismatched file name with its message and orders instances by their numeric index alone,
 * so two entries with the same index compare as equal.
 */
package com.elnovio.pl.system.database.upgrade.info;

class UpgradeFileMismatchInfo implements Comparable<UpgradeFileMismatchInfo> {
  private final int _index;
  private final String _fileName;
  private final String _message;

  public UpgradeFileMismatchInfo(int index, String fileName, String message) {
    _index = index;
    _fileName = fileName;
    _message = message;
  }

  public String getFileName() {
    return _fileName;
  }

  public String getMessage() {
    return _message;
  }

  @Override
  public int compareTo(UpgradeFileMismatchInfo o) {
    return Integer.compare(_index, o._index);
  }
}
