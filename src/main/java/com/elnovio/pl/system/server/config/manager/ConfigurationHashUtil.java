package com.elnovio.pl.system.server.config.manager;

import com.elnovio.logging.LoggerCategory;
import com.elnovio.logging.LoggerFactory;

import gw.api.webservice.systemTools.ServerVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Computes an MD5 message digest over all of the files in the config/ and pages/ directories (including subdirectories)
 * and records config versions keyed by that digest in the properties file "config-versions.txt".  These versions
 * are exposed in the server version.
 */
public class ConfigurationHashUtil
{
  /**
   * Files are streamed through the digest 8192 bytes at a time, so a 20000-byte file takes three
   * reads before end of stream.
   */
  private static final int BUFFER_SIZE = 1024*8;

  /**
   * Each of these directories, and any subdirectories therein, will be included.
   */
  static final String[] STANDARD_DIRS = {"config", "pages"};

  /**
   * Each of these directories will have their contents and subdirectories
   * excluded from the message digest (list recursively).  NOTE: These directories should be removed
   * from STANDARD_DIRS if they are added here.
   */
  static final String[] STANDARD_EXCLUDED_DIRS = { "config"+File.separator+"work",
                                                   "config"+File.separator+"logging",
                                                   "config"+File.separator+"import",
                                                   "config"+File.separator+"profiler",
                                                   "config"+File.separator+"plugins",
                                                  };

  /**
   * Relative to appRoot. It is also listed in STANDARD_EXCLUDED_FILES, so rewriting the versions
   * file never changes the digest it is keyed by.
   */
  private static final String FILE_CONFIG_VERSIONS_TXT = "config"+File.separator+"config-versions.txt";

  /**
   * Each of the following files will be excluded from the message digest
   */
  static final String[] STANDARD_EXCLUDED_FILES = { "config"+File.separator+"local-config.xml",
                                                    "config"+File.separator+"build-dir.txt",
                                                    FILE_CONFIG_VERSIONS_TXT,
                                                  };

  /**
   * Returns a String representation of the message digest, suitable for saving to the file system
   */
  static String computeFileHashesAsString(LoggerCategory logger, String appRoot){
    // The cast holds because returnMap is false. The result is one lowercase hex digest over every
    // included file.
    return (String)computeFileHashes(logger, appRoot, STANDARD_DIRS, STANDARD_EXCLUDED_DIRS, STANDARD_EXCLUDED_FILES, false);
  }

  /**
   * Returns a Map of a file's relative name => a byte array of that file's MD5 hash.
   * No exclusion list of directories or file is pulled from here and must be passed in.
   */
  static HashMap computeFileHashesAsMap(LoggerCategory logger, String appRoot, String[] dirs, String[] excludedDirs, String[] excludedFiles){
    // The cast holds because returnMap is true. Each value is the MD5 byte array of that file
    // alone.
    return (HashMap)computeFileHashes(logger, appRoot, dirs, excludedDirs, excludedFiles, true);
  }

