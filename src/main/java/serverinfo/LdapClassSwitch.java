/*
 * Wraps JNDI access to an LDAP directory of switch information entries. It builds a connection
 * environment, caches one DirContext per provider URL, creates, replaces and deletes switchgeninfo
 * entries, runs attribute-table searches that follow referrals, and fills SwitchInfoNode trees
 * from one-level listings. Every public directory operation first calls connect, which rewrites
 * the environment through putDefaultEnv and setDefaults, resetting credentials, list filter,
 * limits and attribute list, before it reuses or opens a context. The static ctx is overwritten by
 * each connect and is read directly by getName and searchPkgs, so those only work after a connect.
 * Most failures are reported by a Swing dialog or console output and turned into false or null
 * return values.
 */
package serverinfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Hashtable;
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
 * LDAP access class for the server holding the switch information entries.
 */
public class LdapClassSwitch {

	private String          host              = "dirserver.example";
	private int             port              = 389;
	private String          base;
	private Properties      env;
	/**
	 * Static, so it is shared by every instance, while connections is per instance; the most
	 * recent connect call decides what it holds.
	 */
	private static DirContext   ctx;
	/**
	 * Maps a provider URL string (DEFAULT_LdapUrl or LdapUrl.getBase()) to its open DirContext;
	 * connect reuses these entries and disconnect closes and clears them.
	 */
	private Hashtable connections     = new Hashtable();
	/**
	 * Attribute names returned for each entry by both list methods.
	 */
	private String[] arg ={"swname","swipadr","update-date","mac"};
	private static final String DEFAULT_LIST_FILTER = "(objectclass=*)";

	public static final String LDAP_VERSION         = "java.naming.ldap.version";
	private static final String LDAP_ALIAS_OPTION   = "java.naming.ldap.derefAliases";
	private static final String LDAP_DELETE_RDN     = "java.naming.ldap.deleteRDN";
	private static final String LDAP_BINARY_ATTRIBUTES = "java.naming.ldap.attributes.binary";
	private static final String LDAP_SOCKET_FACTORY = "java.naming.ldap.factory.socket";
	private static final String SASL_CLIENT_PKGS = "javax.security.sasl.client.pkgs";

	/**
	 * default constructor, creates an empty environment
	 */
	public LdapClassSwitch() {
		// Starts empty; putDefaultEnv and setDefaults fill it on every connect.
		env = new Properties();
	}

	/**
	 * determines if the anonymous bind or an authenticated bind should by made.
	 */
	public void setAnonymBind(boolean mask) {
		// Only a request: setDefaults reads it through checkUserBind and then rewrites
		// anonymousBind according to whether credentials were found.
		anonymousBind = mask;
	}

	/**
	 * put default connection values in env array, keeping a manager DN and password set before
	 */
	public void putDefaultEnv(){
		// put overwrites host, port, base DN, factory and URL on every call, while putIfAbsent
		// keeps a manager DN or password stored earlier by setUserPassword or loadPropFile.
		env.put("host", host);
		env.put("port", "389");
		env.put("basedn", "cn=switchinfo");
		env.putIfAbsent("managerdn", "cn=admin,cn=switchinfo");
		env.putIfAbsent("password", "<password>");	
		env.put(Context.INITIAL_CONTEXT_FACTORY, DEFAULT_CTX);
		env.put(Context.PROVIDER_URL, DEFAULT_LdapUrl);
	}

	/**
	 * connect to the server using the default parameters
	 */
	public DirContext connect() {
		// Both steps must run before InitialDirContext, which reads env only when it is
		// constructed.
		putDefaultEnv();
		setDefaults();
		try {
			ctx = (DirContext)connections.get(DEFAULT_LdapUrl);
			// A cached context is returned as is, so later changes to env, such as a new password,
			// do not reach it until disconnect clears the cache.
			if (ctx != null) return ctx;
			ctx = new InitialDirContext(env);
			connections.put(DEFAULT_LdapUrl, ctx);
		} catch (NamingException e) {
			// On failure ctx still holds the null read from the cache, so null is returned and
			// callers test for it.
			JOptionPane.showMessageDialog(null, e.toString(), "NamingException occured", JOptionPane.ERROR_MESSAGE);  
			System.err.println(e);
		}
		return (ctx);
	}

