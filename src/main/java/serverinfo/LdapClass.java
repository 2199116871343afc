/*
 * Wraps JNDI access to an LDAP directory, populating tree nodes and collecting search rows. The
 * connect methods fill env, choose bind credentials in setDefaults and cache one DirContext per
 * provider URL in connections. The static ctx holds whichever context was returned last. list
 * turns an entry's one-level children into ServInfoNode children, search and searchAuth gather
 * attribute rows into Vectors, and addEntry, modEntry, modHostEntry and delEntry write entries.
 * Every operation on a url calls connect(url) first, reusing the cached context for that base
 * until disconnect empties the cache.
 */
package serverinfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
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

public class LdapClass
{

	private String host = "ldap-master.example";
	private Properties env;
	/**
	 * Static, so it is shared by every LdapClass instance; each connect call overwrites it, and
	 * connectionFailed, disconnect and getName all act on whichever context was set last.
	 */
	static private DirContext ctx;
	/**
	 * Maps a provider URL string to its open DirContext; a hit skips opening and binding a new
	 * connection.
	 */
	private HashMap connections = new HashMap();
	/**
	 * Attributes requested for each child by both list methods.
	 */
	private String arg[] = new String[]{"package-name", "server-name", "server-version", "developer", "os-name", "built-date", "serverlib", "clientlib", "facility"};

      private static final String DEFAULT_LIST_FILTER = "(objectclass=*)";

      public static final String LDAP_VERSION = "java.naming.ldap.version";
      /** Alias option specifiers used with DEREF_ALIAS_OPTION property. */
      private static final String LDAP_ALIAS_OPTION = "java.naming.ldap.derefAliases";
      /** RDN deletion option that specifies whether to use old-rdn. */
      private static final String LDAP_DELETE_RDN = "java.naming.ldap.deleteRDN";
      /** Option for MODIFY operation on treatment of attributes with a base64 encoded value. */
      private static final String LDAP_BINARY_ATTRIBUTES = "java.naming.ldap.attributes.binary";
      /** Option for specifying a socket factory to use for the connection. */
      private static final String LDAP_SOCKET_FACTORY = "java.naming.ldap.factory.socket";
      /** Option for specifying possible SASL client packages to use during bind. Used with SEARCH_MODE_LDAP_BIND. */
      private static final String SASL_CLIENT_PKGS = "javax.security.sasl.client.pkgs";

     /**
      * env starts empty; the connect methods fill it before each bind.
      */
     public LdapClass(){
	     env = new Properties();}

     public void setAnonymBind(boolean mask)
     {
    	 // Takes effect at the next connect: setDefaults then skips the manager DN and password
    	 // and binds without credentials.
    	 anonymousBind = mask;
     }

    /**
     * Runs on every connect, so values that loadPropFile stored under host, port, basedn and the
     * JNDI keys are replaced each time; a manager DN and password set before (by loadPropFile,
     * setUserPassword or putAuthEnv) are kept, as are other keys such as ldap.attributes.list.
     */
    public void putDefaultEnv(){
 	    env.put("host", host);
 	    env.put("port", "389");
 	    env.put("basedn", "dc=serverinfo");
 	    env.putIfAbsent("managerdn", "cn=admin,dc=serverinfo");
 	    env.putIfAbsent("password", "<LDAP_ADMIN_PASSWORD>");
 	    env.put(Context.INITIAL_CONTEXT_FACTORY, DEFAULT_CTX);
 	    env.put(Context.PROVIDER_URL, DEFAULT_LdapUrl);
      }

    public void putAuthEnv(){
   	    env.put("host", "ldap-auth.example");
	    env.put("port", "389");
	    env.put("basedn", "o=example,c=de");
	    env.put("managerdn", "uid=ldapuser,ou=people,ou=rgy,o=example,c=de");
	    env.put("password", "<LDAP_AUTH_PASSWORD>");
	    env.put(Context.INITIAL_CONTEXT_FACTORY, DEFAULT_CTX);
	    env.put(Context.PROVIDER_URL, DEFAULT_AUTHUrl);
	  }

