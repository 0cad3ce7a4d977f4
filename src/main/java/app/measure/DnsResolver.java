/*
 * Declares a resolver that turns a URL into a result holding an address and a host name. The
 * nested result type compares by both fields, so two results are equal only when address and host
 * both match.
 */
package app.measure;

import kotlin.jvm.internal.Intrinsics;

public interface DnsResolver {

    DnsResult resolve(String url);

    final class DnsResult {

        public final String ip;
        public final String host;

        /**
         * @param ip   The address to be used.
         * @param host Host name.
         */
        public DnsResult(String ip, String host) {
            // Both arguments are checked here, so a null ip or host fails at construction.
            Intrinsics.checkNotNullParameter(ip, "ip");
            Intrinsics.checkNotNullParameter(host, "host");
            this.ip = ip;
            this.host = host;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof DnsResult) {
                DnsResult dnsResult = (DnsResult) obj;
                if (Intrinsics.areEqual(this.ip, dnsResult.ip) && Intrinsics.areEqual(this.host, dnsResult.host)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            String ipValue = this.ip;
            int hostHash = 0;
            // The hash is ipHash * 31 + hostHash; for example, an ip hash of 2 and a host hash of
            // 5 give 67. A null field would count as 0.
            int hashCode = (ipValue != null ? ipValue.hashCode() : 0) * 31;
            String hostValue = this.host;
            if (hostValue != null) {
                hostHash = hostValue.hashCode();
            }
            return hashCode + hostHash;
        }

        @Override
        public String toString() {
            return "Result(ip=" + this.ip + ", host=" + this.host + ")";
        }
    }
}
