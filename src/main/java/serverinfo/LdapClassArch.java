/*
 * Wraps JNDI access to an LDAP directory of server package entries: it fills an environment
 * Properties object, opens or reuses one DirContext per provider URL, and runs searches, tree
 * listings, adds, modifications and deletions. Each connect variant writes host, port, base DN and
 * provider URL into env and then calls setDefaults, which resets search limits and picks an
 * authenticated or anonymous bind before a context is created or taken from the cache. The search
 * and list paths follow LDAP referrals, either by recursing into the referred URL or by adding a
 * labelled node. Most failures are shown in a Swing dialog or printed rather than thrown. The
 * static ctx field holds the context most recently set by a connect call, and getName and
 * connectionFailed read it.
 */
package serverinfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.Name;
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

/*
    Processes TREE DOOCS LDAP database
*/

public class LdapClassArch {
    private String host = "ldap-arch.example";
    private int port = 389;

    private Properties env;
    /**
     * Static, so every instance shares it; each connect call overwrites it with the context it
     * returns.
     */
    private static DirContext ctx;
    /**
     * Cache keyed by provider URL string; on a hit the stored context is returned as is, so env
     * changes made after the first connect to that URL do not affect it.
     */
    private HashMap<String, DirContext> connections = new HashMap<>();
    /**
     * Attribute names requested for each child entry in list.
     */
    private String[] arg = {"package-name", "server-name", "server-version", "developer",
                                "os-name", "built-date", "serverlib", "clientlib"};

    /**
     * Matches every entry; setDefaults copies it into listFilter, which list uses.
     */
    private static final String DEFAULT_LIST_FILTER = "(objectclass=*)";

    public static final String LDAP_VERSION =
                               "java.naming.ldap.version";
    private static final String LDAP_ALIAS_OPTION =
                               "java.naming.ldap.derefAliases";
    private static final String LDAP_DELETE_RDN =
                               "java.naming.ldap.deleteRDN";
    private static final String LDAP_BINARY_ATTRIBUTES =
                               "java.naming.ldap.attributes.binary";
    private static final String LDAP_SOCKET_FACTORY =
                               "java.naming.ldap.factory.socket";
    private static final String SASL_CLIENT_PKGS =
                               "javax.security.sasl.client.pkgs";

    /**
     * env starts empty; the connect methods fill it and loadPropFile replaces it.
     */
    public LdapClassArch() {
        this.env = new Properties();
    }

    /**
     * A true value makes setDefaults skip the credentials; setDefaults also overwrites this flag
     * on every connect, depending on whether both credentials were found.
     */
    public void setAnonymBind(boolean mask) {
        anonymousBind = mask ;
    }

    /**
     * host, port, basedn and the provider URL are overwritten on each call, while putIfAbsent
     * keeps a managerdn or password already placed by loadPropFile or setUserPassword.
     */
    public void putDefaultEnv() {
        env.put("host", host);
        env.put("port", "389");
        env.put("basedn", "cn=servarch");
        env.putIfAbsent("managerdn", "cn=admin,cn=servarch");
        env.putIfAbsent("password", "PASSWORD_PLACEHOLDER");
        env.put(Context.INITIAL_CONTEXT_FACTORY, DEFAULT_CTX);
        env.put(Context.PROVIDER_URL, DEFAULT_LdapUrl);
    }

    /**
     * Leaves managerdn and password untouched, so whatever credentials env already holds are also
     * used against the auth server.
     */
    public void putAuthEnv() {
        env.put("host", "ldap-auth.example");
        env.put("port", "389");
        env.put("basedn", "dc=example,dc=org");
        env.put(Context.INITIAL_CONTEXT_FACTORY, DEFAULT_CTX);
        env.put(Context.PROVIDER_URL, DEFAULT_AUTHUrl);
    }

    /**
     * On a cache miss ctx is null, and if creating the context throws it stays null, so callers
     * get null on failure.
     */
    public DirContext connectAuth() {
        putAuthEnv();
        setDefaults();

        try {
            // The cache is checked only after env has been rebuilt, so a hit ignores the freshly
            // set environment.
            ctx = connections.get(DEFAULT_AUTHUrl);
            if (ctx != null) return ctx;

            ctx = new InitialDirContext(env);
            connections.put(DEFAULT_AUTHUrl, ctx);
        } catch (NamingException e) {
            JOptionPane.showMessageDialog(null, e.toString(), "NamingException occured",
                    JOptionPane.ERROR_MESSAGE);
            System.err.println(e);
        }
        return ctx;
    }

