/*
 * Gives a Swing tool JNDI access to an LDAP tree of network-info entries. It can list one level of
 * that tree into QipInfoNode children, gather search results into rows of attribute strings, and
 * add, modify and delete entries. Every operation starts with connect, which rewrites env from
 * built-in defaults and bind settings, then reuses a cached DirContext for the provider URL or
 * opens a new one. The last context connect produced is kept in the static ctx, which getName and
 * searchPkgs read directly, so those two need a successful connect first. Referrals surface as
 * ReferralException and are followed in a loop that switches to the referral context until
 * skipReferral reports none remain.
 */
package serverinfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ReferralException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.swing.JOptionPane;

/**
 * Raw Vector, HashMap, List and NamingEnumeration types are used throughout, hence the suppressed
 * warnings.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class LdapClassQip {


    // Copied into env under "host" by putDefaultEnv.
    private String host = "hostinfo.example";
    private int port = 389;

    private String base;
    // Holds both JNDI keys and plain application keys (host, port, basedn, managerdn, password);
    // it is passed whole to InitialDirContext. loadPropFile replaces it entirely, and a file with
    // no key=value line leaves it empty.
    private Properties env;
    // Static, so every instance shares it; it always holds whatever the latest connect call
    // returned, including null after a failed attempt.
    private static DirContext ctx;
    // Cache of open contexts keyed by provider URL string: DEFAULT_LdapUrl for connect(),
    // url.getBase() for connect(LdapUrl); disconnect empties it.
    private HashMap connections = new HashMap();
    // Attributes requested for every entry found by the two list methods.
    private String[] arg = {"ipadr", "host", "macadr", "dhcp-option"};

    // Matches every entry; setDefaults copies it into listFilter on each connect.
    private static final String DEFAULT_LIST_FILTER = "(objectclass=*)";

    // Standard JNDI LDAP environment property names.
    public final static String LDAP_VERSION = "java.naming.ldap.version";
    private final static String LDAP_ALIAS_OPTION = "java.naming.ldap.derefAliases";
    private final static String LDAP_DELETE_RDN = "java.naming.ldap.deleteRDN";
    private final static String LDAP_BINARY_ATTRIBUTES = "java.naming.ldap.attributes.binary";
    private final static String LDAP_SOCKET_FACTORY = "java.naming.ldap.factory.socket";
    private final static String SASL_CLIENT_PKGS = "javax.security.sasl.client.pkgs";

    // env starts empty; defaults are written into it only when connect runs.
    public LdapClassQip() {
        env = new Properties();
    }


    // setDefaults reads managerdn and password only while this flag is false, then sets it again
    // from whether both were found: true forces anonymous binds, false asks for an authenticated
    // bind that falls back to anonymous without credentials.
    public void setAnonymBind(boolean mask) {
        this.anonymousBind = mask;
    }


    // Overwrites the host, port, basedn, factory and provider URL keys on every call; a managerdn
    // and password from loadPropFile or setUserPassword are kept for the next connect.
    public void putDefaultEnv() {
        env.put("host", host);
        env.put("port", "389");
        env.put("basedn", "cn=netinfo");
        env.putIfAbsent("managerdn", "cn=admin,cn=netinfo");
        env.putIfAbsent("password", "PASSWORD_PLACEHOLDER");
        env.put("java.naming.factory.initial", DEFAULT_CTX);
        env.put("java.naming.provider.url", DEFAULT_LdapUrl);

    }

    // Runs the defaults and bind setup before the cache lookup, then returns a cached or new
    // context for DEFAULT_LdapUrl. If the InitialDirContext constructor throws, ctx keeps the null
    // from the failed cache lookup, so null is returned after the error dialog.
    public DirContext connect() {
        /* Set the default values */
        putDefaultEnv();

        setDefaults();
        try {
            // On a cache hit the environment rebuilt above is not applied; the existing context
            // keeps the settings it was created with.
            if ((ctx = (DirContext) connections.get(DEFAULT_LdapUrl)) != null) {
                return (ctx);
            }
            /* make the ldap connection */
            ctx = new InitialDirContext(env);
            connections.put(DEFAULT_LdapUrl, ctx);
        } catch (NamingException e) {
            JOptionPane.showMessageDialog(null, e.toString(),
                    "NamingException occured", JOptionPane.ERROR_MESSAGE);
            System.err.println(e);
        }

        return (ctx);
    }

    // Like connect(), but the provider URL, host, port and basedn come from url after the defaults
    // are written. Contexts are cached by url.getBase(), so every LdapUrl with the same base
    // shares one context whatever its DN.
    public DirContext connect(LdapUrl url) {
        /* Set the default values */
        putDefaultEnv();
        setDefaults();

        String base = url.getBase();
        env.put("java.naming.provider.url", base);
        env.put("host", url.getHost());
        env.put("port", url.getPort());
        env.put("basedn", url.getDN());
        try {
            if ((ctx = (DirContext) connections.get(base)) != null) {
                return (ctx);
            }
            /* make the ldap connection */
            ctx = new InitialDirContext(env);
            connections.put(base, ctx);
        } catch (NamingException e) {
            JOptionPane.showMessageDialog(null, "Connection failed: " + e.toString(),
                                          "NamingException occured", JOptionPane.ERROR_MESSAGE);
            System.err.println(e);
        }
        return (ctx);
    }


    // True only when the latest environment targets this url's base and the static ctx is null,
    // meaning the most recent connect to that base threw.
    public boolean connectionFailed(LdapUrl url) {
        return (url.getBase().equals(env.getProperty("java.naming.provider.url")) && ctx == null);
    }

    /**
     * disconnect
     */

    public boolean disconnect() {
        try {
            for (Object c : connections.values()) {
                ((DirContext) c).close();
            }
            if (ctx != null) {
                ctx.close();
            }

        } catch (NamingException e) {
            JOptionPane.showMessageDialog(null, "Disconnect failed, reason: " + e.toString(),
                                          "NamingException occured",
                                          JOptionPane.ERROR_MESSAGE);
            System.out.println("Disconnect failed, reason: " + e);
        }
        connections.clear();
        return (true);
    }


    // Parses key=value lines: blank lines and lines starting with '#' are skipped, the split is at
    // the first '=', keys are trimmed and lowercased, values trimmed. For example "
    // LDAP.Attributes.List = cn host=x " gives key "ldap.attributes.list" and value "cn host=x".
    // Returns null, not an empty Properties, when no valid line is found.
    public Properties readProperties(BufferedReader r) throws IOException {
        Properties p = null;
        String line;
        while ((line = r.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }

            int pos = line.indexOf("=");
            if (pos == -1) {
                System.out.println("Invalid line in properties file: " + line);
                continue;
            }

            String attribute = line.substring(0, pos).toLowerCase().trim();
            String value = line.substring(pos + 1).trim();
            if (p == null) {
                p = new Properties();
            }
            p.put(attribute, value);
        }

        return p;
    }

    // Replaces env as a whole, dropping every key set earlier; the reader is closed by
    // try-with-resources even if parsing throws.
    public void loadPropFile(File file) throws IOException {
        try (BufferedReader r = new BufferedReader(new FileReader(file))) {
            env = readProperties(r);
            if (env == null) {
                env = new Properties();
            }
        }
    }

    /**
     * private method that finds and returns properties.
     *
     * @param key     attribute to be returned
     * @param defValue default val of attr
     */
    private String get(String key, String defValue) {
        if (env == null) {
            return defValue;
        }
        String vl = env.getProperty(key);
        return (vl != null) ? vl : defValue;
    }

    /** loads the attribute list from the properties */

    public String[] getAttributesList() {
        String list = get("ldap.attributes.list", " ");
        if (list == null) {
            String[] alist = new String[1];
            alist[0] = " ";
            return alist;
        }
        final StringTokenizer tokens = new StringTokenizer(list, " ");
        final String[] at = new String[tokens.countTokens()];
        int i = 0;
        while (tokens.hasMoreTokens()) {
            at[i] = tokens.nextToken();
            i++;
        }
        return at;
    }


    private boolean checkUserBind() {
        return !this.anonymousBind;
    }

    // Null passwords and a null env are ignored; a stored password is used by the next connect.
    public void setUserPassword(String pwd) {
        if ((env != null) && (pwd != null)) {
            env.put("password", pwd);
        }
    }

    // Called from both connect methods after putDefaultEnv, so it sees the managerdn and password
    // that putDefaultEnv kept or set. A count and time limit of 0 mean no limit to SearchControls.
    private void setDefaults() {
        /*LDAP timeout parameters */
        this.timeout = 0;
        this.limit = 0;

        /* Variable used in the ldap search request  */
        this.listFilter = DEFAULT_LIST_FILTER;
        this.attributesList = getAttributesList();

        /*
         * Now we configure the ldap client
         */
        String userdn = null;
        String userpwd = null;

        // Credentials are read only when an authenticated bind is requested.
        if (checkUserBind()) {
            userdn = env.getProperty("managerdn");
            userpwd = env.getProperty("password");
        }

        // Both values are required; otherwise the security keys are removed so credentials from an
        // earlier call do not stay in env, and the flag switches to anonymous until
        // setAnonymBind(false) is called again.
        if ((userdn != null) && (userpwd != null)) {
            env.put(Context.SECURITY_PRINCIPAL, userdn);
            env.put(Context.SECURITY_CREDENTIALS, userpwd);
            this.anonymousBind = false;
        } else {
            env.remove(Context.SECURITY_PRINCIPAL);
            env.remove(Context.SECURITY_CREDENTIALS);
            this.anonymousBind = true;
        }
    }

    // Adds a "nothing here" placeholder child so a tree shows node as expandable. With a
    // hassubordinates attribute, only the value "TRUE" adds the placeholder. Without it, the
    // placeholder is added when indicatorAttr or attrs is null, so a referral node (attrs passed
    // as null) always gets one. A NamingException while reading the value falls through to that
    // second check.
    private void checkLeaf(QipInfoNode node, Attributes attrs, LdapUrl url) {

        QipInfoNode more = new QipInfoNode("nothing here", url);
        if (attrs != null && attrs.get("hassubordinates") != null) {

            try {
                if (!attrs.get("hassubordinates").get().toString().equals("TRUE")) {
                    return;
                }
                node.add(more);
                return;
            } catch (NamingException e) {
                System.out.println("subordinates: exception = " + e.toString());
            }
        }
        if (indicatorAttr == null || attrs == null) {
            node.add(more);
        }
    }

    // Modify the DN string to remove the extra quotes from around the RDN
    // component

    private String fixName(String name) {
        if (name.length() > 0 && name.charAt(0) == '"') {
            int size = name.length() - 1;
            StringBuilder buf = new StringBuilder();
            for (int i = 1; i < size; i++) {
                if (name.charAt(i) == '/') {
                    buf.append("\\");
                }
                buf.append(name.charAt(i));
            }

            return (buf.toString());
        }
        return (name);
    }


    // Joins the result of fixName to base through getDN.
    private String getFixedDN(String rdn, String base) {
        return (getDN(fixName(rdn), base));
    }


    /**
     * recursive search routine that gets called on referrals.  This routine
     * searches starting from the base provided.  If a referral is found, the
     * referrals are traversed and subSearch is called individually on them.
     *
     * @param url --uses host, port and DN from this
     * @param rs  Buffer in which the results are collected
     */

    private boolean subSearch(LdapUrl url, String filter,
                              String[] attribs, int scope, Vector rs, boolean isCanceled) {

        DirContext ctx;
        boolean moreReferrals;
        LdapUrl myurl;

        // This local ctx shadows the static field, but connect has already set the static field
        // too.
        if ((ctx = connect(url)) == null) {
            return (false);
        }

        String baseDN = url.getDN();

        moreReferrals = true;
        while (moreReferrals) {
            try {
                NamingEnumeration results = search(ctx, baseDN, filter, attribs, scope);

                // copy the contents of the enumeration into rows
                while (results.hasMore()) {

                    SearchResult si = (SearchResult) results.next();

                    // isCanceled is a plain parameter and cannot change during the call; when true
                    // the search stops at the first result.
                    if (isCanceled == true) {
                        results.close();
                        return (false);
                    }

                    Vector vl = new Vector(attribs.length + 1);
                    String entryDN = getFixedDN(si.getName(), baseDN);

                    myurl = new LdapUrl(url.getHost(), url.getPort(), entryDN);
                    vl.addElement(myurl.getDN());

                    Attributes at = si.getAttributes();
                    Attribute a;
                    String facs;

                    // Starts at 1 because index 0 holds "objectclass", which the public search
                    // method prepends and which is not copied into rows.
                    for (int i = 1; i < attribs.length; i++) {
                        a = at.get(attribs[i]);
                        if (a == null) {
                            vl.addElement("");
                        } else {
                            // Multiple values are joined with a trailing space each, so values "a"
                            // and "b" become "a b ".
                            if (a.size() > 1) {
                                NamingEnumeration enm = a.getAll();

                                facs = "";
                                while (enm.hasMore()) {
                                    facs += (enm.next().toString()) + " ";
                                }
                                vl.addElement(facs);
                            } else {
                                vl.addElement((a.get()).toString());
                            }
                        }
                    }

                    rs.addElement(vl);
                }

                // Could be that we have no more referrals

                moreReferrals = false;
            } catch (ReferralException e) {

                // Get our referral url
                myurl = getReferralUrl(e);
                if (myurl == null) {
                    return false;
                }

                // Note: sub search will only go one level deep, therefore, we
                // should pass the base scope instead of one level.
                int subscope;
                // SUB stays SUB; only a one-level scope is narrowed.
                subscope = (scope == ONE) ? BASE : scope;

                // Do a recursive search with the referral info
                boolean error;
                // Any failure in the referred search ends this search too and returns false.
                if (!(error = subSearch(myurl, filter, attribs, subscope, rs, isCanceled))) {
                    return (error);
                }

                // Then see if we have more referrals
                moreReferrals = e.skipReferral();

                // If the referral context cannot be obtained, the search fails.
                try {
                    ctx = (DirContext) e.getReferralContext();
                } catch (NamingException ee) {
                    return false;
                }
            } catch (NamingException e) {
                System.out.println("Search failed:" + e);
                return false;
            }
        }
        return true;
    }


    /**
     * the routine that assembles all the attributes, host, ipadr, macadr,dhcp-options
     * and subnet-adr for the purpose of a adding network entry
     */
    public boolean addEntry(QipInfoNode node, LdapUrl url) {
        DirContext ctx = connect(url);
        String dn = node.getDN();

        System.out.println("addEntry: node dn = " + dn);

        if (ctx == null) /* apparently not connected */ {
            return false;
        }

        // true makes attribute IDs case-insensitive.
        Attributes mattr = new BasicAttributes(true);
        Attribute oc = new BasicAttribute("objectclass"); // objectclass attribute
        oc.add("top");
        oc.add("networkinf");

        mattr.put(oc);

        if (!("".equals(node.getHost()))) {
            mattr.put("host", node.getHost());
        }
        if (node.getIpAdr() != null) {
            mattr.put("ipadr", node.getIpAdr());
        }
        if (node.getMacAdr() != null) {
            mattr.put("macadr", node.getMacAdr());
        }
        if (node.getDhcp() != null) {
            mattr.put("dhcp-options", node.getDhcp());
        }
        if (node.getSubnetAdr() != null) {
            mattr.put("subnet-adr", node.getSubnetAdr());
        }
        try {
            ctx.createSubcontext(dn, mattr);
            return true;
        } catch (NamingException e) {
            JOptionPane.showMessageDialog(null, "addEntry failed, reason: " + e.toString(),
                                          "NamingException occured",
                                          JOptionPane.ERROR_MESSAGE);
            System.out.println(e.toString());
            return false;
        }
    }

    /**
     * the routine that assembles all the attributes, host, ipadr, macadr,dhcp-options
     * and subnet-adr for the purpose of a modification of the network entry
     */
    public boolean modEntry(QipInfoNode node, LdapUrl url) {
        DirContext ctx = connect(url);
        String dn = node.getDN();

        if (ctx == null) /* apparently not connected */ {
            return false;
        }
        Attributes mattr = new BasicAttributes(true);

        Attribute oc = new BasicAttribute("objectclass"); // objectclass
        oc.add("top");
        oc.add("networkinf");

        mattr.put(oc);

        if ((node.getHost()) != null) {
            mattr.put("host", node.getHost());

        }
        if ((node.getIpAdr()) != null) {
            mattr.put("ipadr", node.getIpAdr());
        }

        if ((node.getMacAdr()) != null) {
            mattr.put("macadr", node.getMacAdr());
        }

        if ((node.getDhcp()) != null) {
            mattr.put("dhcp-options", node.getDhcp());
        }

        if ((node.getSubnetAdr()) != null) {
            mattr.put("subnet-adr", node.getSubnetAdr());
        }
        try {
            ctx.modifyAttributes(dn, DirContext.REPLACE_ATTRIBUTE, mattr);
            return true;
        } catch (NamingException e) {
            JOptionPane.showMessageDialog(null, "modify_entry failed, reason: " + e.toString(),
                                          "NamingException occured",
                                          JOptionPane.ERROR_MESSAGE);
            System.out.println(e.toString());
            return false;
        }
    }

    /**
     * delete an entry from the LDAP database
     */
    public boolean delEntry(String dn, LdapUrl url) {
        DirContext ctx = connect(url);

        if (ctx == null) /* apparently not connected */ {
            return false;
        }
        try {
            ctx.destroySubcontext(dn);
        } catch (NamingException e) {
            JOptionPane.showMessageDialog(null, "delete_entry failed, reason: " + e.toString(),
                                          "NamingException occured", JOptionPane.ERROR_MESSAGE);
            System.out.println(e.toString());
            return false;
        }
        return true;
    }

    /**
     * handy search routine that rolls search and searchOneLevel
     * into a single, convenient method.
     *
     * @param filter the search filter
     * @param type   BASE, SUB or ONE as defined in search constants
     */

    public NamingEnumeration search(LdapUrl url, String dn,
                                    String filter, String[] attribs, int type) throws NamingException {
        DirContext ctx = connect(url);
        if (ctx == null) {
            throw new NamingException("Connection failed: " + url.getBase());
        }
        return (search(ctx, dn, filter, attribs, type, true));
    }

    private NamingEnumeration search(DirContext ctx, String dn,
                                     String filter, String[] attribs, int type) throws NamingException {
        return (search(ctx, dn, filter, attribs, type, true));
    }

    // setLimits applies limit and timeout, which setDefaults resets to 0 (no limit) on every
    // connect. type must be one of the BASE, ONE or SUB values.
    private NamingEnumeration search(DirContext ctx, String dn,
                                     String filter, String[] attribs, int type, boolean setLimits) throws NamingException {

        SearchControls constraints = new SearchControls();
        constraints.setSearchScope(type);
        constraints.setReturningAttributes(attribs);
        if (setLimits) {
            constraints.setCountLimit(limit);
            constraints.setTimeLimit(timeout);
        }

        // says what kind of search to do (ONELEVEL, BASE & SUB)

        return (ctx.search(dn, filter, constraints));
    }

    // Returns rows as built by subSearch; a failed search gives an empty or partial Vector with no
    // other signal. For attribs {"host","ipadr"} the request asks for
    // {"objectclass","host","ipadr"} and each row is [dn, host, ipadr].
    public Vector search(LdapUrl url, String filter, String[] attribs, boolean subTreeScope, boolean isCanceled) {

        Vector results = new Vector();

        // Add "objectclass" to the requested return attribute list
        String[] attrs = new String[attribs.length + 1];
        attrs[0] = "objectclass";
        System.arraycopy(attribs, 0, attrs, 1, attribs.length);
        // subTreeScope picks a whole-subtree search; otherwise only direct children of the URL's
        // DN are searched.
        int scope = (subTreeScope) ? SUB : ONE;
        subSearch(url, filter, attrs, scope, results, isCanceled);

        return (results);
    }


    /**
     * creates a List of package names from all 'package-name'
     * attributes in <code>attrs</code>
     *
     * @param attrs the attributes that may contain 'package-name'
     *              attributes
     * @return List object with all the package names mentioned by
     *         <code>attrs</code>.
     */
    public List pkgNamesFromAttrs(Attributes attrs) {
        List names = new ArrayList();
        if (attrs != null) {
            try {
                NamingEnumeration ae = attrs.getAll();
                while (ae.hasMore()) {
                    Attribute attr = (Attribute) ae.next();
                    if (attr.getID().equals("package-name")) {
                        NamingEnumeration e = attr.getAll();
                        while (e.hasMore()) {
                            String value = e.next().toString();
                            names.add(value);
                        }
                    }
                }
            } catch (NamingException e) {
                e.printStackTrace();
            }
        }
        return names;
    }

    // Uses the static ctx, so connect must have succeeded first. Searches one level below
    // "cn=doocshosts" (the SearchControls default scope) for entries whose host matches and
    // returns the package list of the first entry that has one; every other path returns null.
    public List searchPkgs(String host) {
        String dn = "";
        try {
            String ou[] = {"package-name"};
            for (String ou1 : ou) {
                String base = "cn=doocshosts";
                // the host value is passed as a filter argument so that it gets escaped
                String filter = "host={0}";
                SearchControls sc = new SearchControls();
                String[] ret_attrs = {"package-name"};
                sc.setReturningAttributes(ret_attrs);
                try {
                    NamingEnumeration answer = ctx.search(base, filter, new Object[]{host}, sc);
                    // Reached only when the search itself did not throw, so a non-empty dn means
                    // the base exists.
                    dn = base;
                    while (answer.hasMore()) {
                        SearchResult sr = (SearchResult) answer.next();
                        Attributes attrs = sr.getAttributes();
                        List pkgnames = pkgNamesFromAttrs(attrs);
                        for (int j = 0; j < pkgnames.size(); j++) {
                            Object pkgID = pkgnames.get(j);
                            // pkgNamesFromAttrs adds only Strings, so any non-empty list is
                            // returned at its first element.
                            if (pkgID instanceof String) {
                                return pkgnames;
                            }
                        }
                    }
                } catch (NameNotFoundException e) {
                    // This search path does not exist; try next
                }

                // Once the base has been found there is no reason to try further search paths.
                if (!dn.equals("")) {
                    break;
                }
            }
        } catch (CommunicationException e) {
            System.out.println("Admin Authentication Exception: Could not communicate with user directory.");
            return null;
        } catch (NamingException e) {
            System.out.println("An Error occured while trying to Authenticate Admin.");
            return null;
        }
        if (dn.equals("")) {
            System.out.println("No packages found error");
            return null;
        }
        return null;
    }


    // Joins with ", ", and an empty part yields the other one unchanged: getDN("cn=a",
    // "cn=netinfo") gives "cn=a, cn=netinfo".
    private String getDN(String rdn, String base) {
        if (rdn.length() == 0) {
            return (base);
        }
        if (base.length() == 0) {
            return (rdn);
        }
        return (rdn + ", " + base);
    }

    /**
     * extracts referral info from ReferralException and produces the
     * corresponding LdapURL object.
     */
    public LdapUrl getReferralUrl(ReferralException e) {

        String url = (String) e.getReferralInfo();
        try {
            return new LdapUrl(url);
        } catch (MalformedURLException ex) {
            System.out.println("Invalid url: " + ex.getMessage() + " " + url);
            return null;
        }
    }

    /**
     * Given a fully qualified dn, returns its most specific component
     */
    public String getName(String dn) {
        try {
            NameParser parser = ctx.getNameParser("");
            Name nm = parser.parse(dn);
            return (nm.get(nm.size() - 1));
        } catch (NamingException e) {
            return (null);
        }
    }

    /**
     * ONE level search
     */
    public boolean list(QipInfoNode node, LdapUrl url) {
        DirContext ctx = connect(url);
        boolean moreReferrals;
        LdapUrl myurl;
        SearchControls sc = null;

        if (ctx == null) {    // apparently not connected
            return false;
        }

        String baseDN = url.getDN();

        sc = new SearchControls();
        sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);

        moreReferrals = true;
        while (moreReferrals) {
            try {
                sc.setReturningAttributes(arg);
                NamingEnumeration results = ctx.search(baseDN, this.listFilter, sc);


                // remove the graphical nodes before adding them
                if (results.hasMore()) {
                    node.removeAllChildren();
                }

                while (results.hasMore()) {
                    SearchResult si = (SearchResult) results.next();
                    String name = fixName(si.getName());
                    // Keeps the text after the first '=', so "cn=router1" shows as "router1"; with
                    // no '=', indexOf gives -1 and the whole name is kept.
                    String Node_name = name.substring(name.indexOf("=") + 1);

                    String entryDN = getDN(name, baseDN);
                    myurl = new LdapUrl(url.getHost(), url.getPort(), entryDN);
                    QipInfoNode t = new QipInfoNode(Node_name, myurl);
                    t.setUrl(myurl);
                    checkLeaf(t, si.getAttributes(), myurl);
                    node.add(t);
                }
                moreReferrals = false;
            } catch (ReferralException e) {

                myurl = getReferralUrl(e);
                if (myurl == null) {
                    return false;
                }
                // Use the DN from the returned URL if it is not empty, otherwise
                // refer to the DN of the context from where this referral came
                String name;
                // A referral URL with no DN is given the DN being listed.
                if (myurl.getDN().length() == 0) {
                    myurl.setDN(baseDN);
                    name = url.getDN();
                } else {
                    name = getName(myurl.getDN());
                }
                // Produces labels such as "cn=x [host:389]".
                name = name + " [" + myurl.getHost() + ":" + myurl.getPort() + "]";
                QipInfoNode t = new QipInfoNode(name, myurl);
                // attrs is null here, so checkLeaf always adds the placeholder and the referral
                // node can be expanded.
                checkLeaf(t, null, myurl);
                node.add(t);
                moreReferrals = e.skipReferral();
                try {
                    ctx = (DirContext) e.getReferralContext();
                } catch (NamingException ee) {
                    return false;
                }
            } catch (NamingException e) {
                JOptionPane.showMessageDialog(null, "tree listing failed, reason: " + e.toString(),
                                              "NamingException occured", JOptionPane.ERROR_MESSAGE);
                System.out.println("Tree listing failed: " + e);
                return false;
            }
        }
        return true;
    }

    // Same listing as list(node, url) but with a filter built from filt; a null or empty filt
    // keeps the match-all filter set by connect.
    public boolean list(QipInfoNode node, LdapUrl url, String[] filt) {
        DirContext ctx = connect(url);
        boolean moreReferrals;
        LdapUrl myurl;
        SearchControls sc = null;

        if (ctx == null) {    // apparently not connected
            return false;
        }

        String baseDN = url.getDN();

        sc = new SearchControls();
        sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);

        moreReferrals = true;
        while (moreReferrals) {
            try {
                sc.setReturningAttributes(arg);
                // More than one element gives an OR: {"host=a","ipadr=b"} becomes
                // "(|(host=a)(ipadr=b))", and {"host=a"} becomes "(host=a)". The OR is chosen by
                // array length, so {"host=a", null} becomes "(|(host=a))". The filter is rebuilt
                // on each referral pass with the same result.
                if (filt != null && filt.length > 0) {
                    listFilter = "";
                    if (filt.length > 1) {
                        listFilter = "(|";
                    }
                    for (int i = 0; i < filt.length; i++) {
                        if (filt[i] == null) {
                            continue;
                        }
                        listFilter += "(" + filt[i] + ")";
                    }
                    if (filt.length > 1) {
                        listFilter += ")";
                    }
                }
                NamingEnumeration results = ctx.search(baseDN, this.listFilter, sc);
                // remove the graphical nodes before adding them
                if (results.hasMore()) {
                    node.removeAllChildren();
                }

                while (results.hasMore()) {
                    SearchResult si = (SearchResult) results.next();
                    String name = fixName(si.getName());
                    String Node_name = name.substring(name.indexOf("=") + 1);

                    String entryDN = getDN(name, baseDN);
                    myurl = new LdapUrl(url.getHost(), url.getPort(), entryDN);
                    QipInfoNode t = new QipInfoNode(Node_name, myurl);
                    t.setUrl(myurl);
                    checkLeaf(t, si.getAttributes(), myurl);
                    node.add(t);
                }
                moreReferrals = false;
            } catch (ReferralException e) {
                myurl = getReferralUrl(e);
                if (myurl == null) {
                    return false;
                }
                String name;
                if (myurl.getDN().length() == 0) {
                    myurl.setDN(baseDN);
                    name = url.getDN();
                } else {
                    name = getName(myurl.getDN());
                }
                name = name + " [" + myurl.getHost() + ":" + myurl.getPort() + "]";
                QipInfoNode t = new QipInfoNode(name, myurl);
                checkLeaf(t, null, myurl);
                node.add(t);
                moreReferrals = e.skipReferral();
                try {
                    ctx = (DirContext) e.getReferralContext();
                } catch (NamingException ee) {
                    return false;
                }
            } catch (NamingException e) {
                JOptionPane.showMessageDialog(null, "tree listing failed, reason: " + e.toString(),
                                              "NamingException occured", JOptionPane.ERROR_MESSAGE);
                System.out.println("Tree listing failed: " + e);
                return false;
            }
        }
        return true;
    }

    // JNDI initial context factory for the JDK's LDAP provider.
    private static String DEFAULT_CTX =
            "com.sun.jndi.ldap.LdapCtxFactory";
    // Provider URL written by putDefaultEnv and cache key for connect().
    private static String DEFAULT_LdapUrl = "ldap://hostinfo.example:389";

    // Scope values passed as type to the search methods and used by subSearch to narrow referral
    // scope.
    public static final int BASE = SearchControls.OBJECT_SCOPE;
    public static final int ONE = SearchControls.ONELEVEL_SCOPE;
    public static final int SUB = SearchControls.SUBTREE_SCOPE;

    // Count limit and time limit (milliseconds) for SearchControls; 0 means unlimited, and
    // setDefaults resets both to 0.
    private int limit = 0, timeout = 0;
    private int version = 2;
    // Read and updated by setDefaults; setAnonymBind sets it directly.
    private boolean anonymousBind = false;
    private int indicatorType = 0;
    // checkLeaf adds a placeholder child whenever this is null and hassubordinates is absent.
    private String indicatorAttr[] = null;

    // Written by setDefaults and by list with filters, then read by both list methods.
    private String listFilter = null;
    // Filled by setDefaults from "ldap.attributes.list" on every connect.
    private String[] attributesList = null;
    private boolean showOpAttributes = false;

}
