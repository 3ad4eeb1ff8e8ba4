/*
 * Gson model of the remote config tree, going from application to analytics to country, report
 * name and primary or backup domain lists. Getters turn missing JSON fields into empty strings or
 * lists, so callers need no null checks. isValid is the only check that looks at the raw fields.
 */
package unified.vpn.sdk;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
class RemoteConfigData {

    @SerializedName("application")
    ApplicationConfig applicationConfig;

    public ApplicationConfig getApplicationConfig() {
        return applicationConfig;
    }

    public static class ApplicationConfig {
        @SerializedName("analytics")
        ReportConfig analyticsConfig;

        public ReportConfig getAnalyticsConfig() {
            return analyticsConfig;
        }
    }

    public static class ReportConfig {

        @SerializedName("country")
        String country;

        @SerializedName("domains")
        ReportDomains domains;

        @SerializedName("report_name")
        String reportName;

        public String getCountry() {
            return country == null ? "" : country;
        }

        public ReportDomains getDomains() {
            // A fresh empty instance is built on each call and never stored back into the field.
            return domains == null ? new ReportDomains() : domains;
        }

        public String getReportName() {
            return reportName == null ? "" : reportName;
        }

        /**
         * With primary [a, b] and backup [c], the result is [a, b, c] when isBackup is true and
         * [a, b] when false. It is always a new list, so adding to it leaves the parsed data
         * alone.
         */
        public List<String> getUrls(boolean isBackup) {
            List<String> list = new ArrayList<>(getDomains().getPrimary());
            if (isBackup) {
                list.addAll(getDomains().getBackups());
            }
            return list;
        }

        public boolean isValid() {
            // Only presence is checked, so empty strings or a domains object with no lists still
            // pass.
            return country != null && reportName != null && domains != null;
        }
    }

    public static class ReportDomains {

        @SerializedName("backup")
        List<String> backups;

        @SerializedName("primary")
        List<String> primary;

        List<String> getBackups() {
            // When the field is set, the stored list itself is returned, so changes to it alter
            // this object; a missing field gives a throwaway empty list.
            return backups == null ? new ArrayList<>() : backups;
        }

        List<String> getPrimary() {
            return primary == null ? new ArrayList<>() : primary;
        }
    }

}
