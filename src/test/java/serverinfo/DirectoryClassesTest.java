/*
 * Checks directory-class calls that the main window does not make, against the in-memory directory
 * server started once for the class: writes shared by two classes, multi-valued attributes,
 * properties files, bind settings, failed connections, refused deletes and group searches. Calls
 * that fail show a dialog, so those tests start a closer on another thread first and check the
 * message it returns. The slash and referral tests remove the entries they add in finally blocks;
 * the host and switch tests keep theirs, so those names can be added only once per server run.
 */
package serverinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchResult;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.DeleteRequest;
import com.unboundid.ldap.sdk.controls.ManageDsaITRequestControl;

/** The directory classes' own calls that callers use beside the main window. */
public class DirectoryClassesTest {

    /**
     * Each URL matches the server and root DN that MainFrame gives the same class; GROUPS serves
     * only the searchAuth test.
     */
    private static final LdapUrl HOSTS = new LdapUrl("hostinfo.example", 389, "cn=doocshosts");
    private static final LdapUrl SWITCHES = new LdapUrl("dirserver.example", 389, "cn=switchinfo");
    private static final LdapUrl SERVERS = new LdapUrl("ldap-master.example", 389, "dc=serverinfo");
    private static final LdapUrl ARCHIVE = new LdapUrl("ldap-arch.example", 389, "cn=servarch");
    private static final LdapUrl GROUPS = new LdapUrl("ldap.example", 389, "ou=group,ou=rgy,o=example,c=de");

    /**
     * One server for all tests, also used directly to add, read and delete entries without going
     * through the classes.
     */
    private static InMemoryDirectoryServer directory;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void standIns() throws Exception {
        directory = StandIns.start();
    }

    /** Closes the next dialog with this title, from another thread, and gives its message. */
    private static CompletableFuture<String> dialog(String title) {
        // The closer polls on a pool thread so it can close a dialog while the test thread is
        // still inside the call that opened it, which is why it is started before that call.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return Gui.closeDialog(title);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void modHostEntryWritesTheSubconfigThatHostSearchesRead() throws Exception {
        HostInfoNode node = new HostInfoNode(HOSTS);
        node.host = "pc7";
        node.alias = "pc7-alias";
        node.ipadr = "192.0.2.17";
        node.macadr = "00:11:22:33:44:07";
        node.subconf = "standard";
        assertTrue(new LdapClassHost().addEntry(node, HOSTS));
        assertTrue(directory.getEntry("host=pc7,cn=doocshosts").hasObjectClass("hostinfo"));
        node.subconf = "diskless";
        // The change is written by LdapClass.modHostEntry and read back through LdapClassHost, so
        // both classes must agree on the subconfig attribute.
        assertTrue(new LdapClass().modHostEntry(node, HOSTS));
        Vector rows = new LdapClassHost().search(HOSTS, "(host=pc7)", new String[] {"subconfig"}, false, false);
        // Element 0 of each row is the DN, so the requested subconfig value sits at index 1.
        assertEquals("diskless", ((Vector) rows.get(0)).get(1));
    }

    @Test
    public void switchAddedWithTwoMacAddressesHoldsExactlyThose() throws Exception {
        SwitchInfoNode node = new SwitchInfoNode(SWITCHES);
        node.swname = "sw7";
        node.swipadr = "198.51.100.7";
        node.macadr.add("00:11:22:33:77:01");
        node.macadr.add("00:11:22:33:77:02");
        LdapClassSwitch ldap = new LdapClassSwitch();
        assertTrue(ldap.addEntry(node, SWITCHES));
        // A base-scope search on the entry's own DN returns just that entry.
        NamingEnumeration results = ldap.search(SWITCHES, "swname=sw7, cn=switchinfo", "(objectclass=*)",
                new String[] {"macadr"}, LdapClassSwitch.BASE);
        Attribute macs = ((SearchResult) results.next()).getAttributes().get("macadr");
        Set<Object> values = new HashSet<>();
        for (int i = 0; i < macs.size(); i++)
            values.add(macs.get(i));
        // Compared as sets because the order of a multi-valued attribute's values is not fixed.
        assertEquals(Set.of("00:11:22:33:77:01", "00:11:22:33:77:02"), values);
    }