    /**
     * Same flow as connectAuth but against the default URL; returns null if the context cannot be
     * created.
     */
    public DirContext connect() {
        putDefaultEnv();
        setDefaults();

        try {
            ctx = connections.get(DEFAULT_LdapUrl);
            if (ctx != null) return ctx;
            ctx = new InitialDirContext(env);
            connections.put(DEFAULT_LdapUrl, ctx);
        } catch (NamingException e) {
           JOptionPane
            .showMessageDialog(null, e.toString(), "NamingException occured", JOptionPane.ERROR_MESSAGE);
            System.err.println(e);
        }
        return ctx;
    }

    /**
     * Starts from the default environment and then overrides provider URL, host, port and base DN
     * with the url's values; url.getBase() is the cache key.
     */
    public DirContext connect(LdapUrl url) {
        putDefaultEnv();
        setDefaults();

        String base = url.getBase();
        env.put(Context.PROVIDER_URL, base);
        env.put("host", url.getHost());
        env.put("port", url.getPort());
        env.put("basedn", url.getDN());

    try {
        ctx = (DirContext) connections.get(base);
        if (ctx != null) return ctx;
        ctx = new InitialDirContext(env);
        connections.put(base, ctx);
        } catch (NamingException e) {
    JOptionPane
        .showMessageDialog(null, "Connection failed: " +
                           e.toString(), "NamingException occured", JOptionPane.ERROR_MESSAGE);
            System.err.println(e);
        }
        return ctx;
    }

    /**
     * True only if the most recent environment targeted this url's base and the shared ctx is
     * null, so it reflects the last connect attempt only.
     */
    public boolean connectionFailed(LdapUrl url) {
        String base = url.getBase();
        return (base.equals(env.getProperty(Context.PROVIDER_URL))) && (ctx == null);
    }

    /**
     * If any close throws, the remaining contexts in the loop are not closed, but the cache is
     * still cleared and true is returned.
     */
    public boolean disconnect() {
        try {
            for (DirContext c : connections.values()) c.close();
            if (ctx != null) ctx.close();
        } catch (NamingException e) {
           JOptionPane
            .showMessageDialog(null, "Disconnect failed, reason: " +
                           e.toString(), "NamingException occured", JOptionPane.ERROR_MESSAGE);
            System.out.println("Disconnect failed, reason: " + e);
        }
        connections.clear();
        return true;
    }

