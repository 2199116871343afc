/*
 * STAND-IN, not part of the program: the LDAP directory and the Kerberos KDC that serverinfo talks
 * to cannot be had on this machine, so this starts working replacements for both. The directory is
 * an in-memory UnboundID server on port 389 holding stubs/directory.ldif; the KDC is a Kerby
 * SimpleKdcServer for the realm of stubs/krb5.conf, TCP only, with the principals of
 * stubs/principals. stubs/hosts points the server names of the code at this machine. The tests
 * call start() in-process; main keeps both running until stopped.
 */
package serverinfo;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldif.LDIFReader;
import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;

public class StandIns {

    static final String REALM = "EXAMPLE.DE";     // as in stubs/krb5.conf
    static final int KDC_PORT = 60088;            // as in stubs/krb5.conf
    static final File LDIF = new File("stubs/directory.ldif");

    private static InMemoryDirectoryServer directory;

    /**
     * Starts both stand-ins once per JVM and returns the directory.
     */
    public static synchronized InMemoryDirectoryServer start() throws Exception {
        if (directory != null)
            return directory;

        // every entry whose parent is not in the file is a base DN
        Set<DN> dns = new HashSet<>();
        try (LDIFReader r = new LDIFReader(LDIF)) {
            Entry e;
            while ((e = r.readEntry()) != null)
                dns.add(e.getParsedDN());
        }
        Set<DN> bases = new HashSet<>();
        for (DN dn : dns)
            if (dn.getParent() == null || !dns.contains(dn.getParent()))
                bases.add(dn);
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(bases.toArray(new DN[0]));
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 389));
        InMemoryDirectoryServer ds = new InMemoryDirectoryServer(config);
        ds.importFromLDIF(true, LDIF);
        ds.startListening();

        File work = new File("target/kdc");
        work.mkdirs();
        SimpleKdcServer kdc = new SimpleKdcServer();
        kdc.setWorkDir(work);
        kdc.setKdcRealm(REALM);
        kdc.setKdcHost("localhost");
        kdc.setAllowUdp(false);
        kdc.setKdcTcpPort(KDC_PORT);
        kdc.init();
        kdc.start();
        for (String line : Files.readAllLines(new File("stubs/principals").toPath())) {
            String[] p = line.trim().split("\\s+");
            if (p.length == 2 && !p[0].startsWith("#"))
                kdc.createPrincipal(p[0], p[1]);
        }
        directory = ds;
        return ds;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-ins running: LDAP on port 389, KDC on localhost:" + KDC_PORT
                + " (realm " + REALM + "). Stop with Ctrl-C.");
        Thread.currentThread().join();
    }
}
