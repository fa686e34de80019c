package com.elnovio.pl.system.report.impl;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.system.report.ReportGroupReport;
import com.elnovio.pl.system.report.SREEReport;
import com.elnovio.pl.system.report.gen.SREEReportStub;

import gw.api.sree.ReportRepository;
import gw.api.tree.TreeNode;
import gw.api.tree.TreeUtil;
import gw.datatype.DataTypes;
import gw.util.StreamUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class SREEReportImpl extends SREEReportStub implements SREEReport {
  public void setFullPath(String value) {
    super.setFullPath(value);
    try{
      // Recomputed on every path change so HashOfFullPath stays in step with FullPath. If hashing
      // fails, the old hash is kept.
      String hash = SimpleSHA1.getHash(value);
      setHashOfFullPath(hash);
    } catch (NoSuchAlgorithmException e) {
      System.out.println("Unable to calculate SHA1 hash for SCREEReport.HashOfFullPath:" + e.getLocalizedMessage());
    } catch (UnsupportedEncodingException e) {
      System.out.println("Unable to calculate SHA1 hash for SCREEReport.HashOfFullPath:" + e.getLocalizedMessage());      
    }
  }

  public String getName() {
    String path = getFullPath();
    // With no slash, lastIndexOf gives -1 and the whole path is returned. A path ending in "/"
    // yields "".
    int lastSlash = path.lastIndexOf("/");

    return path.substring(lastSlash + 1);
  }

  public void setDescription(String value) {
    // Truncates to the column length rather than failing. value must not be null.
    int maxlen = DataTypes.get(DESCRIPTION_PROP.get()).asConstrainedDataType().getLength(this, DESCRIPTION_PROP.get());
    super.setDescription(value.substring(0, Math.min(value.length(), maxlen)));
  }

  // Deletes a report and its children using a depth first recursive algorithm.
  public void safeDelete() {
    TreeNode treeNode = null;
    // Only folders look up their subtree. A plain report passes null and deletes just itself.
    if (isFolder()) {
      // This retrieves all reports including empty folders
      TreeNode tree = ReportRepository.getAllReportsTreeIncludingEmptyDirectory();
      treeNode = TreeUtil.findNode(tree, this);
    }

    safeDelete(treeNode);
  }

  // Deletes a report and its children using a depth first recursive algorithm.
  private void safeDelete(TreeNode node) {

    EntityBundle bundle = getBundle();

    // If the report node has children, recursively delete them first.
    if (node != null) {
      for (TreeNode child : node.getChildren()) {
        SREEReportImpl childReport = (SREEReportImpl) child.getData();

        // Add the child to the bundle before deleting it.
        bundle.add(childReport);

        // Now safe delete this child and its children.
        childReport.safeDelete(child);

      }
    }


    // Remove the current report from any report groups.
    this.removeFromAllReportGroups();

    // Now done with children, so delete this report.
    bundle.remove(this);
  }

  // Remove the current report from any report groups.
  public void removeFromAllReportGroups() {
    for (ReportGroupReport rgr: this.getReportGroups()) {
      this.removeFromReportGroups(rgr);
    }
  }

  // Add an array of SREEReports into the given bundle and delete them
  public static void addReportsToBundleAndDeleteReports(EntityBundle bundle, SREEReport[] reportsToDelete) {

    ArrayList<SREEReport> filteredReportsToDelete = filterChildrenFromReports(reportsToDelete);

    for (SREEReport report : filteredReportsToDelete) {
      // The instance returned by add is the one that belongs to the bundle, so that is the one
      // deleted.
      report = bundle.add(report);
      report.safeDelete();
    }
  }

  // Remove any reports that are children of reports in the array of reports
  public static ArrayList<SREEReport> filterChildrenFromReports(SREEReport[] reportsToDelete) {
    ArrayList<SREEReport> filteredReportsToDelete = new ArrayList<SREEReport>(Arrays.asList(reportsToDelete));
    Collections.sort(filteredReportsToDelete, ALPHABETIZE_REPORTS_COMPARATOR);
    // After sorting, an entry is compared with the last kept one. Entries under its path are
    // dropped and the indexes stay put; otherwise both advance. Example: "/a", "/a/b", "/c" gives
    // "/a", "/c".
    for ( int firstIndex = 0, secondIndex = 1;
          secondIndex < filteredReportsToDelete.size();  ) {
      String firstPathWithEndingSlash = filteredReportsToDelete.get(firstIndex).getFullPath();
      // The trailing slash keeps "/ab" from counting as a child of "/a".
      if ( ! firstPathWithEndingSlash.endsWith("/") ) {
        firstPathWithEndingSlash += "/";
      }
      if ( filteredReportsToDelete.get(secondIndex).getFullPath().startsWith(firstPathWithEndingSlash) ) {
        filteredReportsToDelete.remove(secondIndex);
      } else {
        firstIndex++;
        secondIndex++;
      }
    }
    return filteredReportsToDelete;
  }

  private static Comparator<SREEReport> ALPHABETIZE_REPORTS_COMPARATOR = new Comparator<SREEReport>() {
    public int compare(SREEReport r1, SREEReport r2) {
      return r1.getFullPath().compareTo(r2.getFullPath());
    }
  };

  // Computes the lowercase hex SHA-1 hash of a string.
  public static class SimpleSHA1
  {
    public static String getHash(String text)
        throws NoSuchAlgorithmException, UnsupportedEncodingException  {
      MessageDigest md;
      md = java.security.MessageDigest.getInstance("SHA-1");
      md.update(StreamUtil.toBytes(text));

      byte[] sha1hash = md.digest();
      return asHex(sha1hash);
    }

    private static String asHex(byte[] data)  {
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < data.length; i++) {
        // The mask undoes sign extension, so byte 0xA3 gives 'a' then '3'. A 20-byte SHA-1 digest
        // gives 40 characters.
        int halfbyte = (data[i] >>> 4) & 0x0F;
        int two_halfs = 0;
        do {
          if ((0 <= halfbyte) && (halfbyte <= 9)) {
            buf.append((char) ('0' + halfbyte));
          } else {
            buf.append((char) ('a' + (halfbyte - 10)));
          }
          halfbyte = data[i] & 0x0F;
        } while(two_halfs++ < 1);
      }
      return buf.toString();
    }
  }

}
