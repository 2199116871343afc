/*
 * An LDAP server (host and port) with a DN on it. getBase gives the server alone, as
 * ldap://host:port, which the directory classes use as provider URL and cache key, while the DN is
 * searched relative to it. The String constructor parses a referral's text such as
 * ldap://otherhost:1389/cn=x,dc=y.
 */
package serverinfo;

import java.net.MalformedURLException;

public class LdapUrl {

    private String host;
    private int port;
    private String dn;

    public LdapUrl(String host, int port, String dn) {
        this.host = host;
        this.port = port;
        this.dn = dn;
    }

    /**
     * Port 389 when the text gives none, DN "" when it gives none; the ?attributes?scope?filter
     * part of an LDAP URL is dropped. A text that is not an ldap:// URL throws.
     */
    public LdapUrl(String url) throws MalformedURLException {
        if (url == null || !url.regionMatches(true, 0, "ldap://", 0, 7))
            throw new MalformedURLException("not an ldap:// URL");
        String rest = url.substring(7);
        int q = rest.indexOf('?');
        if (q >= 0)
            rest = rest.substring(0, q);
        int slash = rest.indexOf('/');
        String hostport = slash < 0 ? rest : rest.substring(0, slash);
        dn = slash < 0 ? "" : rest.substring(slash + 1);
        int colon = hostport.indexOf(':');
        host = colon < 0 ? hostport : hostport.substring(0, colon);
        port = 389;
        if (colon >= 0) {
            try {
                port = Integer.parseInt(hostport.substring(colon + 1));
            } catch (NumberFormatException e) {
                throw new MalformedURLException("bad port in " + url);
            }
        }
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getDN() {
        return dn;
    }

    public void setDN(String s) {
        dn = s;
    }

    public String getBase() {
        return "ldap://" + host + ":" + port;
    }
}
