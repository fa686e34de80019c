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

/**
 * Shared SHA-1 helpers that the web tasks use to turn sets of files into a single input
 * fingerprint.
 */
interface WebIncremental {

  final class Helper {
    private static final String FORWARD_SLASH = "/";
    private static final String ALGORITHM = "SHA-1";

    /*
      Sort file paths to ensure permutations in the order that files are retrieved doesn't affect the generated SHA.
      Calculate a SHA for all contents of all files and append them together in order.
      Finally, calculate a SHA for the concatenated SHAs (representing all of the file paths and contents) to produce a
      final SHA to compare against earlier values. This helps minimize the number of file read operations while still
      ensuring that changes in any of paths or contents will produce new SHAs (e.g. potential collisions like A,BC and
      AB,C result in different SHAs but a naive concatenation AB + C does not). Relative file paths (rather that full
      paths) are used to ensure that the same hash is calculated if the file paths change (e.g. /example/a vs
      /example2/a). Since file paths are normalized to have forward slashes instead of OS path separators, the same path
      will calculate the same SHA regardless of whether the build is run on a Unix OS (e.g. /example/b/c) or Windows
      (e.g. \example\b\c).
    */
    static String calculateCumulativeShaOfFiles(Project project, List<Path> files) {
      // Paths are made relative to the project root. A file outside the root yields ".." segments
      // rather than failing.
      Path projectRootDir = project.getRootDir().toPath();
      List<String> sortedRelativeFilePaths = getSortedRelativeFilePaths(projectRootDir, files);
      String filePathsSha = calculateShaOfRelativeFilePaths(sortedRelativeFilePaths);
      String filesSha = calculateShaOfFiles(projectRootDir, sortedRelativeFilePaths);

      return calculateShaOfString(filePathsSha + filesSha);
    }

    private static List<String> getSortedRelativeFilePaths(Path rootDir, List<Path> files) {
      // relativize throws IllegalArgumentException for a path that cannot be relativized against
      // the root, such as one on another Windows drive.
      return files.stream()
          .map(rootDir::relativize)
          .map(Path::toString)
          .map(filePath -> filePath.replace(File.separator, FORWARD_SLASH))
          .sorted()
          .collect(Collectors.toList());
    }

    private static String calculateShaOfRelativeFilePaths(List<String> filePaths) {
      return calculateShaOfString(String.join("", filePaths));
    }

    private static String calculateShaOfFiles(Path rootDir, List<String> files) {
      String rootDirPath = rootDir.toString();
      String joinedShaOfFiles = files.stream()
          .map(filePath -> Paths.get(rootDirPath, filePath.split(FORWARD_SLASH)))
          .map(Helper::calculateShaOfFile)
          .collect(Collectors.joining());
      return calculateShaOfString(joinedShaOfFiles);
    }

    static String calculateShaOfFile(Path filePath) {
      try {
        return calculateSha(Files.readAllBytes(filePath));
      } catch (IOException e) {
        // Any unreadable file fails the whole fingerprint with a RuntimeException that carries
        // only the IOException message.
        throw new RuntimeException(e.getMessage());
      }
    }

    static String calculateShaOfString(String str) {
      return calculateSha(str.getBytes(StandardCharsets.UTF_8));
    }

    private static String calculateSha(byte[] bytes) {
      // A fresh digest is created on every call, so no MessageDigest state is shared between calls
      // or threads.
      MessageDigest msgDigest = getMessageDigest();
      // SHA-1 gives 20 bytes, printed as 40 uppercase hex characters.
      return DatatypeConverter.printHexBinary(msgDigest.digest(bytes));
    }

    private static MessageDigest getMessageDigest() {
      try {
        return MessageDigest.getInstance(ALGORITHM);
      } catch (NoSuchAlgorithmException e) {
        throw new RuntimeException(e.getMessage(), e);
      }
    }
  }

  /**
   * Hashes only the file's bytes, without its path.
   */
  default String calculateShaOfFile(File file) {
    return Helper.calculateShaOfFile(file.toPath());
  }

}
