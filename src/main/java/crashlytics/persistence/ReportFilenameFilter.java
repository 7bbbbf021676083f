/*
 * A FilenameFilter whose constructor argument picks which of two CrashlyticsReportPersistence
 * static checks answers each accept call: 0 picks one, any other value the other.
 */
package crashlytics.persistence;

import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;

import java.io.File;
import java.io.FilenameFilter;

public final class ReportFilenameFilter implements FilenameFilter {
    public final int type;

    public ReportFilenameFilter(int i) {
        this.type = i;
    }

    @Override
    public final boolean accept(File file, String name) {
        // the type picks which of the two report file checks is applied
        switch (this.type) {
            case 0:
                return CrashlyticsReportPersistence.b(file, name);
            default:
                return CrashlyticsReportPersistence.d(file, name);
        }
    }
}
