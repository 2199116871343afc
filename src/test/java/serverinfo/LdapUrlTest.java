/*
 * Checks that LdapUrl splits an ldap referral URL into host, port, DN and a scheme-host-port base,
 * and that texts which are not ldap URLs, including null, are rejected with MalformedURLException.
 */
package serverinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.MalformedURLException;

import org.junit.Test;

public class LdapUrlTest {

    @Test
    public void parsesReferralTexts() throws Exception {
        LdapUrl url = new LdapUrl("ldap://otherhost:1389/cn=x,dc=y");
        assertEquals("otherhost", url.getHost());
        assertEquals(1389, url.getPort());
        assertEquals("cn=x,dc=y", url.getDN());
        assertEquals("ldap://otherhost:1389", url.getBase());

        // Without a port the default 389 applies, and the ?-separated parts after the DN (here an
        // empty attribute list and scope base) stay out of getDN().
        url = new LdapUrl("ldap://otherhost/cn=x,dc=y??base");
        assertEquals(389, url.getPort());
        assertEquals("cn=x,dc=y", url.getDN());

        // With no path the DN is the empty string, and getBase() still spells out the default
        // port.
        url = new LdapUrl("ldap://otherhost");
        assertEquals("ldap://otherhost:389", url.getBase());
        assertEquals("", url.getDN());
    }

    @Test
    public void rejectsTextsThatAreNoLdapUrl() {
        // null sits among the texts, so it too must give MalformedURLException; fail(text) runs
        // only when the constructor throws nothing.
        for (String text : new String[] {"http://otherhost/cn=x", "otherhost:389/cn=x", "ldap://otherhost:port/cn=x", null}) {
            try {
                new LdapUrl(text);
                fail(text);
            } catch (MalformedURLException expected) {
            }
        }
    }
}
