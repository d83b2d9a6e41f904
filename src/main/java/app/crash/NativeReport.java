/*
 * Represents a native crash report as a directory of files. It has no single file, identifier or
 * metadata, so those accessors return null, and its name is the directory's name.
 */
package app.crash;

import com.google.firebase.crashlytics.internal.Logger;

import java.io.File;
import java.util.Map;

public class NativeReport implements CrashReport {

    private final File directory;

    public NativeReport(File directory) {
        this.directory = directory;
    }

    @Override
    public Map getCustomMetadata() {
        return null;
    }

    @Override
    public File[] getFiles() {
        return directory.listFiles();
    }

    @Override
    public String getIdentifier() {
        return null;
    }

    @Override
    public String getReportName() {
        return directory.getName();
    }

    @Override
    public ReportType getType() {
        return ReportType.NATIVE;
    }

    @Override
    public File getFile() {
        return null;
    }

    @Override
    public void remove() {
        // The children are deleted first because File.delete cannot remove a directory that still
        // has entries.
        for (File file : getFiles()) {
            Logger.getLogger().d("Removing native report file at " + file.getPath());
            file.delete();
        }
        Logger.getLogger().d("Removing native report directory at " + directory);
        directory.delete();
    }

}
