/*
 * Decides whether a TLS peer's leaf certificate names the host being contacted, using only subject
 * alternative names. verify takes the first peer certificate from the session. verifyCertificate
 * then compares IP literals case-insensitively with iPAddress entries and checks other hosts
 * against each dNSName entry through matchHostname. A wildcard pattern may stand only as the whole
 * leftmost label and covers exactly one label.
 */
package net.belvidex;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import okhttp3.internal.Util;

public final class OkHostnameVerifier implements HostnameVerifier {
    /**
     * Shared instance; the private constructor prevents creating others.
     */
    public static final OkHostnameVerifier INSTANCE = new OkHostnameVerifier();

    private OkHostnameVerifier() {
    }

    // Subject alternative name types: 7 is iPAddress, 2 is dNSName
    public static List<String> allSubjectAltNames(X509Certificate certificate) {
        // IP entries come before DNS entries in the combined list.
        List<String> altIpaddress = getSubjectAltNames(certificate, 7);
        List<String> altDns = getSubjectAltNames(certificate, 2);
        List<String> result = new ArrayList<String>(altIpaddress.size() + altDns.size());
        result.addAll(altIpaddress);
        result.addAll(altDns);
        return result;
    }

    /**
     * Each alternative name is a list of a type integer and a value. Short, null or untyped
     * entries are skipped, and a missing extension or a parse failure yields an empty list.
     */
    private static List<String> getSubjectAltNames(X509Certificate certificate, int type) {
        List<String> result = new ArrayList<String>();
        try {
            Collection<?> subjectAltNames = certificate.getSubjectAlternativeNames();
            if (subjectAltNames == null) {
                return Collections.emptyList();
            }
            for (Object subjectAltName : subjectAltNames) {
                List<?> entry = (List<?>) subjectAltName;
                if (entry == null || entry.size() < 2) {
                    continue;
                }
                Integer altNameType = (Integer) entry.get(0);
                if (altNameType == null) {
                    continue;
                }
                if (altNameType == type) {
                    String altName = (String) entry.get(1);
                    if (altName != null) {
                        result.add(altName);
                    }
                }
            }
            return result;
        } catch (CertificateParsingException e) {
            return Collections.emptyList();
        }
    }

    private boolean verifyDnsNames(String hostname, X509Certificate certificate) {
        // Locale.US keeps lower-casing independent of the device locale, e.g. no Turkish dotless
        // i.
        String lowerCaseHostname = hostname.toLowerCase(Locale.US);
        List<String> altNames = getSubjectAltNames(certificate, 2);
        for (String altNames1 : altNames) {
            if (matchHostname(lowerCaseHostname, altNames1)) {
                return true;
            }
        }
        return false;
    }

    private boolean verifyIpAddress(String ipAddress, X509Certificate certificate) {
        List<String> altNames = getSubjectAltNames(certificate, 7);
        for (int i = 0, size = altNames.size(); i < size; i++) {
            if (ipAddress.equalsIgnoreCase(altNames.get(i))) {
                return true;
            }
        }
        return false;
    }

    public boolean verifyCertificate(String hostname, X509Certificate certificate) {
        // Util.canParseAsIpAddress decides the route: IP literals go to iPAddress entries and
        // everything else to dNSName entries.
        return Util.canParseAsIpAddress(hostname) ? verifyIpAddress(hostname, certificate) : verifyDnsNames(hostname, certificate);
    }

    public boolean matchHostname(String actual, String hostnamePattern) {
        // Empty names, a leading dot or a trailing double dot never match.
        if (actual == null || actual.length() == 0 || actual.startsWith(".") || actual.endsWith("..")) {
            return false;
        }
        // Both sides get a trailing dot, so "a.com" and "a.com." compare equal.
        if (!actual.endsWith(".")) {
            actual = actual + '.';
        }
        if (hostnamePattern == null || hostnamePattern.length() == 0 || hostnamePattern.startsWith(".") || hostnamePattern.endsWith("..")) {
            return false;
        }
        if (!hostnamePattern.endsWith(".")) {
            hostnamePattern = hostnamePattern + '.';
        }
        hostnamePattern = hostnamePattern.toLowerCase(Locale.US);
        // Without a wildcard the match is an exact comparison after normalising.
        if (!hostnamePattern.contains("*")) {
            return actual.equals(hostnamePattern);
        }
        // Only "*." at the very start is allowed, and any second asterisk rejects the pattern.
        if (!hostnamePattern.startsWith("*.") || hostnamePattern.indexOf('*', 1) != -1) {
            return false;
        }
        if (actual.length() < hostnamePattern.length()) {
            return false;
        }
        // A bare "*" becomes "*." after the dot is added and is rejected here.
        if ("*.".equals(hostnamePattern)) {
            return false;
        }
        String suffix = hostnamePattern.substring(1);
        if (!actual.endsWith(suffix)) {
            return false;
        }
        int suffixStartIndexInHostname = actual.length() - suffix.length();
        return !(suffixStartIndexInHostname > 0
                && actual.lastIndexOf('.', suffixStartIndexInHostname - 1) != -1);
    }

    @Override
    public boolean verify(String host, SSLSession session) {
        try {
            // The first entry is the peer's own certificate. An unverified peer throws
            // SSLPeerUnverifiedException, an SSLException, and the result is false.
            Certificate[] certificates = session.getPeerCertificates();
            return verifyCertificate(host, (X509Certificate) certificates[0]);
        } catch (SSLException e) {
            return false;
        }
    }
}
