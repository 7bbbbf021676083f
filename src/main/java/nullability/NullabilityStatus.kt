/*
 * Value holder for two report levels and an optional version, compared by content over all three
 * fields, so equal instances work as the same map or set key.
 */
package nullability

import kotlin.reflect.jvm.internal.impl.load.java.ReportLevel
import kotlin.KotlinVersion as VersionInfo

/**
 * reportLevelAfter defaults to reportLevelBefore and sinceVersion to 1.0, so a one-argument
 * instance such as DEFAULT carries STRICT in both level fields.
 */
class NullabilityStatus(
    val reportLevelBefore: ReportLevel,
    val sinceVersion: VersionInfo? = VersionInfo(1, 0),
    val reportLevelAfter: ReportLevel = reportLevelBefore,
) {
    companion object {
        val DEFAULT = NullabilityStatus(ReportLevel.STRICT)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NullabilityStatus) return false
        if (reportLevelBefore != other.reportLevelBefore) return false
        if (sinceVersion != other.sinceVersion) return false
        if (reportLevelAfter != other.reportLevelAfter) return false
        return true
    }

    override fun hashCode(): Int {
        var result = reportLevelBefore.hashCode()
        // A null sinceVersion contributes 0 here, which matches equals treating two null versions
        // as equal.
        result = 31 * result + (sinceVersion?.hashCode() ?: 0)
        result = 31 * result + reportLevelAfter.hashCode()
        return result
    }

    override fun toString(): String {
        return "JavaNullabilityAnnotationsStatus(reportLevelBefore=$reportLevelBefore, sinceVersion=$sinceVersion, reportLevelAfter=$reportLevelAfter)"
    }
}