	/**
	 * Open a connection, and return a valid DirContext.
	 */
	public DirContext  connect(LdapUrl url) {
		putDefaultEnv();
		setDefaults();
		// Local base shadows the field; it is both the provider URL and the cache key.
		String base = url.getBase();
		env.put(Context.PROVIDER_URL, base);
		env.put("host", url.getHost());
		env.put("port",url.getPort());
		env.put("basedn",url.getDN());		    

		try {
			// Same cache lookup as connect(), but keyed by this URL's base, so each server gets
			// its own context.
			ctx = (DirContext)connections.get(base);
			if (ctx != null) return ctx;
			ctx = new InitialDirContext(env);
			connections.put(base, ctx);
		} catch (NamingException e) {
			JOptionPane.showMessageDialog(null, "Connection failed: " + e.toString(), "NamingException occured", JOptionPane.ERROR_MESSAGE);
			System.err.println(e);
		}
		return (ctx);
	}

	public boolean connectionFailed(LdapUrl url) {
		String base = url.getBase();
		if (base.equals(env.getProperty(Context.PROVIDER_URL))) {
			if (ctx == null)
				return true;
		}
		return (false);
	}

	/** 
	 * Unbind and disconnect from the server
	 */
	public boolean disconnect() {
		try {
			// Closes every cached context and then ctx, which is normally one of them; the cache
			// is cleared and true returned even when a close throws.
			for (Object c : connections.values())
				((DirContext)c).close();
			if (ctx != null) {
				ctx.close();
			}
		} catch (NamingException e) {
			JOptionPane.showMessageDialog(null, "Disconnect failed, reason: " + e.toString(), "NamingException occured", JOptionPane.ERROR_MESSAGE);
			System.out.println("Disconnect failed, reason: " + e);
		}
		connections.clear();
		return true;
	}