    @Test
    public void propertiesFileSetsAttributesAndReferralHandling() throws Exception {
        File props = tmp.newFile();
        // The file mixes a comment, a blank line, a doubled space between values, a line without a
        // key and a referral setting, so one load covers each case.
        Files.write(props.toPath(), List.of("# stand-in settings", "", "LDAP.Attributes.List = host  ipadr",
                "no key here", "java.naming.referral = throw"));
        LdapClass ldap = new LdapClass();
        ldap.loadPropFile(props);
        // The two blanks between host and ipadr yield no empty name.
        assertArrayEquals(new String[] {"host", "ipadr"}, ldap.getAttributesList());

        directory.add("dn: ou=refs,dc=serverinfo", "objectClass: organizationalUnit", "ou: refs");
        directory.add("dn: cn=far,ou=refs,dc=serverinfo", "objectClass: referral", "objectClass: extensibleObject",
                "cn: far", "ref: ldap://ldap-arch.example:389/package-name=old-server,cn=servarch");
        try {
            ServInfoNode node = new ServInfoNode(SERVERS);
            // With referral handling set to throw, the listing still returns a child for the
            // referral entry, pointing at the server its ref names.
            assertTrue(ldap.list(node, new LdapUrl("ldap-master.example", 389, "ou=refs,dc=serverinfo")));
            assertEquals(1, node.getChildCount());
            ServInfoNode far = (ServInfoNode) node.getChildAt(0);
            // The child is labelled by the referred DN's first component followed by host and port
            // in brackets, and its URL's base drops the DN.
            assertEquals("package-name=old-server [ldap-arch.example:389]", far.toString());
            assertEquals("ldap://ldap-arch.example:389", far.getURL().getBase());
        } finally {
            // The ManageDsaIT control makes the server delete the referral entry itself instead of
            // answering with its referral.
            directory.delete(new DeleteRequest("cn=far,ou=refs,dc=serverinfo",
                    new Control[] {new ManageDsaITRequestControl()}));
            directory.delete("ou=refs,dc=serverinfo");
        }

        Files.write(props.toPath(), List.of("# only a comment"));
        LdapClassHost hosts = new LdapClassHost();
        hosts.loadPropFile(props);
        // A file holding only a comment still leaves a connect that succeeds.
        assertNotNull(hosts.connect(HOSTS));
    }

    @Test
    public void entryWithASlashInItsNameKeepsItsDN() throws Exception {
        // A slash in a JNDI name string separates composite name parts, so the DN taken from the
        // search row must still resolve to this entry.
        directory.add("dn: package-name=a/b,dc=serverinfo", "objectClass: dev", "package-name: a/b");
        try {
            LdapClass ldap = new LdapClass();
            Vector rows = ldap.search(SERVERS, "(package-name=a/b)", new String[] {"package-name"}, false, false);
            String dn = (String) ((Vector) rows.get(0)).get(0);
            assertEquals("a/b", ldap.connect(SERVERS).getAttributes(dn).get("package-name").get());
        } finally {
            directory.delete("package-name=a/b,dc=serverinfo");
        }
    }

