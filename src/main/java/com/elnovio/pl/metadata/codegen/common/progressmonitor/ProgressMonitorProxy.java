/*
 * Forwards each ProgressMonitor call unchanged to a wrapped monitor and adds two error overloads.
 * One turns a Reportable into text by loading the bundle it names through a factory set up with
 * the constructor's locale. The other sends a DeclLocation either to the plain error call or to
 * the positioned one.
 */
package com.elnovio.pl.metadata.codegen.common.progressmonitor;

import com.elnovio.pl.codegen.api.ProgressMonitor;
import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.pli18n.api.PropertiesBundle;
import com.elnovio.pl.pli18n.impl.PropertiesBundleFactoryImpl;
import com.ibm.icu.util.ULocale;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProgressMonitorProxy implements ProgressMonitor {
  private final ProgressMonitor _progressMonitor;
  private final PropertiesBundleFactoryImpl _propertiesBundleFactoryImpl;

  public ProgressMonitorProxy(@NotNull ProgressMonitor progressMonitor, @NotNull ULocale locale) {
    _progressMonitor = progressMonitor;

    _propertiesBundleFactoryImpl = new PropertiesBundleFactoryImpl();
    // Must run before any loadPropertiesBundle call in error(Reportable); the second argument is
    // passed as null.
    _propertiesBundleFactoryImpl.init(locale, null);
  }

  public void error(@NotNull Reportable reportable) {
    // A bundle is loaded on each call, using the name the reportable supplies; the reportable then
    // builds its own message text from that bundle.
    PropertiesBundle propertiesBundle = _propertiesBundleFactoryImpl.loadPropertiesBundle(reportable.messageBundleName());
    String localizedMessage = reportable.localizedMessage(propertiesBundle);

    error(reportable.declLocation(), localizedMessage);
  }

  public void error(@Nullable DeclLocation declLocation, @NotNull String message) {
    // Null and generated locations carry no real file position, so the message goes out without
    // path, line or column. Other locations are converted with Paths.get and keep their line and
    // column, which are -1 when built with the one-argument constructor.
    if (declLocation == null || declLocation.isGenerated()) {
      error(message);
    } else {
      error(Paths.get(declLocation.path()), declLocation.lineNumber(), declLocation.columnNumber(), message);
    }
  }

  @Override
  public void info(@NotNull String message) {
    _progressMonitor.info(message);
  }

  @Override
  public void warn(@NotNull String message) {
    _progressMonitor.warn(message);
  }

  @Override
  public void warn(@NotNull Path path, int line, int column, @NotNull String message) {
    _progressMonitor.warn(path, line, column, message);
  }

  @Override
  public void error(@NotNull String message) {
    _progressMonitor.error(message);
  }

  @Override
  public void error(@NotNull Path path, int line, int column, @NotNull String message) {
    _progressMonitor.error(path, line, column, message);
  }

  @Override
  public void error(@NotNull Path path, int line, int column, @NotNull String message, @NotNull Throwable e) {
    _progressMonitor.error(path, line, column, message, e);
  }

  @Override
  public void checkCanceled() {
    _progressMonitor.checkCanceled();
  }

  @Override
  public void registerOutputFile(@NotNull Path path) {
    _progressMonitor.registerOutputFile(path);
  }

  @Override
  public void registerDeletedFile(@NotNull Path path) {
    _progressMonitor.registerDeletedFile(path);
  }
}