    /**
     * Splits each line at its first '=', so "A=b=c" gives key "a" and value "b=c"; keys are
     * lowercased. Returns null when no valid line exists, so callers must handle null.
     */
    public Properties readProperties(BufferedReader r) throws IOException {
        String line;
        Properties p = null;
        while ((line = r.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#"))
                continue;
            int pos = line.indexOf("=");
            if (pos == -1) {
                System.out.println("Invalid line in properties file: " + line);
                continue;
            }
            String attribute = line.substring(0, pos).
                               toLowerCase().trim();
            String value = line.substring(pos + 1).trim();
            if (p == null) p = new Properties();
            p.put(attribute, value);
        }
        return p;
    }

    /**
     * Replaces env wholesale, discarding earlier settings; a file with no valid lines yields an
     * empty Properties.
     */
    public void loadPropFile(File file) throws IOException {
        try (BufferedReader r = new BufferedReader(new FileReader(file))) {
            env = readProperties(r);
            if (env == null) env = new Properties();
        }
    }

    private String get(String key, String defValue) {
        if (this.env == null) return defValue;
        String vl = this.env.getProperty(key);
        return (vl != null) ? vl : defValue;
    }

    /**
     * Splits the space-separated "ldap.attributes.list" value; when the key is absent the default
     * " " has no tokens, giving an empty array. Example: "cn sn mail" becomes {"cn","sn","mail"}.
     */
    public String[] getAttributesList() {
        String list = get("ldap.attributes.list", " ");
        if (list == null) {
            String[] alist = new String[1];
            alist[0] = " ";
            return alist;
        }
        StringTokenizer tokens =   new StringTokenizer(list, " ");
        String[] at = new String[tokens.countTokens()];
        int i = 0;
        while (tokens.hasMoreTokens()) {
            at[i] = tokens.nextToken();
            i++;
        }
        return at;
    }

    private boolean checkUserBind() {
        return (!anonymousBind);
    }

    /**
     * Stored under the key that putDefaultEnv preserves and setDefaults reads as the bind
     * credential.
     */
    public void setUserPassword(String pwd) {
        if ((this.env == null) || (pwd == null)) return;
        this.env.put("password", pwd);
    }

    /**
     * Must run after env is populated because it reads managerdn and password. Limit and timeout
     * of 0 mean no limit in SearchControls. Credentials are set only when anonymous bind is off
     * and both values exist; otherwise they are removed and anonymousBind becomes true, which then
     * stays true on later connects until setAnonymBind(false) is called.
     */
    private void setDefaults() {
        this.timeout = 0;
        this.limit = 0;
        this.listFilter = DEFAULT_LIST_FILTER;
        this.attributesList = getAttributesList();
        String userdn = null;
        String userpwd = null;
        if (checkUserBind()) {
            userdn = this.env.getProperty("managerdn");
            userpwd = this.env.getProperty("password");
        }

        if ((userdn == null) || (userpwd == null)) {
            this.env.remove(Context.SECURITY_PRINCIPAL);
            this.env.remove(Context.SECURITY_CREDENTIALS);
            this.anonymousBind = true;
        } else {
            this.env.put(Context.SECURITY_PRINCIPAL, userdn);
            this.env.put(Context.SECURITY_CREDENTIALS, userpwd);
            this.anonymousBind = false;
        }
    }

    /**
     * Adds a "nothing here" child so the node shows as expandable. When hassubordinates is
     * present, the child is added only for the value "TRUE" and the method returns; a
     * NamingException there falls through to the second check. indicatorAttr is only ever assigned
     * null in this class, so without hassubordinates a placeholder is always added.
     */
    private void checkLeaf(ServInfoNode node, Attributes attrs, LdapUrl url){
        ServInfoNode more = new ServInfoNode("nothing here", url);
        if (attrs != null && attrs.get("hassubordinates") != null) {
            try {
                if ((attrs.get("hassubordinates").get().toString()).equals("TRUE")) {
                    node.add(more);
                }
                return;
            } catch (NamingException e) {
                System.out.println("subordinates: exception = " + e.toString());
            }
        }
        if ((indicatorAttr == null) || (attrs == null)) {
            node.add(more);
        }


    }

    /**
     * When the name starts with a double quote, the first and last characters are dropped and each
     * '/' inside gets a backslash before it. Example: "cn=a/b" in quotes (9 characters) becomes
     * cn=a\/b.
     */
    private String fixName(String name) {
        if (name.length() > 0 && name.charAt(0) == '"') {
            int size = name.length() - 1;
            StringBuilder buf = new StringBuilder();
            for (int i = 1; i < size; i++) {
                if (name.charAt(i) == '/')
                    buf.append("\\");
                buf.append(name.charAt(i));
            }

            return buf.toString();
        } else {
            return name;
        }
    }

    private String getFixedDN(String rdn, String base) {
        return getDN(fixName(rdn), base);
    }

    /**
     * Appends one Vector per entry to rs: element 0 is the entry DN, then the first value of
     * attribs[1] onward in order, with "" for a missing attribute; attribs[0] is skipped because
     * the public search puts objectclass there. Returns false on cancel, connection or search
     * failure or an unusable referral, and rows already added stay in rs.
     */
    private boolean subSearch(LdapUrl url, String filter, String[] attribs,
                            int scope, Vector rs, boolean isCanceled) {
        DirContext ctx = connect(url);
        if (ctx == null) return false;
        String baseDN = url.getDN();

        boolean moreReferrals = true;
        while (moreReferrals) {
            try {
                NamingEnumeration results = search(ctx, baseDN, filter,
                attribs, scope);
                while (results.hasMore()) {
                    SearchResult si = (SearchResult) results.next();
                    // A true isCanceled closes the enumeration on the first result and stops.
                    if (isCanceled) {
                        results.close();
                        return false;
                    }

                    Vector vl = new Vector(attribs.length + 1);

                    // si.getName() is relative to baseDN. Example: "cn=x" under "cn=servarch"
                    // gives "cn=x, cn=servarch".
                    String entryDN = getFixedDN(si.getName(), baseDN);
                    LdapUrl myurl = new LdapUrl(url.getHost(), url.getPort(),
                    entryDN);
                    vl.addElement(myurl.getDN());

                    Attributes at = si.getAttributes();
                    for (int i = 1; i < attribs.length; i++) {
                        Attribute a = at.get(attribs[i]);
                        if (a == null) {
                            vl.addElement("");
                        } else {
                            vl.addElement(a.get().toString());
                        }
                    }

                    rs.addElement(vl);
                }
                moreReferrals = false;
            } catch (ReferralException e) {
                LdapUrl myurl = getReferralUrl(e);
                if (myurl == null) return false;
                int subscope = scope;
                if (subscope == ONE) subscope = BASE;
                boolean error = subSearch(myurl, filter, attribs, subscope,
                rs, isCanceled);
                // The recursive call returns true on success, so false aborts; otherwise the loop
                // repeats the search on the next referral's context while skipReferral reports
                // more.
                if (!error) return error;
                moreReferrals = e.skipReferral();
                try {
                    ctx = (DirContext) e.getReferralContext();
                } catch (NamingException ne) { return false; }
            } catch (NamingException e) {
                System.out.println("Search failed:" + e);
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike subSearch, no DN column is added, attributes are read from index 0, and every value
     * of a multi-valued attribute is appended, so row length can vary. Example: attribs
     * {"uid","memberUid"} with three memberUid values gives a row of four strings.
     */
    private boolean subSearchAuth(LdapUrl url, String filter, String[] attribs,
                            int scope, Vector rs, boolean isCanceled) {
        DirContext ctx = connect(url);
        if (ctx == null) return false;
        String baseDN = url.getDN();

        boolean moreReferrals = true;
        while (moreReferrals) {
            try {
                NamingEnumeration results = search(ctx, baseDN, filter,
                attribs, scope);
                while (results.hasMore()) {
                    SearchResult si = (SearchResult) results.next();
                    if (isCanceled) {
                        results.close();
                        return false;
                    }

                    Attributes at = si.getAttributes();
                    Vector vl = new Vector(attribs.length);

                    for (int i = 0; i < attribs.length; i++) {
                        Attribute a = at.get(attribs[i]);
                        if (a == null) {
                            vl.addElement("");
                        } else {
                            for (int  k = 0; k < a.size(); k++) {
                                vl.addElement(a.get(k).toString());
                            }
                        }
                    }
                    rs.addElement(vl);
                 }
                moreReferrals = false;
            } catch (ReferralException e) {
                LdapUrl myurl = getReferralUrl(e);
                if (myurl == null) return false;
                int subscope = scope;
                if (subscope == ONE) subscope = BASE;
                boolean error = subSearchAuth(myurl, filter, attribs, subscope,
                rs, isCanceled);
                if (!error) return error;
                moreReferrals = e.skipReferral();
                try {
                    ctx = (DirContext) e.getReferralContext();
                } catch (NamingException ne) { return false; }
            } catch (NamingException e) {
                System.out.println("Search failed:" + e);
                return false;
            }
        }
        return true;
  }

    /**
     * Creates the entry at the node's DN with objectclass top and dev; package-name and
     * server-version are written only when not equal to "". BasicAttributes(true) makes attribute
     * IDs case-insensitive.
     */
    public boolean addEntry(ServInfoNode node, LdapUrl url) {
        DirContext ctx = connect(url);
        String dn = node.getDN();
        System.out.println("addEntry: node dn = " + dn);
        if (ctx == null) return false;
        Attributes mattr = new BasicAttributes(true);
        Attribute oc = new BasicAttribute("objectclass");
        oc.add("top");
        oc.add("dev");
        mattr.put(oc);

        if (!"".equals(node.getPckgName())) mattr.put("package-name", node.getPckgName());
        if (!"".equals(node.getPckgVers())) mattr.put("server-version", node.getPckgVers());

        try {
            ctx.createSubcontext(dn, mattr);
        } catch (NamingException e) {
            JOptionPane.showMessageDialog(null, "addEntry failed, reason: " +
                           e.toString(), "NamingException occured", JOptionPane.ERROR_MESSAGE);
            System.out.println(e.toString());
            return false;
        }
        return true;
    }

    /**
     * REPLACE_ATTRIBUTE replaces objectclass and package-name with these values and leaves
     * server-version and other attributes as they are; package-name is skipped only when null
     * here, not when empty.
     */
    public boolean modEntry(ServInfoNode node, LdapUrl url) {
        DirContext ctx = connect(url);
        String dn = node.getDN();
        if (ctx == null) return false;
        Attributes mattr = new BasicAttributes(true);
        Attribute oc = new BasicAttribute("objectclass");
        oc.add("top");
        oc.add("dev");
        mattr.put(oc);

        if (node.getPckgName() != null) mattr.put("package-name", node.getPckgName());

        try {
            ctx.modifyAttributes(dn, DirContext.REPLACE_ATTRIBUTE, mattr);
        } catch (NamingException e) {
            JOptionPane.showMessageDialog(null, "modify_entry failed, reason: " +
                           e.toString(), "NamingException occured", JOptionPane.ERROR_MESSAGE);
            System.out.println(e.toString());
            return false;
        }
        return true;
    }

    /**
     * Deletes the entry named by dn; failures show a dialog and return false.
     */
    public boolean delEntry(String dn, LdapUrl url) {
        DirContext ctx = connect(url);
        if (ctx == null) return false;

        try {
            ctx.destroySubcontext(dn);
        } catch (NamingException e) {
           JOptionPane.showMessageDialog(null, "delete_entry failed, reason: " +
                           e.toString(), "NamingException occured", JOptionPane.ERROR_MESSAGE);
            System.out.println(e.toString());
            return false;
         }
        return true;
    }

    /**
     * Unlike the other entry points, a failed connection is thrown as a NamingException instead of
     * returned as false.
     */
    public NamingEnumeration search(LdapUrl url, String dn, String filter,
                             String[] attribs, int type) throws NamingException {
        DirContext ctx = this.connect(url);
        if (ctx == null) throw new NamingException("Connection failed: " + url.getBase());
        return search(ctx, dn, filter, attribs, type, true);
    }

    private NamingEnumeration search(DirContext ctx, String dn, String filter,
                             String[] attribs, int type) throws NamingException {
        return search(ctx, dn, filter, attribs, type, true);
    }

    /**
     * limit and timeout become the count and time limits, where 0 means no limit; every caller in
     * this class passes true for setLimits.
     */
    private NamingEnumeration search(DirContext ctx, String dn, String filter,
                             String[] attribs, int type, boolean setLimits) throws NamingException {
        SearchControls  constraints = new SearchControls();
        constraints.setSearchScope(type);
        constraints.setReturningAttributes(attribs);
        if (setLimits) {
            constraints.setCountLimit(this.limit);
            constraints.setTimeLimit(this.timeout);
        }
        return ctx.search(dn, filter, constraints);
    }

    /**
     * Prepends objectclass so subSearch's loop from index 1 lines up with the caller's names.
     * Example: {"package-name"} becomes {"objectclass","package-name"}, giving rows like [DN,
     * package-name value]. The result of subSearch is discarded, so partial rows come back on
     * failure.
     */
    public Vector search(LdapUrl url, String filter, String[] attribs,
                            boolean subTreeScope, boolean isCanceled) {
        Vector results = new Vector();
        String[] attrs = new String[attribs.length + 1];
        attrs[0] = "objectclass";
        System.arraycopy(attribs, 0, attrs, 1, attribs.length);
        int scope = subTreeScope ? SUB : ONE;
        subSearch(url, filter, attrs, scope, results, isCanceled);
       return results;
    }

    /**
     * No objectclass is prepended because subSearchAuth reads attributes from index 0.
     */
    public Vector searchAuth(LdapUrl url, String filter, String[] attribs,
                            boolean subTreeScope, boolean isCanceled) {
        Vector results = new Vector();
        int scope = subTreeScope ? SUB : ONE;
        subSearchAuth(url, filter, attribs, scope, results, isCanceled);
        return results;
    }

    /**
     * Example: rdn "cn=a", base "cn=servarch" gives "cn=a, cn=servarch"; an empty side returns the
     * other unchanged.
     */
    private String getDN(String rdn, String base) {
        if (rdn.length() == 0) return base;
        if (base.length() == 0) return rdn;
        return rdn + ", " + base;
    }

  /*
   *  This method currently handles just a single referral
   */
    public LdapUrl getReferralUrl(ReferralException e) {
        // Only the current referral's info is read and cast to String; a malformed URL returns
        // null, which every caller treats as failure.
        String url = (String)e.getReferralInfo();
        try {
            return new LdapUrl(url);
        } catch (MalformedURLException ex) {
            System.out.println("Invalid url: " + ex.getMessage() + " " + url);
            return null;
        }
    }

    /**
     * Uses the shared ctx, so a connect must have run first. JNDI numbers LDAP name components
     * from the right, so index size-1 is the leftmost RDN: "cn=a, cn=servarch" gives "cn=a".
     * Returns null on NamingException.
     */
    public String getName(String dn){
        try {
            NameParser parser = ctx.getNameParser("");
            Name nm = parser.parse(dn);
            return nm.get(nm.size()-1);
        } catch (NamingException e) {
            return null;
        }
    }

    /**
     * One-level search of the url's DN with listFilter, which connect has just set through
     * setDefaults; each result becomes a child node carrying its own LdapUrl, and each referral
     * becomes a child labelled with host and port.
     */
    public boolean list(ServInfoNode node, LdapUrl url) {
        DirContext ctx = connect(url);
        if (ctx == null) return false;

        String baseDN = url.getDN();
        SearchControls sc = new SearchControls();
        sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);

        boolean moreReferrals = true;
        while (moreReferrals) {
            try {
                sc.setReturningAttributes(arg);
                NamingEnumeration results = ctx.search(baseDN, listFilter, sc);
                while (results.hasMore()) {
                    SearchResult si = (SearchResult) results.next();
                    String name = fixName(si.getName());
                    // Text after the first '=', so "cn=dev1" gives node name "dev1".
                    String Node_name = name.substring(name.indexOf("=") + 1);

                    String entryDN = getDN(name, baseDN);
                    LdapUrl myurl = new LdapUrl(url.getHost(), url.getPort(),
                    entryDN);
                    ServInfoNode t = new ServInfoNode(Node_name, myurl);
                    t.setUrl(myurl);
                    // Called before node.add so the child already carries its expand placeholder.
                    checkLeaf(t, si.getAttributes(), myurl);
                    node.add(t);
                }
                moreReferrals = false;
            } catch (ReferralException e) {
                LdapUrl myurl = getReferralUrl(e);
                if (myurl == null) return false;
                String name;
                // A referral without a DN reuses the current base DN, so expanding the node
                // searches the same subtree on the referred server.
                if (myurl.getDN().length() == 0) {
                    myurl.setDN(baseDN);
                    name = url.getDN();
                } else {
                    name = getName(myurl.getDN());
                }
                name = name + " [" + myurl.getHost() + ":" + myurl.getPort() + "]";
                ServInfoNode t = new ServInfoNode(name, myurl);
                // With attrs null, checkLeaf always adds the placeholder, so referral nodes are
                // always expandable.
                checkLeaf(t, null, myurl);
                node.add(t);
                moreReferrals = e.skipReferral();
                try {
                    ctx = (DirContext) e.getReferralContext();
                } catch (NamingException ne) { return false; }
            } catch (NamingException e) {
                JOptionPane.showMessageDialog(null, "tree listing failed, reason: " +
                           e.toString(), "NamingException occured", JOptionPane.ERROR_MESSAGE);
                System.out.println("Tree listing failed: " + e);
                return false;
            }
        }

        return true;
    }

    /**
     * The two provider URLs also serve as keys in the connections cache.
     */
    private static String DEFAULT_CTX = "com.sun.jndi.ldap.LdapCtxFactory";
    private static String DEFAULT_LdapUrl = "ldap://ldap-arch.example:389";
    private static String DEFAULT_AUTHUrl = "ldap://ldap-auth.example:389";

    /**
     * Aliases for the SearchControls scopes; ONE is swapped for BASE when following referrals.
     */
    public static final int BASE = SearchControls.OBJECT_SCOPE;
    public static final int ONE = SearchControls.ONELEVEL_SCOPE;
    public static final int SUB = SearchControls.SUBTREE_SCOPE;

    /**
     * limit and timeout are reset to 0 by setDefaults on every connect.
     */
    private int limit = 0;
    private int timeout = 0;
    private int version = 2;
    private boolean anonymousBind = false;
    private int indicatorType = 0;
    private String[] indicatorAttr = null;
    private String listFilter = null;
    private String[] attributesList = null;
    private boolean showOpAttributes = false;
}
