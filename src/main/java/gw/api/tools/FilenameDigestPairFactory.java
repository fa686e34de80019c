/*
 * Opens the WAR located through a rolling-upgrade archive as a zip file system and computes a
 * digest for each configuration file in every module directory under /modules. The results come
 * back as filename and digest pairs. The constructor prepares all shared state: the resource
 * loader, the zip file system, the standard config directory patterns resolved inside it, the
 * verifier config hashes and the digest calculator. createPairs walks the modules, collects the
 * digests and then closes the file system and the loader, so a factory supports one createPairs
 * call. The hash getters keep working afterwards because they return stored strings.
 */
package gw.api.tools;

import com.google.common.base.Preconditions;
import com.elnovio.pl.external.configuration.ExternalConfigurationProviderGateway;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.manager.ConfigurationDigestCalculator;
import com.elnovio.pl.system.server.config.manager.DirectoryPattern;
import com.elnovio.pl.system.server.config.manager.digester.TwoPhaseSubstitutionFileDigester;
import com.elnovio.pl.system.server.config.manager.verifier.config.RollingUpgradeResourceLoader;
import com.elnovio.pl.system.server.config.manager.verifier.config.VerifierListProvider;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

public class FilenameDigestPairFactory {
    private final FileSystem zipfs;
    private final java.nio.file.Path modulesPath;
    /**
     * Standard directory patterns re-rooted in the WAR file system; the same set is passed to
     * every per-module digest computation.
     */
    private final Set<DirectoryPattern> configDirPaths;
    ConfigurationDigestCalculator configurationDigestCalculator;
    private final String plVerifiersConfigFP;
    private final String appVerifiersConfigFP;
    private RollingUpgradeResourceLoader loader;

    private FilenameDigestPairFactory(String pathToArchiveFile) {
        try {
            loader = new RollingUpgradeResourceLoader(new File(pathToArchiveFile).toPath());
            String pathToWarFile = loader.getWarFilePath().toString();
            // Forms a jar: URI for the zip file system provider: the first '/' of the path is
            // removed, backslashes become '/', and the result is appended to "jar:file:/".
            URI warFileURI = URI.create("jar:file:/" + FilenameUtils.separatorsToUnix(pathToWarFile.replaceFirst("/", "")));
            zipfs = RollingUpgradeResourceLoader.getZipFileSystem(warFileURI);
            modulesPath = zipfs.getPath("/modules");
            this.configDirPaths = new HashSet<>();
            for (DirectoryPattern standardDir : ConfigurationDigestCalculator.STANDARD_DIR_PATTERNS) {
                this.configDirPaths.add(standardDir.resolveFS(zipfs));
            }

            VerifierListProvider provider = VerifierListProvider.newBuilder()
                    .withWarFilePath(new File(pathToWarFile).toPath())
                    .withResourceLoader(loader)
                    .create();
            // This static setting on the gateway is made before the digest calculator is built and
            // before any file is digested.
            ExternalConfigurationProviderGateway.setProviderToReturn(ExternalConfigurationProviderGateway.ProviderSource.NO_OP_PROVIDER);
            configurationDigestCalculator = new ConfigurationDigestCalculator
                    (new TwoPhaseSubstitutionFileDigester(provider));


            // Both hashes are read once here and stored, so the getters never touch the archive
            // after it is closed.
            plVerifiersConfigFP = provider.getPlVerifierConfigHash();
            appVerifiersConfigFP = provider.getAppVerifierConfigHash();

        } catch (IOException e) {
            // An IOException from opening the archive becomes an unchecked RuntimeException, so
            // createFactory declares no checked exception.
            throw new RuntimeException(e);
        }

    }

    public static FilenameDigestPairFactory createFactory(String pathToArchiveFile) {
        return new FilenameDigestPairFactory(pathToArchiveFile);
    }

    public String getPlVerifiersConfigFP() {
        return plVerifiersConfigFP;
    }

    public String getAppVerifiersConfigFP() {
        return appVerifiersConfigFP;
    }

    public FilenameDigestPair[] createPairs() {
        final List<FilenameDigestPair> result = new ArrayList<FilenameDigestPair>();
        try {
            // With maxDepth 1, only the direct children of /modules are visited. walkFileTree
            // hands directories at that depth to visitFile, which is why the directory test below
            // works here, and their contents are not walked.
            Files.walkFileTree(modulesPath, EnumSet.noneOf(FileVisitOption.class), 1, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path path, BasicFileAttributes attrs)
                        throws IOException {
                    Preconditions.checkNotNull(path);
                    Preconditions.checkNotNull(attrs);
                    // Plain files directly under /modules are skipped, and the path comparison
                    // keeps /modules itself out.
                    if (attrs.isDirectory() && !path.equals(modulesPath)) {
                        Path moduleRoot = path;
                        String moduleName = path.getFileName().toString();
                        // When a directory name carries a trailing separator, "base/" becomes
                        // "base" and the root is re-resolved to /modules/base, so the name and the
                        // root are both clean.
                        if (moduleName.endsWith("/") || moduleName.endsWith(File.separator)) {
                            moduleName = moduleName.substring(0,moduleName.length()-1);
                            moduleRoot = modulesPath.resolve(moduleName);
                        }
                        // Every entry computed for the module is added, with its path stored in
                        // toString form as the pair's filename.
                        Map<java.nio.file.Path, byte[]> fileDigestByFilenameMap = configurationDigestCalculator.computeFileDigest(PLLoggerCategory.SERVER_CLUSTER, moduleRoot, moduleName, configDirPaths);
                        for (Map.Entry<java.nio.file.Path, byte[]> entry : fileDigestByFilenameMap.entrySet()) {
                            result.add(new FilenameDigestPair(entry.getKey().toString(), entry.getValue()));
                        }
                    }
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
                try {
                    // Cleanup runs whether or not the walk failed. A failure to close the zip file
                    // system is only logged, and the inner finally still closes the loader.
                    zipfs.close();
                } catch (IOException e) {
                    PLLoggerCategory.CONFIG.error("Unable to close " + loader.getWarFilePath(), e);
                } finally {
                    loader.close();
                }
        }
        // The result is an empty array when /modules holds no module directories.
        return result.toArray(new FilenameDigestPair[result.size()]);

    }

}
