// Stand-in for the JHU Hierarchical Triangular Mesh library's edu.jhu.htm.core.HTMindexImp (not on Maven Central): a working point lookup, only the members this code calls.
package edu.jhu.htm.core;

/**
 * The sphere split into 8 base triangles (ids 8..15: S0..S3, N0..N3), each split into 4 children per level; a
 * point's id at depth d is its base id followed by 2 bits per level.
 */
public class HTMindexImp {
  private static final double[][] V = {{0, 0, 1}, {1, 0, 0}, {0, 1, 0}, {-1, 0, 0}, {0, -1, 0}, {0, 0, -1}};
  private static final int[][] BASE = {{1, 5, 2}, {2, 5, 3}, {3, 5, 4}, {4, 5, 1}, {1, 0, 4}, {4, 0, 3}, {3, 0, 2}, {2, 0, 1}};
  private static final double EPSILON = 1.0E-15;
  private final int _maxLevel;

  /** @param buildLevel how many levels the library keeps in memory; the lookup does not depend on it. */
  public HTMindexImp(int maxLevel, int buildLevel) throws IllegalArgumentException {
    if (maxLevel < 0 || buildLevel < 0) {
      throw new IllegalArgumentException("Levels must not be negative");
    }
    _maxLevel = maxLevel;
  }

  /** The id of the depth-maxLevel triangle holding the point at right ascension (longitude) ra and declination (latitude) dec, in degrees. */
  public long lookupId(double ra, double dec) throws HTMException {
    double r = Math.toRadians(ra), d = Math.toRadians(dec);
    double[] p = {Math.cos(d) * Math.cos(r), Math.cos(d) * Math.sin(r), Math.sin(d)};
    for (int b = 0; b < BASE.length; b++) {
      double[] v0 = V[BASE[b][0]], v1 = V[BASE[b][1]], v2 = V[BASE[b][2]];
      if (!contains(v0, v1, v2, p)) {
        continue;
      }
      long id = 8 + b;
      for (int level = 0; level < _maxLevel; level++) {
        double[] w0 = mid(v1, v2), w1 = mid(v0, v2), w2 = mid(v0, v1);
        double[][][] children = {{v0, w2, w1}, {v1, w0, w2}, {v2, w1, w0}, {w0, w1, w2}};
        int c = 3;
        for (int i = 0; i < 3; i++) {
          if (contains(children[i][0], children[i][1], children[i][2], p)) {
            c = i;
            break;
          }
        }
        v0 = children[c][0];
        v1 = children[c][1];
        v2 = children[c][2];
        id = (id << 2) | c;
      }
      return id;
    }
    throw new HTMException("No triangle holds ra " + ra + ", dec " + dec);
  }

  private static boolean contains(double[] a, double[] b, double[] c, double[] p) {
    return side(a, b, p) && side(b, c, p) && side(c, a, p);
  }

  private static boolean side(double[] a, double[] b, double[] p) {
    return (a[1] * b[2] - a[2] * b[1]) * p[0] + (a[2] * b[0] - a[0] * b[2]) * p[1] + (a[0] * b[1] - a[1] * b[0]) * p[2] >= -EPSILON;
  }

  private static double[] mid(double[] a, double[] b) {
    double x = a[0] + b[0], y = a[1] + b[1], z = a[2] + b[2], n = Math.sqrt(x * x + y * y + z * z);
    return new double[] {x / n, y / n, z / n};
  }
}