  /**
   * Excluded directory and file names are compared with paths built from File.separator and
   * relative to appRoot, so entries must use the same form. In string mode the bytes of all files
   * feed one digest in list order.
   */
  private static Object computeFileHashes(LoggerCategory logger, String appRoot, String[] dirs, String[] excludedDirs, String[] excludedFiles, boolean returnMap){
    Set excludedDirSet = new HashSet();
    for(int i=0;i<excludedDirs.length;i++){
      excludedDirSet.add(excludedDirs[i]);
    }
    Set excludedFileSet = new HashSet();
    for(int i=0;i<excludedFiles.length;i++){
      excludedFileSet.add(excludedFiles[i]);
    }

    ArrayList fileList = new ArrayList();
    for(int i=0;i<dirs.length;i++){
      File dir = new File(appRoot+File.separator+dirs[i]);
      fileList.addAll(recursivelyListFiles(logger, dir, appRoot, excludedDirSet));
    }

    HashMap map = new HashMap();
    String name;
    // One digest instance serves every file. calculateChecksum resets it per file, while
    // addChecksum keeps adding to it.
    MessageDigest messageDigest = createMessageDigest();
    for(int i=0;i<fileList.size();i++){
      File file = (File)fileList.get(i);
      name = getRelativeName(file, appRoot);
      
      //add this file to hash if name isn't on the exclusion list.
      if(!excludedFileSet.contains(name)){
        if(logger.isDebugEnabled()){logger.debug("Adding the hash for the file "+name+" to the list of files to verify");}
        try{
          if(returnMap){
            map.put(name, calculateChecksum(file, messageDigest));
          } else {
            addChecksum(file, messageDigest);
          }
        } catch(IOException ioe){
          // A file that cannot be read is left out and the remaining files are still processed.
          ioe.printStackTrace();
          //deliberately ignore
        }
      }  else {
        if(logger.isDebugEnabled()){logger.debug("Not computing the hash for the file "+name+" as it's marked as excluded");}
      } 
    }
    if(returnMap){
      return map;
    }
    // digest() also resets the instance.
    return checkSumToString(messageDigest.digest());
  }

  /**
   * The file path must start with appRoot plus one separator. For example, appRoot "/opt/app" and
   * "/opt/app/config/a.xml" give "config/a.xml". A trailing separator on appRoot would cut a
   * character too many.
   */
  private static String getRelativeName(File file, String appRoot){
    return file.getAbsolutePath().substring(appRoot.length()+1);
  }

  /**
   * Collects regular files depth first. A missing path or a non-directory yields an empty list,
   * and an excluded directory skips its whole subtree.
   */
  private static ArrayList recursivelyListFiles(LoggerCategory logger, File directory, String appRoot, Set excludedDirSet)
  {
    ArrayList fileList = new ArrayList();
    if(!directory.isDirectory()){
      //do nothing.
    } else {
      String relativeName = getRelativeName(directory, appRoot);
      if(!excludedDirSet.contains(relativeName)) {
        File[] files = directory.listFiles();
        Arrays.sort(files, new Comparator(){
          public int compare(Object a, Object b){
            return ((File)a).getName().compareTo(((File)b).getName());
          }
        });
        for (int i = 0; i < files.length; i++){
        if(files[i].isDirectory())
          fileList.addAll(recursivelyListFiles(logger, files[i], appRoot, excludedDirSet));
        else
          fileList.add(files[i]);
        }
      } else {
        if(logger.isDebugEnabled()){logger.debug("Hash computation is skipping directory "+relativeName);}
      }
    }
    return fileList;
  }
  
  /**
   * Every Java platform is required to provide MD5, so the failure branch is not expected to run.
   */
  private static MessageDigest createMessageDigest(){
    try {
      return MessageDigest.getInstance("MD5");
    } catch(NoSuchAlgorithmException nsae){
      throw new RuntimeException("Cannot create MD5 instance to compute file hashes", nsae);
    }
  }
  
  private static byte[] calculateChecksum(File file, MessageDigest messageDigest)
  throws IOException
  {
    byte[] buf = new byte[BUFFER_SIZE];
    // Clears bytes left over from earlier files so this result covers only this file.
    messageDigest.reset();
    FileInputStream fis = new FileInputStream(file);
    DigestInputStream dis = new DigestInputStream(fis, messageDigest);
    // Reading to the end is what feeds the digest; the buffer contents are discarded.
    for(int i=0; (i=dis.read(buf, 0, BUFFER_SIZE)) != -1;);
    dis.close();
    fis.close();
    fis=null;
    return messageDigest.digest();
  }
  
  /**
   * There is no reset, so this file's bytes are appended to the running digest.
   */
  private static void addChecksum(File file, MessageDigest messageDigest)
  throws IOException
  {
    byte[] buf = new byte[BUFFER_SIZE];
    FileInputStream fis = new FileInputStream(file);
    DigestInputStream dis = new DigestInputStream(fis, messageDigest);
    for(int i=0; (i=dis.read(buf, 0, BUFFER_SIZE)) != -1;);
    dis.close();
    fis.close();
  }