     /**
      *  Connects the admin to the ldap and returns the context.
      */


     public DirContext connectAuth(){
 	 // The auth environment must be in place before setDefaults, which copies its managerdn and
 	 // password into the JNDI security keys.
 	 putAuthEnv();
 	 setDefaults();
 	 try {
 	     // A cached context for the auth URL is returned as is, without binding again.
 	     ctx = (DirContext)connections.get(DEFAULT_AUTHUrl);
 	     if (ctx != null){
 		 return ctx;
 	     }
 	     ctx = new InitialDirContext(env);
 	     connections.put(DEFAULT_AUTHUrl, ctx);
 	 } catch (NamingException e) {
 	     JOptionPane.showMessageDialog(null, e.toString(), "NamingException occured", JOptionPane.ERROR_MESSAGE);
 	     System.err.println(e);
 	     }
 	 // Null when the bind failed and no context was cached before.
 	 return ctx;
        }


     public DirContext connect(){
	 putDefaultEnv();
  	 setDefaults();
  	 try {
  	     ctx = (DirContext)connections.get(DEFAULT_LdapUrl);
  	     if (ctx != null){
  		 return ctx;
  	     }
  	     ctx = new InitialDirContext(env);
  	     connections.put(DEFAULT_LdapUrl, ctx);
  	 } catch (NamingException e) {
  	     JOptionPane.showMessageDialog(null, e.toString(), "NamingException occured", JOptionPane.ERROR_MESSAGE);
  	     System.err.println(e);
  	     }
  	 return ctx;
        }

     public DirContext connect(LdapUrl url){
 	 putDefaultEnv();
 	 setDefaults();
 	 String base = url.getBase();
 	 // The URL's base replaces the default provider URL and is also the cache key, so two urls
 	 // with the same base share one context whatever their DN.
 	 env.put(Context.PROVIDER_URL, base);
 	 env.put("host", url.getHost());
 	 env.put("port", url.getPort());
 	 env.put("basedn", url.getDN());
 	 try {
 	     ctx = (DirContext)connections.get(base);
 	     if (ctx != null){
 		 return ctx;
 	     }
 	     ctx = new InitialDirContext(env);
 	     connections.put(base, ctx);
 	 } catch (NamingException e) {
 	     JOptionPane.showMessageDialog(null, "Connection failed: "+e.toString(), "NamingException occured", JOptionPane.ERROR_MESSAGE);
 	     System.err.println(e);
 	     }
 	 return ctx;
        }

     /**
      * True only when url's base equals the provider URL last placed in env and the last connect
      * left ctx null; any other base gives false.
      */
     public boolean connectionFailed(LdapUrl url){
 	 String base = url.getBase();
 	 if(base.equals(env.getProperty(Context.PROVIDER_URL))){
 	     if(ctx == null) return true;
 	 }
 	 return false;
     }

    /**
     * Closes every cached context and the one currently in ctx, then empties the cache so the next
     * connect opens a new one; the result is true either way.
     */
    public boolean disconnect(){
     try {
 	 for (Object c : connections.values()) ((DirContext)c).close();
 	 if (ctx != null)
 	     ctx.close();
     } catch (NamingException e) {
    	 JOptionPane.showMessageDialog(null, "Disconnect failed, reason: "+e.toString(), "NamingException occured", JOptionPane.ERROR_MESSAGE);
 	 System.out.println("Disconnect failed, reason: "+ e);
     }
     connections.clear();

     return true;
    }

