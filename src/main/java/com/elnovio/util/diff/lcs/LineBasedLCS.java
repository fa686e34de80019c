package com.elnovio.util.diff.lcs;

import java.util.ArrayList;
import java.util.List;

/**
 * The difference between two sequences of lines, from their longest common subsequence: the lines
 * of the longest common subsequence are kept, the other old lines removed and the other new lines
 * added.
 */
public class LineBasedLCS {
  private final List<DiffEntry<StringDiffable>> _diff;

  public LineBasedLCS(String[] oldLines, String[] newLines) {
    _diff = computeDiff(oldLines, newLines);
  }

  /**
   * The diff in order: at each point, removed old lines come before added new ones.
   */
  public List<DiffEntry<StringDiffable>> diff() {
    return _diff;
  }

  public boolean diffListHasNoChanges() {
    for (DiffEntry<StringDiffable> entry : _diff) {
      if (entry.getType() != DiffEntry.Type.SAME) {
        return false;
      }
    }
    return true;
  }

  private static List<DiffEntry<StringDiffable>> computeDiff(String[] a, String[] b) {
    // lcs[i][j] is the length of the longest common subsequence of a[i..] and b[j..].
    int[][] lcs = new int[a.length + 1][b.length + 1];
    for (int i = a.length - 1; i >= 0; i--) {
      for (int j = b.length - 1; j >= 0; j--) {
        lcs[i][j] = a[i].equals(b[j]) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
      }
    }
    List<DiffEntry<StringDiffable>> diff = new ArrayList<DiffEntry<StringDiffable>>();
    int i = 0;
    int j = 0;
    while (i < a.length && j < b.length) {
      if (a[i].equals(b[j])) {
        diff.add(new DiffEntry<StringDiffable>(DiffEntry.Type.SAME, new StringDiffable(a[i++])));
        j++;
      } else if (lcs[i + 1][j] >= lcs[i][j + 1]) {
        diff.add(new DiffEntry<StringDiffable>(DiffEntry.Type.REMOVED, new StringDiffable(a[i++])));
      } else {
        diff.add(new DiffEntry<StringDiffable>(DiffEntry.Type.ADDED, new StringDiffable(b[j++])));
      }
    }
    while (i < a.length) {
      diff.add(new DiffEntry<StringDiffable>(DiffEntry.Type.REMOVED, new StringDiffable(a[i++])));
    }
    while (j < b.length) {
      diff.add(new DiffEntry<StringDiffable>(DiffEntry.Type.ADDED, new StringDiffable(b[j++])));
    }
    return diff;
  }
}
