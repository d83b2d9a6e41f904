/*
 * Pairs a crash report with an id string and a tag in public final fields.
 */
package app.crash;

public class ReportInfo {

    public final String reportId;
    public final String reportTag;
    public final CrashReport report;

    public ReportInfo(String reportId, String reportTag, CrashReport report) {
        this.reportId = reportId;
        this.reportTag = reportTag;
        this.report = report;
    }

}