    @Test
    public void bindSendsThePasswordSetOrNoCredentials() throws Exception {
        LdapClass ldap = new LdapClass();
        ldap.setUserPassword("alice-pw");
        Hashtable env = ldap.connect(SERVERS).getEnvironment();
        // setUserPassword binds as cn=admin,dc=serverinfo with that password; a password key in a
        // properties file does the same for LdapClassSwitch.
        assertEquals("cn=admin,dc=serverinfo", env.get(Context.SECURITY_PRINCIPAL));
        assertEquals("alice-pw", env.get(Context.SECURITY_CREDENTIALS));

        File props = tmp.newFile();
        Files.write(props.toPath(), List.of("password = alice-pw"));
        LdapClassSwitch switches = new LdapClassSwitch();
        switches.loadPropFile(props);
        assertEquals("alice-pw", switches.connect(SWITCHES).getEnvironment().get(Context.SECURITY_CREDENTIALS));

        ldap = new LdapClass();
        // An anonymous bind sends no principal yet can still read entries.
        ldap.setAnonymBind(true);
        DirContext ctx = ldap.connect(SERVERS);
        assertNull(ctx.getEnvironment().get(Context.SECURITY_PRINCIPAL));
        assertNotNull(ctx.getAttributes("package-name=rpc-server,dc=serverinfo"));
    }

    @Test
    public void connectionFailedOnlyAfterAFailedConnect() throws Exception {
        LdapClass ldap = new LdapClass();
        assertNotNull(ldap.connect(SERVERS));
        assertFalse(ldap.connectionFailed(SERVERS));

        // Port 1 on the local host is expected to refuse the connection.
        LdapUrl nowhere = new LdapUrl("localhost", 1, "dc=serverinfo");
        CompletableFuture<String> shown = dialog("NamingException occured");
        assertNull(ldap.connect(nowhere));
        assertTrue(shown.get().startsWith("Connection failed: "));
        assertTrue(ldap.connectionFailed(nowhere));
        // Failure is recorded per URL: the failed one reports true while SERVERS, connected
        // earlier, still reports false.
        assertFalse(ldap.connectionFailed(SERVERS));

        shown = dialog("NamingException occured");
        try {
            // search on the unreachable URL both shows the dialog and throws NamingException;
            // shown.get waits until the dialog was closed.
            new LdapClassHost().search(nowhere, "cn=doocshosts", "(objectclass=*)", null, LdapClassHost.ONE);
            fail();
        } catch (NamingException expected) {
        }
        shown.get();
    }

    @Test
    public void deletingAnEntryWithChildrenFails() throws Exception {
        List<BooleanSupplier> deletes = List.of(
                () -> new LdapClass().delEntry("dc=serverinfo", SERVERS),
                () -> new LdapClassHost().delEntry("cn=doocshosts", HOSTS),
                () -> new LdapClassQip().delEntry("cn=doocshosts", HOSTS),
                () -> new LdapClassSwitch().delEntry("cn=switchinfo", SWITCHES),
                () -> new LdapClassArch().delEntry("cn=servarch", ARCHIVE));
        // Each class refuses to delete its root, which has children: it returns false and reports
        // a message starting with delete_entry failed.
        for (BooleanSupplier delete : deletes) {
            // A new closer per delete, since each call shows its own dialog.
            CompletableFuture<String> shown = dialog("NamingException occured");
            assertFalse(delete.getAsBoolean());
            assertTrue(shown.get().startsWith("delete_entry failed"));
        }
    }

    @Test
    public void searchAuthReturnsTheGroupMembers() {
        Vector rows = new LdapClass().searchAuth(GROUPS, "cn=doocsadm", new String[] {"uniqueMember"}, false, false);
        assertEquals(1, rows.size());
        // Unlike search, searchAuth rows hold only the requested values, with no DN first.
        assertEquals(List.of("uid=alice,ou=people,ou=rgy,o=example,c=de"), rows.get(0));

        // an attribute the group lacks gives "" in its place, first or not
        String[] attrs = {"description", "uniqueMember", "owner"};
        List<String> expected = List.of("", "uid=alice,ou=people,ou=rgy,o=example,c=de", "");
        assertEquals(expected, new LdapClass().searchAuth(GROUPS, "cn=doocsadm", attrs, false, false).get(0));
        assertEquals(expected, new LdapClassArch().searchAuth(GROUPS, "cn=doocsadm", attrs, false, false).get(0));
    }
}