	/** 
	 * Read an attribute file (java properties) and set our context variables.
	 */
	public Properties readProperties(BufferedReader r) throws IOException {
		// Returns null when the reader holds no key=value line, so callers must handle null.
		Properties p = null;
		String line;
		while ((line = r.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#"))  
				continue;
			int pos = line.indexOf("=");
			if (pos == -1) {
				System.out.println("Invalid line in properties file: " + line);
				continue;
			}
			String attribute = line.substring(0, pos).toLowerCase().trim();  
			String value = line.substring(pos+1).trim();
			if (p == null) 
				p = new Properties();
			p.put(attribute, value);
		}
		return p;
	}

	public void loadPropFile(File file) throws IOException {
		try (BufferedReader r = new BufferedReader(new FileReader(file))) {
			// Replaces the whole environment, dropping anything set earlier; putDefaultEnv
			// restores the defaults on the next connect.
			env = readProperties(r);
			if (env == null)
				env = new Properties();
		}
	}

	private String get(String key, String defValue) {
		// Falls back to defValue when env is null or lacks the key.
		if (env == null) return defValue;
		String vl = env.getProperty(key);
		return ((vl != null) ? vl : defValue);
	}

	public String[] getAttributesList() {
		// The default is a single space, so with no property the tokenizer finds nothing and an
		// empty array results; "cn sn mail" gives three names.
		String list = get("ldap.attributes.list", " ");
		if (list == null) {
			String[] alist =  new String[1];
			alist[0] = " ";
			return(alist);
		}
		StringTokenizer tokens = new StringTokenizer(list, " ");
		String[] at = new String[tokens.countTokens()];
		int i = 0;
		while (tokens.hasMoreTokens()) {
			at[i] = tokens.nextToken();
			i++;
		}
		return at;
	}

	/* An authenticated bind is made unless anonymous bind was requested */
	private boolean checkUserBind() {
		return (!anonymousBind);
	}

	public void setUserPassword(String pwd) {  
		// Stored under "password", which putDefaultEnv keeps, so it is used from the next connect
		// that opens a new context.
		if (env != null && pwd != null) {
			env.put("password", pwd);
			return;
		}
	}

	/*
	 * Set defaults from the various properties. 
	 */
	private void setDefaults() {
		// Runs on every connect, so limits go back to zero and listFilter back to the default each
		// time.
		timeout         = 0;
		limit           = 0;
		listFilter      = DEFAULT_LIST_FILTER;
		attributesList  = getAttributesList();

		//Your Ldap Server admin username and password are retrieved.
		String userdn = null;
		String userpwd = null;
		// With an anonymous bind requested, userdn stays null and the else branch removes any
		// credentials.
		if (checkUserBind()) {
			userdn = env.getProperty("managerdn");
			userpwd = env.getProperty("password");
		}
		if (userdn != null && userpwd != null) {  
			env.put(Context.SECURITY_PRINCIPAL, userdn);
			env.put(Context.SECURITY_CREDENTIALS, userpwd);
			// The flag is rewritten here; once the else branch sets it true, later connects stay
			// anonymous until setAnonymBind(false) is called.
			anonymousBind = false;
		} else {
			env.remove(Context.SECURITY_PRINCIPAL);
			env.remove(Context.SECURITY_CREDENTIALS);
			anonymousBind = true;
		}
	}

	/*
	 * Check for a leaf in the search result.
	 * Nodes that may have sub-entries get a placeholder child.
	 */
	private void checkLeaf(SwitchInfoNode node, Attributes attrs, LdapUrl url) {
		// The "nothing here" child is a placeholder that makes a node show as expandable before
		// its children are listed.
		SwitchInfoNode more = new SwitchInfoNode("nothing here", url);
		if (attrs != null && (attrs.get("hassubordinates") != null)) {
			try {
				// Only the exact string "TRUE" adds the placeholder; any other value leaves the
				// node a leaf.
				if (!attrs.get("hassubordinates").get().toString().equals("TRUE")) 
					return; 
				else {
					node.add(more);
					return;
				}
			}  catch (NamingException e) {
				System.out.println("subordinates: exception = " + e.toString());
			}
		}
		// indicatorAttr is never assigned here, so when hassubordinates is missing, or reading it
		// throws, the placeholder is added.
		if (indicatorAttr != null &&  attrs != null) {
			return;
		}
		node.add(more);
	}

	private String fixName(String name) {
		// A quoted name loses its first and last character and each '/' gets a backslash:
		// "\"cn=a/b\"" becomes cn=a\/b.
		if (name.length() > 0 && name.charAt(0) == '"') {

			int size = name.length() - 1;
			StringBuilder buf = new StringBuilder();
			for (int i = 1; i < size; i++) {
				if (name.charAt(i) == '/') 
					buf.append("\\");
				buf.append(name.charAt(i));
			}
			return (buf.toString());
		}
		return name;
	}

	private String getFixedDN(String rdn, String base) {
		return getDN(fixName(rdn), base);
	}

	/**
	 * This method does the actual sub-tree search. 
	 * The search arguments and results are prepared for complete search.
	 * Referrals are also handled appropriately.
	 * URL specifies the base DN.
	 * The filter argument is used for filtering the attributes.
	 */
	private boolean subSearch(LdapUrl url, String filter, String []attribs, int scope,
			Vector rs, boolean isCanceled) {

		// Fills rs with one Vector per entry and returns false on cancel, connection failure, a
		// bad referral or a naming error; rows added before the failure stay in rs.
		DirContext ctx = connect(url);
		if (ctx == null) return false;
		String baseDN = url.getDN();
		boolean moreReferrals = true;

		while (moreReferrals) {
			try {
				NamingEnumeration results = search(ctx, baseDN, filter, attribs, scope);
				while (results.hasMore()) {
					SearchResult si = (SearchResult)results.next();
					// isCanceled is a plain value fixed at call time, so true makes the search
					// stop at its first result.
					if (isCanceled) {        // break during searching
						results.close();
						return false;
					}
					// Column 0 holds the entry DN in place of attribs[0] (objectclass), and
					// columns 1.. follow attribs[1..]; a missing attribute gives "".
					Vector vl = new Vector(attribs.length + 1);
					String entryDN = getFixedDN(si.getName(), baseDN);
					LdapUrl myurl = new LdapUrl(url.getHost(), url.getPort(), entryDN);
					vl.addElement(myurl.getDN());		// first column is always DN

					Attributes at = si.getAttributes();
					for(int i = 1; i < attribs.length; i++) {
						Attribute a = at.get(attribs[i]);
						if (a == null) {				// no value in this attribute
							vl.addElement("");
						} else {
							if (a.size() > 1) {			// 1..n elements, we choose space separated list
								NamingEnumeration enm = a.getAll();
								String facs = "";
								while(enm.hasMore()) 
									facs = facs + enm.next().toString() + " ";
								vl.addElement(facs);
							} else 						// single element
								vl.addElement(a.get().toString());
						}
					}
					rs.addElement(vl);
				}
				moreReferrals = false;
			} catch (ReferralException e) {
				LdapUrl myurl = getReferralUrl(e);
				if (myurl == null) return false;
				// A one-level search that meets a referral reads only the referred entry itself
				// (BASE); other scopes are passed through unchanged.
				int subscope = ((scope == ONE)? BASE : scope);
				boolean error = subSearch(myurl, filter, attribs, subscope, rs, isCanceled);
				if(!error) return(error);
				// After the referred server has been searched, the referral is skipped and the
				// loop continues on the context that getReferralContext returns.
				moreReferrals = e.skipReferral();
				try {
					ctx =(DirContext) e.getReferralContext();
				} catch (NamingException e1) {return false;}
			} catch (NamingException e) {
				System.out.println("Search failed:" + e);
				return false;
			}
		}
		return (true);
	}

	/**
	 * Add a new entry
	 */
	public boolean addEntry(SwitchInfoNode node, LdapUrl url) {

		DirContext ctx = connect(url);
		String dn = node.getDN();
		System.out.println("addEntry: node dn = " +dn);
		// The connection is checked after dn is read, so node is dereferenced even when connect
		// fails.
		if (ctx == null) return false;  
		// true makes attribute IDs case-insensitive.
		Attributes mattr = new BasicAttributes(true);
		Attribute oc = new BasicAttribute("objectclass");
		oc.add("top");
		oc.add("switchgeninfo");
		mattr.put(oc);
		// Each getter must return non-null because isEmpty is called on it; empty fields are left
		// out of the entry.
		if (!node.getSwName().isEmpty())
			mattr.put("swname",node.getSwName());
		if (!node.getSwIpAdr().isEmpty())	
			mattr.put("swipadr",node.getSwIpAdr());
		if (!node.getUpDate().isEmpty())	
			mattr.put("update-date", node.getUpDate());
		if (!node.getMacAdr().isEmpty()){
			Attribute pk_attr = new BasicAttribute("macadr");
			// MAC addresses split on spaces and semicolons into separate values, e.g. "aa bb;cc"
			// gives three values.
			StringTokenizer stt = new StringTokenizer(node.getMacAdr(), " ;");
			while (stt.hasMoreTokens())
				pk_attr.add(stt.nextToken());
			mattr.put(pk_attr);
		}

		try {
			ctx.createSubcontext(dn, mattr);
		} catch (NamingException e) {
			JOptionPane.showMessageDialog(null, "addEntry failed, reason: " + e.toString(), "NamingException occured", JOptionPane.ERROR_MESSAGE);
			System.out.println(e.toString());
			return false;
		}
		return true;  
	}

	/**
	 * Modify existing attributes. 
	 *
	 */    
	public boolean modEntry(SwitchInfoNode node, LdapUrl url) {
		DirContext ctx = connect(url);
		String dn = node.getDN();
		if (ctx == null) return false;
		Attributes mattr = new BasicAttributes(true);
		Attribute oc = new BasicAttribute("objectclass");     
		oc.add("top");
		oc.add("switchgeninfo");
		mattr.put(oc);

		if (!node.getSwName().isEmpty())
			mattr.put("swname",node.getSwName());
		if (!node.getSwIpAdr().isEmpty())	
			mattr.put("swipadr",node.getSwIpAdr());
		if (!node.getUpDate().isEmpty())	
			mattr.put("update-date", node.getUpDate());
		if (!node.getMacAdr().isEmpty()){
			Attribute pk_attr = new BasicAttribute("macadr");
			StringTokenizer stt = new StringTokenizer(node.getMacAdr(), " ;");
			while (stt.hasMoreTokens())
				pk_attr.add(stt.nextToken());
			mattr.put(pk_attr);
		}

		try {
			// REPLACE_ATTRIBUTE replaces only the attributes in mattr, so an empty field in node
			// leaves that attribute's stored value as it was.
			ctx.modifyAttributes(dn, DirContext.REPLACE_ATTRIBUTE, mattr);
		} catch (NamingException e) {
			JOptionPane.showMessageDialog(null, "modify_entry failed, reason: " + e.toString(), "NamingException occured", JOptionPane.ERROR_MESSAGE);
			System.out.println(e.toString());   
			return false;
		}
		return true;
	}

	public boolean delEntry(String dn, LdapUrl url) {
		DirContext ctx = connect(url);
		if (ctx == null) return false;
		try {
			// Removes only the named entry; the directory decides what happens when it still has
			// children.
			ctx.destroySubcontext(dn);
		} catch (NamingException e) {
			JOptionPane.showMessageDialog(null, "delete_entry failed, reason: " + e.toString(), "NamingException occured", JOptionPane.ERROR_MESSAGE);
			System.out.println(e.toString());
			return false;
		}
		return true;
	}


	public NamingEnumeration search(LdapUrl url, String dn, String filter, String [] attribs, int type) throws NamingException {

		DirContext ctx = connect(url);
		// Unlike the other public methods, this one throws on connection failure rather than
		// returning null or false.
		if (ctx == null) throw new NamingException("Connection failed: " + url.getBase());
		return search(ctx, dn, filter, attribs, type, true);
	}

	private NamingEnumeration search(DirContext ctx, String dn, String filter, String [] attribs, int type) throws NamingException {
		return search(ctx, dn, filter, attribs, type, true);
	}

	/*
	 * Return the result of search with filter on the selected attributes 
	 */
	private NamingEnumeration search(DirContext ctx, String dn, String filter, String [] attribs, int type, boolean setLimits) throws NamingException {

		SearchControls constraints = new SearchControls();
		constraints.setSearchScope(type);
		constraints.setReturningAttributes(attribs);
		if (setLimits) {
			// Zero for both means no count or time limit; setDefaults resets both to zero on each
			// connect.
			constraints.setCountLimit(limit);
			constraints.setTimeLimit(timeout);
		}
		return ctx.search(dn, filter, constraints);
	}

	/**
	 * Search the LdapUrl server/dn using the specified attributes and filter.
	 * Return the selected attributes in a vector.
	 *
	 */
	public Vector search(LdapUrl url, String filter, String []attribs, boolean subTreeScope, 
			boolean isCanceled) {
		Vector results = new Vector();
		// objectclass is prepended so that column 0 of each row can carry the DN: {swname,
		// swipadr} gives rows [DN, swname, swipadr].
		String attrs[] = new String[attribs.length + 1];
		attrs[0] = "objectclass";
		System.arraycopy(attribs, 0, attrs, 1, attribs.length);
		int scope = (subTreeScope ? SUB : ONE);
		// The boolean result is dropped, so a failed search returns only the rows collected before
		// the failure.
		subSearch(url, filter, attrs, scope, results, isCanceled);
		return results;
	}

	public List pkgNamesFromAttrs(Attributes attrs) { 
		List names = new ArrayList();     
		if (attrs != null) {
			try {
				for (NamingEnumeration ae = attrs.getAll();
						ae.hasMore();) { 
					Attribute attr = (Attribute)ae.next();
					// The ID comparison is case-sensitive; all values of matching attributes are
					// collected as strings.
					if (attr.getID().equals("package-name")) {
						for (NamingEnumeration e = attr.getAll(); e.hasMore(); ) {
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

	/**
	 * Uses the static ctx directly, so a connect must have run first; host is passed as a filter
	 * argument that JNDI substitutes for {0}.
	 */
	public List searchPkgs(String host) {
		String dn = "";
		try {
			// search for host
			String[] ou = {"package-name"};
			for (int i=0; i<ou.length; i++) {
				String base = "cn=doocshosts";
				String filter = "host={0}";
				SearchControls sc = new SearchControls();
				String[] ret_attrs = {"package-name"};
				sc.setReturningAttributes(ret_attrs);
				try {
					NamingEnumeration answer = ctx.search(base, filter, new Object[] {host}, sc);
					// dn is set once the search call returns, so the loop ends after the first
					// base that did not throw NameNotFoundException.
					dn = base;
					while (answer.hasMore()) {
						SearchResult sr = (SearchResult)answer.next();
						Attributes attrs = sr.getAttributes();
						List pkgnames = pkgNamesFromAttrs(attrs);
						for(int j=0;j<pkgnames.size(); j++){
							Object pkgID = pkgnames.get(j);	
							// Returns the package list of the first result that has any
							// package-name value; every other path returns null.
							if(pkgID instanceof String){
								return pkgnames;
							} 
						}
					}  
				} catch (NameNotFoundException e) {}
				if (!dn.equals("")) break;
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



	/* ### convenience methods ################################################# */

	private String getDN(String rdn, String base) {
		// Joins with ", ": rdn "cn=sw1" and base "cn=switchinfo" give "cn=sw1, cn=switchinfo"; an
		// empty side yields the other.
		if (rdn.length() == 0) return base;
		if ( base.length() == 0) return rdn;
		return rdn + ", " + base;
	}
	/*
	 * Extract URL DN and return a valid URL.
	 */
	public LdapUrl getReferralUrl(ReferralException e) {  
		// A malformed referral yields null, which makes subSearch and list return false.
		String url = (String)e.getReferralInfo();
		try {
			return new LdapUrl(url);
		} catch (MalformedURLException ex) {
			System.out.println("Invalid url: " + ex.getMessage() + " " + url);
			return null;
		}
	}

	public String getName(String dn) {
		try {
			// Needs the static ctx from a prior connect; LDAP names index from the right, so the
			// last index is the leftmost RDN, e.g. "cn=sw1,cn=switchinfo" gives "cn=sw1".
			NameParser parser = ctx.getNameParser("");
			Name nm = parser.parse(dn);
			return nm.get(nm.size() - 1);
		} catch (NamingException e) {
			return null;
		}
	}

	/* ### TreeListings methods  ################################################# */
	public boolean list(SwitchInfoNode node, LdapUrl url) {
		// Replaces node's children with one SwitchInfoNode per direct child entry, using
		// listFilter as reset by connect.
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
				// Children are cleared only when results exist, so an empty listing leaves the
				// previous children.
				if(results.hasMore())
					node.removeAllChildren();

				while (results.hasMore()) {
					SearchResult si = (SearchResult)results.next();
					String name = fixName(si.getName());    
					// Display name is the text after the first '=': "cn=sw1" gives "sw1".
					String Node_name = name.substring(name.indexOf("=")+1);
					String entryDN = getDN(name, baseDN);
					LdapUrl myurl = new LdapUrl(url.getHost(), url.getPort(), entryDN);
					SwitchInfoNode t = new SwitchInfoNode(Node_name, myurl);
					t.setUrl(myurl);
					checkLeaf(t, si.getAttributes(), myurl);
					node.add(t);
				}
				moreReferrals = false;
			} catch (ReferralException e) {
				LdapUrl myurl = getReferralUrl(e);
				if (myurl == null) return false;
				String name;
				// A referral without a DN is pointed at the current base DN and named after it;
				// the server part is appended, e.g. "cn=sw1 [host:389]".
				if(myurl.getDN().length() == 0) {
					myurl.setDN(baseDN);
					name = url.getDN();
				} else
					name = getName(myurl.getDN());
				name += " [" + myurl.getHost() + ":" + myurl.getPort() + "]";
				SwitchInfoNode t = new SwitchInfoNode(name, myurl);
				checkLeaf(t, null, myurl);
				node.add(t);
				moreReferrals = e.skipReferral();
				try {
					ctx =(DirContext) e.getReferralContext();
				} catch (NamingException e1) {return false;}
			} catch (NamingException e) {
				JOptionPane.showMessageDialog(null, "tree listing failed, reason: " + e.toString(), "NamingException occured", JOptionPane.ERROR_MESSAGE);
				System.out.println("Tree listing failed: " + e);
				return false;
			}
		}
		return true;
	}

	/**
	 * Lists the children of the node that match any of the
	 * given filter expressions.
	 */
	public boolean list(SwitchInfoNode node, LdapUrl url, String[] filt) {
		DirContext ctx = connect(url);
		if (ctx == null) return false; 
		String baseDN = url.getDN();               
		SearchControls sc = new SearchControls();
		sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);
		boolean moreReferrals = true;
		while (moreReferrals) {
			try {
				sc.setReturningAttributes(arg);
				// Null entries are skipped and a null or empty filt keeps the default from
				// connect; {"cn=a","cn=b"} gives "(|(cn=a)(cn=b))" and {"cn=a"} gives "(cn=a)".
				if(filt!=null && filt.length > 0) {
					listFilter="";
					if (filt.length > 1)
						listFilter="(|";
					for (int i = 0; i < filt.length; i++) {
						if (filt[i] != null) {
							listFilter += "(" + filt[i] + ")";
						}    
					}
					if (filt.length > 1)
						listFilter += ")";
				}
				NamingEnumeration results = ctx.search(baseDN, listFilter, sc);
				if(results.hasMore())
					node.removeAllChildren();
				while (results.hasMore()) {      
					SearchResult si = (SearchResult)results.next();
					String name = fixName(si.getName());    
					String Node_name = name.substring(name.indexOf("=")+1); 
					String entryDN = getDN(name, baseDN);         
					LdapUrl myurl = new LdapUrl(url.getHost(), url.getPort(), entryDN);
					SwitchInfoNode t = new SwitchInfoNode(Node_name, myurl);
					t.setUrl(myurl);
					checkLeaf(t, si.getAttributes(), myurl);
					node.add(t);
				}
				moreReferrals = false;
			} catch (ReferralException e) {
				LdapUrl myurl = getReferralUrl(e);
				if (myurl == null) return false;
				String name;
				if(myurl.getDN().length() == 0) {
					myurl.setDN(baseDN);
					name = url.getDN();
				} else
					name = getName(myurl.getDN());
				name +=  " [" + myurl.getHost() + ":" + myurl.getPort() + "]";
				SwitchInfoNode t = new SwitchInfoNode(name, myurl);
				checkLeaf(t, null, myurl);
				node.add(t);
				moreReferrals = e.skipReferral();
				try {                                                                               
					ctx =(DirContext) e.getReferralContext();
				} catch (NamingException e1) {return false;}
			} catch (NamingException e) {
				JOptionPane.showMessageDialog(null, "tree listing failed, reason: " + e.toString(), "NamingException occured", JOptionPane.ERROR_MESSAGE);
				System.out.println("Tree listing failed: " + e);
				return false;
			}
		}
		return true;
	}               

	// Initial context factory for JNDI.
	private static String DEFAULT_CTX      = "com.sun.jndi.ldap.LdapCtxFactory";

	/**
	 * Serves as both the provider URL and the cache key for connect().
	 */
	private static String DEFAULT_LdapUrl    = "ldap://dirserver.example:389"; 
	/**
	 * BASE, ONE and SUB alias the SearchControls scopes; subSearch narrows ONE to BASE when it
	 * follows a referral.
	 */
	public static final int BASE = SearchControls.OBJECT_SCOPE;
	public static final int ONE  = SearchControls.ONELEVEL_SCOPE;
	public static final int SUB  = SearchControls.SUBTREE_SCOPE;

	private int             limit             = 0;              // 0 = no limit
	private int             timeout           = 0;              // 0 = no limit
	private int             version           = 2;
	/**
	 * False by default, so connections bind with the manager DN and password unless setDefaults
	 * finds them missing.
	 */
	private boolean         anonymousBind     = false;
	private int             indicatorType     = 0;
	private String          indicatorAttr[]   = null;
	/**
	 * Null until the first connect; every connect resets it to DEFAULT_LIST_FILTER before list
	 * builds a custom filter.
	 */
	private String          listFilter        = null;
	private String[] attributesList    = null;
	private boolean         showOpAttributes  = false;
}