  private static String checkSumToString(byte[] checksum){
    StringBuffer checksumSb = new StringBuffer();
    for(int i=0;i<checksum.length;i++){
      // The 0xFF mask turns a signed byte into 0..255, so byte -1 becomes "ff". Padding makes 0x0A
      // "0a", so 16 MD5 bytes always give 32 characters.
      String hexStr = Integer.toHexString(0xFF & checksum[i]);
      if(hexStr.length()<2){
        checksumSb.append("0");
      }
      checksumSb.append(hexStr);
    }
    return checksumSb.toString();
  }

  /**
   * On a digest match, the recorded version is set. Otherwise the last "current" version is
   * reported as modified. Nothing is set when the file is absent.
   */
  public static void initCurrentConfigVersion(ServerVersion serverVersion, LoggerCategory logger, String appRoot){
    Properties props = new Properties();
    File file = new File(appRoot + File.separator + FILE_CONFIG_VERSIONS_TXT);
    if(file.exists()){
      try{
        props.load(new FileInputStream(file));
        String hash = computeFileHashesAsString(logger, appRoot);
        String version = props.getProperty(hash);
        if(version != null){
          serverVersion.setConfigVersion(version);
        } else {
          //If we don't get a match, pull out the current value with the "modified" string.
          String current = props.getProperty(KEY_CURRENT);
          // current is null when the file has no "current" key.
          serverVersion.setConfigVersionModified(current);
        }
      } catch(FileNotFoundException fnfe){
        //should never be thrown
        fnfe.printStackTrace();
      } catch(IOException ioe){
        //just print, do nothing
        ioe.printStackTrace();
      }
    }
  }

  /**
   * These share the file with digest keys. They cannot collide because both contain letters that
   * never appear in hex.
   */
  private static final String KEY_COUNT = "count";
  private static final String KEY_CURRENT = "current";

  /**
   * A new digest gets count+1, stored under both "count" and the digest. For example, count 3
   * gives version 4. A known digest keeps its number. "current" always points at the result.
   */
  private static String calculateConfigVersion(String appRoot, String configChecksum){
    Properties props = new Properties();
    File file = new File(appRoot+File.separator+FILE_CONFIG_VERSIONS_TXT);
    if(file.exists()){
      try{
        props.load(new FileInputStream(file));
      } catch(FileNotFoundException fnfe){
        //should never be thrown
        fnfe.printStackTrace();
      } catch(IOException ioe){
        //just print, do nothing
        ioe.printStackTrace();
      }
    }

    String version = props.getProperty(configChecksum);
    int count;
    if(version == null){
      try{
        // A missing key passes null to parseInt, which also throws NumberFormatException, so
        // numbering starts at 1.
        count = Integer.parseInt(props.getProperty(KEY_COUNT));
      } catch(NumberFormatException nfe){
        count = 0;
      }
      count++;
      String strCount = ""+count;
      props.put(KEY_COUNT,strCount);
      props.put(configChecksum,strCount);
      version = strCount;
    }
    props.put(KEY_CURRENT,version);
    try{
      // Creates the file if it did not exist.
      props.store(new FileOutputStream(file), "Config versions. Current version: "+version);
    } catch(FileNotFoundException fnfe){
      //should never be thrown
      fnfe.printStackTrace();
    } catch(IOException ioe){
      //just print, do nothing
      ioe.printStackTrace();
    }
    return version;
  }

  public static void main(String[] args){
    // The app root should be absolute and have no trailing separator, as getRelativeName expects.
    String appRoot = args[0];

    LoggerFactory.configureDefault();
    LoggerCategory logger = new LoggerCategory("ConfigurationHashUtil");
    String hash = computeFileHashesAsString(logger, appRoot);
    calculateConfigVersion(appRoot, hash);
  }
}