    /**
     * Splits each line at its first '=', lower-cases and trims the key and trims the value, so
     * "Port = 389" stores port -> 389. Blank and # lines are skipped, lines without '=' are
     * reported, and a reader with no valid line yields null.
     */
    public Properties readProperties(BufferedReader r)throws IOException
    {
	String line;
	Properties p = null;
	while ((line = r.readLine()) != null) {
	    line = line.trim();
	    if ((line.length() == 0) || line.startsWith("#")){
			continue;}
	    int pos = line.indexOf("=");
	    if (pos == -1) {
		System.out.println("Invalid line in properties file: "+
				   line);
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

    public void loadPropFile(File file) throws IOException
    {
	try (BufferedReader r = new BufferedReader(new FileReader(file))) {
	    // Replaces env entirely; a file with no valid line leaves env empty.
	    env = readProperties(r);
	    if (env == null) env = new Properties();
	}
    }

    private String get(String key, String defValue) {
	if (env == null) return defValue;
	String vl = env.getProperty(key);
	return vl != null ? vl : defValue;
    }

    public String[] getAttributesList()
    {
	// The default is a single space, which splits into no tokens, so an unset key gives an empty
	// array; "cn sn" gives [cn, sn].
	String list = get("ldap.attributes.list", " ");
	if (list == null) return new String[] {" "};
	StringTokenizer tokens = new StringTokenizer(list, " ");

	String[] at = new String[tokens.countTokens()];
	int i = 0;
	while(tokens.hasMoreTokens()) at[i++] = tokens.nextToken();

	return at;
    }

    private boolean checkUserBind()
    {
		return !anonymousBind;
    }

    public void setUserPassword(String pwd)
    {
		if (env == null || pwd == null)
			return;
		env.put("password", pwd);
    }

    /**
     * Runs on every connect: zero count and time limits mean no limit in SearchControls, and the
     * list filter goes back to (objectclass=*).
     */
    private void setDefaults()
    {
	timeout = 0;
	limit = 0;
	listFilter = DEFAULT_LIST_FILTER;
	attributesList = getAttributesList();

	String userdn = null;
	String userpwd = null;

	if (checkUserBind()) {
	    userdn = env.getProperty("managerdn");
	    userpwd = env.getProperty("password");
	}
	// With both credentials present the bind is authenticated; otherwise the security keys are
	// removed and anonymousBind becomes true, so checkUserBind skips credentials on all later
	// connects until setAnonymBind(false).
	if (userdn != null && userpwd != null) {
	    env.put(Context.SECURITY_PRINCIPAL, userdn);
	    env.put(Context.SECURITY_CREDENTIALS, userpwd);
	    anonymousBind = false;
	} else {
	    env.remove(Context.SECURITY_PRINCIPAL);
	    env.remove(Context.SECURITY_CREDENTIALS);
	    anonymousBind = true;
	}
    }

    /**
     * Adds a "nothing here" child so the node can be expanded. This happens when hassubordinates
     * is TRUE, and, while indicatorAttr is null, also when att is null or hassubordinates is
     * absent or unreadable. Any other hassubordinates value leaves the node a leaf.
     */
    private void checkLeaf(ServInfoNode node, Attributes att, LdapUrl url)
    {

	ServInfoNode more = new ServInfoNode("nothing here", url );
	if(att != null && att.get("hassubordinates") != null)
	{
	    try {
		    if(!att.get("hassubordinates").get().toString().equals("TRUE")){
			    return;
	        }
		    node.add(more);
		    return;
	    }
	    catch (NamingException e){
		    System.out.println("subordinates: exception = " + e.toString());
	    }
	}
	if (indicatorAttr == null || att == null)
	    	node.add(more);
    }

    /**
     * Only names wrapped in double quotes are changed: the quotes are dropped and each '/' gets a
     * backslash before it, so "cn=a/b" in quotes becomes cn=a\/b. Other names return unchanged.
     */
    private String fixName(String name)
    {
      if (name.length() > 0 && name.charAt(0) == '\"') {
    	  int size = name.length() - 1;
    	  StringBuilder buf = new StringBuilder();
    	  for(int i=1; i<size; i++) {
    		  if (name.charAt(i) == '/')
    			  buf.append("\\");
    		  buf.append(name.charAt(i));
    	  }
	      return buf.toString();
      }

      return name;
    }

    private String getFixedDN(String rdn, String base)
    {
	return getDN(fixName(rdn), base);
    }

    /**
     * Appends one row per result to rs and returns false on cancel, on a failed connect or on a
     * naming error. attribs[0] is never copied into a row because element 0 holds the entry DN
     * instead.
     */
    private boolean subSearch(LdapUrl url, String filter, String[] attribs,
		int scope, Vector rs, boolean isCanceled)
    {
	DirContext ctx = connect(url);
	if (ctx == null)
		return false;
	String baseDN = url.getDN();
	boolean moreReferrals = true;

	while (moreReferrals) {
	    try {
		NamingEnumeration results = search(ctx, baseDN, filter, attribs, scope);
		while (results.hasMore())
		{
			SearchResult si = (SearchResult)results.next();
	        // skip search for elements if it's canceled
                if (isCanceled) {
                    // isCanceled is a value fixed at call time, so a true value stops at the first
                    // result before any row is added.
                    results.close();
				    return false;
				}
	        /*
		 *Add new element
		 */
		Vector vl = new Vector(attribs.length + 1);
		// The relative result name is joined to the search base, e.g. host=pc1 under cn=doocshosts
		// gives "host=pc1, cn=doocshosts".
		String entryDN = getFixedDN(si.getName(), baseDN);
		LdapUrl myurl  = new LdapUrl(url.getHost(), url.getPort(),entryDN);
		vl.addElement(myurl.getDN());

		Attributes at = si.getAttributes();

		for(int i=1; i<attribs.length; i++)
		{
		     Attribute a = at.get(attribs[i]);

		    if(a == null)
		    	vl.addElement("");
		    else{
		    	// Multiple values are joined with single spaces, so values a and b give "a b"; an
		    	// absent attribute gives "" so the columns stay aligned.
		    	NamingEnumeration e = a.getAll();
		    	String vals = "";
		    	while(e.hasMore()){
			    if(!vals.isEmpty()) vals = vals +" ";
		    	    vals = vals + e.next().toString();
		    	}
		    	vl.addElement(vals);
		      }
		     }
		rs.addElement(vl);
		}
		moreReferrals = false;

	    } catch (ReferralException e) {
		LdapUrl myurl = getReferralUrl(e);
		if (myurl == null) return false;
		// The referral URL names the referred entry itself, so a one-level search is narrowed to
		// object scope there, while subtree scope is kept.
		int subscope = scope == SearchControls.ONELEVEL_SCOPE ?
				SearchControls.OBJECT_SCOPE : scope;
		// Rows from the referred server go into the same rs; a false result aborts the whole
		// search.
		boolean error = subSearch(myurl, filter, attribs, subscope, rs, isCanceled);
		if(!error) return error;

		// skipReferral reports whether more referrals remain; the loop then repeats the search
		// through the referral context, and the search fails when that context can't be had.
		moreReferrals = e.skipReferral();
		try {
		    ctx = (DirContext)e.getReferralContext();
			} catch (NamingException ne) {
		    return false;
 		    }
		} catch (NamingException e) {
		        System.out.println("Search failed:"+ e);
	            return false;
		}
	}
	return true;
    }

    /**
     * Unlike subSearch, a row holds no DN: it lists every value of each requested attribute in
     * turn, with "" for a missing one, so rows can differ in length.
     */
    private boolean subSearchAuth(LdapUrl url, String filter, String[] attribs, int scope, Vector rs, boolean isCanceled)
    {
	DirContext ctx = connect(url);
	if (ctx == null)
		return false;
	String baseDN = url.getDN();
	boolean moreReferrals = true;

	while (moreReferrals) {
	    try {
		NamingEnumeration results = search(ctx, baseDN, filter, attribs, scope);
		while (results.hasMore())
		{
			SearchResult si = (SearchResult)results.next();
			// skip search for elements if it's canceled
            if (isCanceled) {
                results.close();
			    return false;
			  }
	        /*
		 * Add new element
		 */
		   Attributes at = si.getAttributes();

		   Vector vl = new Vector(attribs.length);

		   for(int i=0; i<attribs.length; i++) {
		     Attribute a = at.get(attribs[i]);

		     if(a == null)
		    	vl.addElement("");
		     else
		    	 for (int k=0; k < a.size(); k++) {
		    		 vl.addElement(a.get(k).toString());
		    	 }
		   }
		rs.addElement(vl);
		}
		moreReferrals = false;

	    } catch (ReferralException e) {
		LdapUrl myurl = getReferralUrl(e);
		if (myurl == null) return false;
		int subscope = scope == SearchControls.ONELEVEL_SCOPE ?
				SearchControls.OBJECT_SCOPE : scope;
		// Referred results are gathered the same way, so they arrive in the same row format.
		boolean error = subSearchAuth(myurl, filter, attribs, subscope, rs, isCanceled);

		if(!error) return error;

		moreReferrals = e.skipReferral();
		try {
		    ctx = (DirContext)e.getReferralContext();
		} catch (NamingException ne) {
		    return false;
		       }
		} catch (NamingException e) {
		        System.out.println("Search failed:"+ e);
	            return false;
		}
	}
	return true;
    }


    ///----------------------------------------------------------------------------------------

      public boolean addEntry(ServInfoNode node, LdapUrl url){
 	    // Creates the entry at node.getDN() with object classes top and dev, adding package-name
 	    // and server-version when the node supplies them; returns false on a failed connect or a
 	    // naming error.
 	    DirContext ctx = connect(url);
 	    String dn = node.getDN();
 	    System.out.println("addEntry: node dn = "+dn);
 	    if (ctx == null) return false;

 	    Attributes mattr = new BasicAttributes(true);//ignore case

		Attribute oc = new BasicAttribute("objectclass");
		oc.add("top");
  	    oc.add("dev");
  	    mattr.put(oc);
 	    if(node.getPckgName() != "")mattr.put("package-name", node.getPckgName());

 	    if(node.getPckgVers() != "")mattr.put("server-version",node.getPckgVers());


 	    try {
 		    ctx.createSubcontext(dn, mattr);
 		    return true;
 	    } catch (NamingException e) {
 		        JOptionPane.showMessageDialog(null, "addEntry failed, reason: "+e.toString(), "NamingException occured", JOptionPane.ERROR_MESSAGE);
 		        System.out.println(e.toString());
 		                     }
 	  return false;
      }






    ///----------------------------------------------------------------------------------------
    public boolean modEntry(ServInfoNode node, LdapUrl url){
        DirContext ctx = connect(url);
 	    String dn = node.getDN();
 	    if (ctx == null) return false;
 	    Attributes mattr = new BasicAttributes(true);//ignore case
 	    Attribute oc = new BasicAttribute("objectclass");
 	    oc.add("top");
 	    oc.add("servertype");
 	    mattr.put(oc);
 	    if(node.getPckgName() != null){
 		    mattr.put("package-name", node.getPckgName());
 	    }

 	    try {
 		    // REPLACE_ATTRIBUTE makes objectclass exactly top and servertype, and package-name
 		    // replaces any existing values.
 		    ctx.modifyAttributes(dn, DirContext.REPLACE_ATTRIBUTE, mattr);
 		    return true;
 	    } catch (NamingException e) {
 		        JOptionPane.showMessageDialog(null, "modify_entry failed, reason: "+ e.toString(), "NamingException occured", JOptionPane.ERROR_MESSAGE);
 		        System.out.println(e.toString());
 		                     }
 	  return false;

     }


    ///----------------------------------------------------------------------------------------
 
        public boolean modHostEntry(HostInfoNode node, LdapUrl url){
 	    // The DN comes from HostInfoNode.getDN, "host=<host>, cn=doocshosts", resolved relative to
 	    // the context's provider URL; fields still at their "" default pass the null checks and
 	    // are sent too.
 	    DirContext ctx = connect(url);
 	    String dn = node.getDN();
 	    if (ctx == null) return false;

  	    Attributes mattr = new BasicAttributes(true);//ignore case
  	    Attribute oc = new BasicAttribute("objectclass");
  	    oc.add("top");
  		oc.add("hostinfo");
  	    mattr.put(oc);
  	    if(node.getHost() != null){
  		    mattr.put("host", node.getHost());
  	    }
  	    if(node.getAlias() != null){
  		    mattr.put("aliasname", node.getAlias());
  	    }
  	    if(node.getIpAdr() != null){
  		    mattr.put("ipadr", node.getIpAdr());
  	    }
  	    if(node.getMacAdr() != null){
  		    mattr.put("macadr", node.getMacAdr());
  	    }
  	    if(node.getSubconf() != null){
  		    mattr.put("subconfig", node.getSubconf());
  	    }

  	    try {
  		    // Same replace operation as modEntry: each listed attribute's values are replaced by
  		    // the node's.
  		    ctx.modifyAttributes(dn, DirContext.REPLACE_ATTRIBUTE, mattr);
  		    return true;
  	    } catch (NamingException e) {
  		        JOptionPane.showMessageDialog(null, "modify_entry failed, reason: "+ e.toString(), "NamingException occured", JOptionPane.ERROR_MESSAGE);
  		        System.out.println(e.toString());
  		                     }
  	  return false;

      }
 
   ///----------------------------------------------------------------------------------------

    public boolean delEntry(String dn, LdapUrl url){
 	    // A failed connect returns false, and so does a naming error from the delete, after it is
 	    // shown and printed.
 	    DirContext ctx = connect(url);
 	    if (ctx == null) return false;

 	    try {
 		    ctx.destroySubcontext(dn);
 	    } catch (NamingException e) {
 		    JOptionPane.showMessageDialog(null, "delete_entry failed, reason: "+ e.toString(), "NamingException occured", JOptionPane.ERROR_MESSAGE);
 		    System.out.println(e.toString());
 		    return false;
 		                     }

 	  return true;

     }

    /**
     * Connects for url and searches with the current count and time limits; unlike the other
     * operations, it lets NamingException reach the caller, also when the connect failed.
     */
    public NamingEnumeration search(LdapUrl url, String dn, String filter, String[] attribs, int type) throws NamingException
    {
		DirContext ctx = connect(url);
		if (ctx == null) throw new NamingException("Connection failed: " + url.getBase());
		return search(ctx, dn, filter, attribs, type, true);
    }

    private NamingEnumeration search(DirContext ctx, String dn, String filter, String[] attribs, int type) throws NamingException
    {
		return search(ctx, dn, filter, attribs, type, true);
    }

    /**
     * The search for attributes
     */
    private NamingEnumeration search(DirContext ctx, String dn, String filter, String[] attribs, int type, boolean setLimits) throws NamingException
    {

		SearchControls constraints = new SearchControls();
		constraints.setSearchScope(type);
		constraints.setReturningAttributes(attribs);
        // The limits come from setDefaults and are zero after every connect, which means
        // unlimited.
        if (setLimits) {
			constraints.setCountLimit(limit);
			constraints.setTimeLimit(timeout);
        }
		return ctx.search(dn, filter, constraints);
    }

    /**
     * objectclass is prepended as attrs[0] so subSearch's rows line up with attribs: row element 0
     * is the entry DN and element i holds attribs[i-1]. With subTreeScope false, only immediate
     * children are searched. On an error or a cancel, the rows collected so far are still
     * returned.
     */
    public Vector search(LdapUrl url, String filter, String[] attribs, boolean subTreeScope, boolean isCanceled)
    {
		Vector results = new Vector();

		String[] attrs = new String[attribs.length + 1];
		attrs[0] = "objectclass";
		System.arraycopy(attribs, 0, attrs, 1, attribs.length);
		int scope = subTreeScope ? SearchControls.SUBTREE_SCOPE : SearchControls.ONELEVEL_SCOPE;
		subSearch(url, filter, attrs, scope, results, isCanceled);
		return results;
    }

    /**
     * Passes attribs unchanged, so rows are the flat value lists built by subSearchAuth; on an
     * error the partial Vector is returned.
     */
    public Vector searchAuth(LdapUrl url, String filter, String[] attribs, boolean subTreeScope, boolean isCanceled)
    {
		Vector results = new Vector();
		int scope = subTreeScope ? SearchControls.SUBTREE_SCOPE : SearchControls.ONELEVEL_SCOPE;
		subSearchAuth(url, filter, attribs, scope, results, isCanceled);
		return results;
    }

    /**
     * Empty parts are dropped: ("", base) gives base, (rdn, "") gives rdn, and otherwise the two
     * are joined with ", ".
     */
    private String getDN(String rdn, String base)
    {
      if (rdn.length() == 0)
		return base;
      if (base.length() == 0)
		return rdn;
      return rdn + ", " + base;
    }

    /**
     * Parses the referral's text as an LdapUrl and returns null when it can't be parsed.
     */
    public LdapUrl getReferralUrl(ReferralException e)
    {
	String url = (String)e.getReferralInfo();
	try {
	    return new LdapUrl(url);
	} catch (Exception ex) {
	    System.out.println("Invalid url: " + ex.getMessage() + " " + url);
	}
	return null;
    }

    /**
     * Uses the static ctx's parser; in an LDAP name, index size-1 is the leftmost RDN, so
     * "host=pc1, cn=doocshosts" gives host=pc1. A parse error gives null.
     */
    public String getName(String dn)
    {
		try {
		    NameParser parser = ctx.getNameParser(""); // ldap system
		    Name nm = parser.parse(dn);
		    return nm.get(nm.size() - 1);
		 } catch (NamingException e) {}
		return null;
    }

    private static String DEFAULT_CTX = "com.sun.jndi.ldap.LdapCtxFactory";
      private static String DEFAULT_LdapUrl = "ldap://ldap-master.example:389";
      private static String DEFAULT_AUTHUrl = "ldap://ldap-auth.example:389";

      /** Searches concentrate on only the target object. */
      public static final int BASE = SearchControls.OBJECT_SCOPE;
      /** Searches consider targets which are immediate children of the target object. */
      public static final int ONE = SearchControls.ONELEVEL_SCOPE;
      /** Searches consider all objects in the subtree of the tet object. */
      public static final int SUB = SearchControls.SUBTREE_SCOPE;

    /**
     * Count limit for searches; setDefaults resets it to 0 on each connect.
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

      /**
       * Lists the immediate children of the entry at the given url.
       */
      public boolean list(ServInfoNode node, LdapUrl url){
    	  // Each one-level child becomes a ServInfoNode labelled with the text after its first
    	  // '=', carrying a URL for its full DN so it can be listed in turn. Returns false on a
    	  // failed connect or a naming error, after any children already found were added.
    	  DirContext ctx = connect(url);
    	  if (ctx == null)
    		  return false;
    	  String baseDN = url.getDN();

    	  SearchControls sc = new SearchControls();
    	  sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);

    	  boolean moreReferrals = true;

    	  while (moreReferrals) {
    		  try {
    			  sc.setReturningAttributes(arg);
    			  // listFilter is set by setDefaults during connect, so it is (objectclass=*)
    			  // here.
    			  NamingEnumeration results = ctx.search(baseDN, listFilter, sc);
    			  while (results.hasMore()) {
    				  SearchResult si = (SearchResult)results.next();
    				  String name = fixName(si.getName());

    				  // host=pc1 gives the label pc1; a name without '=' keeps its full text,
    				  // since indexOf returns -1 and the substring starts at 0.
    				  String Node_name = name.substring(name.indexOf("=")+1);
    				  String entryDN = getDN(name, baseDN);

    				  LdapUrl myurl = new LdapUrl(url.getHost(), url.getPort(), entryDN);
    				  ServInfoNode t = new ServInfoNode(Node_name, myurl);

    				  // add the url
    				  t.setUrl(myurl);

    				  // Gives the child a placeholder grandchild when it has subordinates, so it
    				  // can be expanded and listed later.
    				  checkLeaf(t, si.getAttributes(), myurl);
    				  node.add(t);
    			  }
    			  moreReferrals = false;
    		  } catch (ReferralException e) {
    			  LdapUrl myurl = getReferralUrl(e);
    			  if (myurl == null) return false;
    			  String name;
    			  // A referral without a DN is given the current base DN, and its label falls back
    			  // to url's DN; otherwise the label is the leftmost RDN from getName. Host and
    			  // port are appended, as in "host=pc1 [otherhost:389]".
    			  if (myurl.getDN().length() == 0){
    				  myurl.setDN(baseDN);
    				  name = url.getDN();
    			  }else
    				  name = getName(myurl.getDN());

    			  name = name + " [" + myurl.getHost() + ":" + myurl.getPort() + "]";
    			  ServInfoNode t = new ServInfoNode(name, myurl);
    			  // With no attributes passed, checkLeaf always gives a referral node a
    			  // placeholder child.
    			  checkLeaf(t, null, myurl);
    			  node.add(t);

    			  // If more referrals remain, the loop searches again through the referral
    			  // context; if that context can't be obtained, the listing fails.
    			  moreReferrals = e.skipReferral();
    			  try {
    				  ctx = (DirContext)e.getReferralContext();
    			  } catch (NamingException ne) {
    				  return false;
    			  }
    		  } catch (NamingException e) {
    			  JOptionPane.showMessageDialog(null, "tree listing failed, reason: "+e.toString(), "NamingException occured", JOptionPane.ERROR_MESSAGE);
    			  System.out.println("Tree listing failed: "+ e);
    			  return false;
    		  }
    	  }
    	  return true;
      }

      /**
       * Same as list(node, url) but searches with filt; a null filt falls back to listFilter.
       */
      public boolean list(ServInfoNode node, LdapUrl url, String filt){

		  DirContext ctx = connect(url);
		  if (ctx == null)
			  return false;
		  String baseDN = url.getDN();

		  SearchControls sc = new SearchControls();
		  sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);

		  boolean moreReferrals = true;

		  while (moreReferrals) {
			  try {
				  sc.setReturningAttributes(arg);
				  NamingEnumeration results;
				   if(filt != null){
				            results = ctx.search(baseDN, filt, sc);
				   }
				   else{
		     	        results = ctx.search(baseDN, listFilter, sc);}

				  while (results.hasMore()) {
					  SearchResult si = (SearchResult)results.next();
					  String name = fixName(si.getName());

					  String Node_name = name.substring(name.indexOf("=")+1);
					  String entryDN = getDN(name, baseDN);

					  LdapUrl myurl = new LdapUrl(url.getHost(), url.getPort(), entryDN);
					  ServInfoNode t = new ServInfoNode(Node_name, myurl);

					  // add the url
					  t.setUrl(myurl);

					  checkLeaf(t, si.getAttributes(), myurl);
					  node.add(t);
				  }
				  moreReferrals = false;
			  } catch (ReferralException e) {
				  LdapUrl myurl = getReferralUrl(e);
				  if (myurl == null) return false;
				  String name;
				  if (myurl.getDN().length() == 0){
					  myurl.setDN(baseDN);
					  name = url.getDN();
				  }else
					  name = getName(myurl.getDN());

					  name = name + " [" + myurl.getHost() + ":" + myurl.getPort() + "]";
					  ServInfoNode t = new ServInfoNode(name, myurl);
					  checkLeaf(t, null, myurl);
					  node.add(t);

		  	          moreReferrals = e.skipReferral();
			          try {
				          ctx = (DirContext)e.getReferralContext();
				      } catch (NamingException ne) {
				          return false;
				      }
			  } catch (NamingException e) {
				  JOptionPane.showMessageDialog(null, "tree listing failed, reason: "+e.toString(), "NamingException occured", JOptionPane.ERROR_MESSAGE);
					  System.out.println("Tree listing failed: "+ e);
					  return false;
	          }
		  }
	            return true;
        }
}
