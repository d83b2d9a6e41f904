/*
 * Wraps one crash report file as a Java-type report. The file is its only file and the source of
 * its identifier and name. Metadata is copied when the report is built and handed out read-only,
 * and removal deletes just that file.
 */
package app.crash;

import com.google.firebase.crashlytics.internal.Logger;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FileReport implements CrashReport {

    private final File file;
    private final File[] files;
    private final Map metadata;

    public FileReport(File file) {
        this(file, Collections.emptyMap());
    }

    public FileReport(File file, Map metadata) {
        this.file = file;
        this.files = new File[]{file};
        // Copying means later changes to the caller's map do not reach this report.
        this.metadata = new HashMap(metadata);
    }

    @Override
    public Map getCustomMetadata() {
        return Collections.unmodifiableMap(metadata);
    }

    @Override
    public File[] getFiles() {
        return files;
    }

    @Override
    public String getIdentifier() {
        return getFile().getName();
    }

    @Override
    public String getReportName() {
        final String identifier = getIdentifier();
        // Strips the text after the last dot of the file name, so "crash_1.cls" becomes "crash_1".
        return identifier.substring(0, identifier.lastIndexOf('.'));
    }

    @Override
    public ReportType getType() {
        return ReportType.JAVA;
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public void remove() {
        Logger.getLogger().d("Removing report at " + file.getPath());
        file.delete();
    }
}
