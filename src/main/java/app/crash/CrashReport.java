package app.crash;

import java.io.File;
import java.util.Map;

/** Crash report information and its associated metadata. */
public interface CrashReport {

    Map getCustomMetadata();

    /**
     * JAVA reports return one file; NATIVE reports return a directory's contents.
     */
    File[] getFiles();

    /** @return An identifier associated with the report. */
    String getIdentifier();

    /** @return A name associated with the report. */
    String getReportName();

    ReportType getType();

    /**
     * @return The file used for the java-style report.
     */
    File getFile();

    /** Deletes the files of the report. */
    void remove();

    /**
     * JAVA reports are single files; NATIVE reports are directories.
     */
    enum ReportType {
        JAVA,
        NATIVE
    }

}
