/*
 * Produces uppercase hex SHA-1 fingerprints of files and strings so incremental web tasks can tell
 * whether their inputs changed. The cumulative fingerprint hashes two parts: the sorted,
 * slash-normalized root-relative paths, and the per-file content hashes taken in that same sorted
 * order. Those two hashes are then hashed together. So adding, removing or renaming a file, or
 * editing its content, changes the result, while the order of the input list does not.
 */
package com.elnovio.pl.web.gradle.tasks;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.DatatypeConverter;

import org.gradle.api.Project;

interface WebIncremental
{
  Project getProject();

  default String calculateShaOfFile( File file )
  {
    return Helper.calculateShaOfFile( file.toPath() );
  }

  final class Helper
  {
    private static final String FORWARD_SLASH = "/";
    private static final String ALGORITHM = "SHA-1";


    /**
     * Example: inputs root/b.ts and root/a.ts become ["a.ts","b.ts"]; the path hash is
     * SHA-1("a.tsb.ts"), the content hash is SHA-1(sha(a.ts)+sha(b.ts)), and the result is SHA-1
     * of those two hex strings joined.
     */
    static String calculateCumulativeShaOfFiles( Project project, List<Path> files )
    {
      Path projectRootDir = project.getRootDir().toPath();
      List<String> sortedRelativeFilePaths = getSortedRelativeFilePaths( projectRootDir, files );
      String filePathsSha = calculateShaOfRelativeFilePaths( sortedRelativeFilePaths );
      String filesSha = calculateShaOfFiles( projectRootDir, sortedRelativeFilePaths );
      return calculateShaOfString( filePathsSha + filesSha );
    }

    private static List<String> getSortedRelativeFilePaths( Path rootDir, List<Path> files )
    {
      // Backslashes are turned into forward slashes before sorting, so Windows and Unix builds
      // sort and hash the same path strings.
      return files.stream()
        .map( rootDir::relativize )
        .map( Path::toString )
        .map( filePath -> filePath.replace( File.separator, FORWARD_SLASH ) )
        .sorted()
        .collect( Collectors.toList() );
    }

    private static String calculateShaOfRelativeFilePaths( List<String> filePaths )
    {
      return calculateShaOfString( String.join( "", filePaths ) );
    }

    private static String calculateShaOfFiles( Path rootDir, List<String> files )
    {
      String rootDirPath = rootDir.toString();
      String joinedShaOfFiles = files.stream()
        .map( filePath -> Paths.get( rootDirPath, filePath.split( FORWARD_SLASH ) ) )
        .map( Helper::calculateShaOfFile )
        .collect( Collectors.joining() );
      return calculateShaOfString( joinedShaOfFiles );
    }

    static String calculateShaOfFile( Path filePath )
    {
      try
      {
        return calculateSha( Files.readAllBytes( filePath ) );
      }
      catch( IOException e )
      {
        // A missing or unreadable file surfaces as an unchecked exception carrying only the I/O
        // message.
        throw new RuntimeException( e.getMessage() );
      }
    }

    static String calculateShaOfString( String str )
    {
      return calculateSha( str.getBytes( StandardCharsets.UTF_8 ) );
    }

    private static String calculateSha( byte[] bytes )
    {
      MessageDigest msgDigest = getMessageDigest();
      // SHA-1 gives 20 bytes, printed as 40 uppercase hex characters.
      return DatatypeConverter.printHexBinary( msgDigest.digest( bytes ) );
    }

    private static MessageDigest getMessageDigest()
    {
      try
      {
        // A fresh MessageDigest is created on each call, so no digest state carries over between
        // hashes.
        return MessageDigest.getInstance( ALGORITHM );
      }
      catch( NoSuchAlgorithmException e )
      {
        throw new RuntimeException( e.getMessage(), e );
      }
    }
  }

}
