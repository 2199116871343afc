/*
 * Gives a Swing tree browser JNDI access to an LDAP directory of host entries. Every public
 * operation first calls connect, which rebuilds the environment from hard-coded defaults and the
 * target LdapUrl, binds with the manager DN unless anonymous binding is set, and reuses a cached
 * DirContext per provider URL. The list methods turn one-level search results into child
 * HostInfoNodes, the Vector search flattens results into rows of strings, and addEntry, modEntry
 * and delEntry write entries back. Referrals are followed by catching ReferralException and
 * looping, and most failures go to error dialogs and the console instead of being thrown.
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
* <p>Title: LdapClassHost</p>
*
* <p>Description:</p>
* HostInfo specific connect / disconnect and search methods
* ( stripped down defaults to host peculiarities )
**/
    
public class LdapClassHost {

  /**
   * Only used as the default value of the "host" key in the environment; the address actually
   * contacted comes from PROVIDER_URL.
   */
  private String host = "hostinfo.example"; // host for search
  private int port = 389;                   // Port on host
    private Properties env;
    /**
     * Static, so it is shared by every instance and reassigned by each connect; searchPkgs and
     * getName use whatever context the last connect left here, so one of the connect methods must
     * have run first.
     */
    private static DirContext ctx;
    /**
     * Caches one open context per provider URL string, so repeated operations on the same server
     * reuse a bind; disconnect closes every context in it and then clears it.
     */
    private HashMap connections= new HashMap();
    /**
     * Attributes requested for every one-level listing, so that checkLeaf and the tree nodes
     * receive these values along with the entry names.
     */
    private String[] arg = {"host",
                                 "os-name",
                                 "os-version",
                                 "ipadr",
                                 "macadr",
                                 "stat-info",
                                 "install-status",
                                 "subconfig",
                                 "facility"   };

  
  
    /**
     * Takes effect at the next connect, where setDefaults decides whether credentials go into the
     * environment; a context already cached for that URL keeps the bind it was created with.
     */
    public void setAnonymBind(boolean mask){
        anonymousBind = mask;
    }
  
  /** Default constructor. Values are set by loadPropFile.
   */
  public LdapClassHost() {
      // Starts empty; putDefaultEnv fills it at every connect.
      env=new Properties();
  }

  /**
   * Overwrites these keys on each call, so host, port and base DN from loadPropFile are replaced
   * before every bind; a manager DN and password from loadPropFile or setUserPassword are kept.
   */
  public void putDefaultEnv() {
      env.put("host",host);
      env.put("port", "389");
      env.put("basedn", "cn=doocshosts");
      env.putIfAbsent("managerdn", "cn=admin,cn=doocshosts");
      env.putIfAbsent("password", "PASSWORD_PLACEHOLDER");

      env.put(Context.INITIAL_CONTEXT_FACTORY, DEFAULT_CTX);
      env.put(Context.PROVIDER_URL, DEFAULT_LdapUrl);
  }
    
  /** Default connects. No properties need to be loaded.
   */
  public DirContext connect() {
      // Defaults are applied before the cache lookup, so a cached context is returned even when
      // the bind settings have changed since it was created.
      putDefaultEnv();
      setDefaults();
      try {
          ctx=(DirContext)connections.get( DEFAULT_LdapUrl );
          if( ctx != null )
              return ctx;
          // If binding fails, ctx keeps whatever value it had before, so callers test the returned
          // context for null rather than relying on an exception.
          ctx = new InitialDirContext(env);
          connections.put( DEFAULT_LdapUrl, ctx );
      } catch (NamingException e) {
          JOptionPane.showMessageDialog( null, e.toString(),
                                         "NamingException occured", JOptionPane.ERROR_MESSAGE );	
          System.err.println(e);
       }
       return ctx;
  }

  /**
   * Same as connect() but keyed on the URL's base, so each server gets its own cached context; the
   * URL's host, port and DN overwrite the defaults that were just applied.
   */
  public DirContext connect(LdapUrl url) {
      String base=url.getBase();
      try {
          putDefaultEnv();
          setDefaults();
          env.put(Context.PROVIDER_URL,base);
          env.put("host",url.getHost());
          env.put("port",url.getPort());
          env.put("basedn",url.getDN());
          
          ctx=(DirContext)connections.get( base );
          if( ctx != null ){
          	return(ctx);
          }
          ctx = new InitialDirContext( env );
          connections.put( base, ctx );
      } catch (NamingException e) {
          JOptionPane.showMessageDialog( null, "Connection failed: "+ e.toString(),
                                         "NamingException occured", JOptionPane.ERROR_MESSAGE  );		
          System.err.println(e);
      }
      return ctx;
  }

  /**
   * Reports failure only when the URL being checked was the most recent one sent to connect and no
   * context came back; a failed attempt on another URL, or an earlier failure, gives false.
   */
  public boolean connectionFailed(LdapUrl url) {
      String base=url.getBase();
      return base.equals(env.getProperty(Context.PROVIDER_URL)) && ctx==null;
  }

  /**
   * Disconnects from the server and cleans up any resources.
   */
  public boolean disconnect()   {
      // Every cached context and the most recent one are closed; the cache is emptied whatever
      // happens, so later connects always open new contexts, and the method always returns true.
      try {
          for( Object c : connections.values() ) ((DirContext)c).close();
          if( ctx != null )
             ctx.close();
      } catch( NamingException e ) {
          JOptionPane.showMessageDialog( null, "Disconnect failed, reason: "+
                                         e.toString(),
                                         "NamingException occured", JOptionPane.ERROR_MESSAGE );
         System.out.println("Disconnect failed, reason: "+ e);
      }
      connections.clear();
    return true;
  }

  /**
   * This is the function to read and initialize properties from the given file
   * reader object creates  a Propery object - returns a properties object
   */
  public Properties readProperties(BufferedReader r)throws IOException{
      String line;
      String attribute;
      String value;
      Properties p=null;
      int pos;

      while( (line = r.readLine()) != null) {
          line=line.trim();
          if( line.length() == 0 || line.startsWith("#") ) {
              continue;
          }

          pos = line.indexOf("=");
          if( pos == -1 ) {
          	System.out.println("Invalid line in properties file: " + line);
          	continue;
          }

          attribute=line.substring(0,pos).toLowerCase().trim();
          value=line.substring(pos+1).trim();
          if(p==null)p=new Properties();
          p.put(attribute,value);
      }
    return p;
  }

  /**
   * Loads the settings from a file.
   */
  public void loadPropFile(File file) throws IOException   {
      try (BufferedReader r = new BufferedReader(new FileReader(file))) {
          // Replaces the whole environment, so keys set earlier are lost; if the file has no valid
          // line env becomes empty.
          env=readProperties(r);
          if(env==null) env=new Properties();
      }
  }

  /**
   * Returns defValue when the environment itself is null as well as when the key is missing.
   */
  private String get(String key, String defValue) {
      if(env==null) return defValue;
      String vl=env.getProperty(key);
      return vl!=null ? vl : defValue;
  }

  /**
   * The attributes to return.
   */
  public String[] getAttributesList()  {
      // With the default of a single space the tokenizer finds no tokens and an empty array is
      // returned; "host ipadr" gives {"host","ipadr"}. The null branch is only reached if get
      // returns null.
      String list=get("ldap.attributes.list"," ");
      if( list == null ) {
          String[] alist = new String[1];
          alist[0] = " ";
          return alist;
      }
      StringTokenizer tokens = new StringTokenizer(list, " ");
      String[] at = new String[tokens.countTokens()];
      int i = 0;
      while( tokens.hasMoreTokens()) {
          at[i] = tokens.nextToken();
          i++;
      }
    return at;
  }
  /**
   * User bind.
   */
  private boolean checkUserBind()  {
    // Credentials are used only while anonymous binding has not been turned on.
    return !anonymousBind;
  }
  /**
   * Sets the connection user password.
   * This is the Java Bind password.
   */
  public void setUserPassword(String pwd) {
      if(env==null || pwd==null)return;
      env.put("password",pwd);
  }
 
   /**
   * Set default values.
   */
  private void setDefaults() {
      // Zero means no limit for both SearchControls settings; because every connect runs this,
      // values set here reset limit, timeout and listFilter before each operation.
      timeout = 0; //number, seconds for time limit
      limit = 0;   //number, size limit, results to return
    listFilter = DEFAULT_LIST_FILTER;
    attributesList = getAttributesList();

    String userdn = null;
    String userpwd = null;
      // Once anonymousBind is true, the manager DN and password are ignored on every later connect
      // until setAnonymBind(false) is called.
      if( checkUserBind() ) {
          userdn = env.getProperty("managerdn");
          userpwd = env.getProperty("password");
      }

      // Both the DN and the password must be present; otherwise any principal and credentials left
      // from an earlier bind are removed so the context binds anonymously.
      if( ( userdn != null ) && ( userpwd != null ) ) { // username and pwd are specified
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
   * @param node HostInfoNode
   * @param attrs Attributes
   * @param url LdapUrl
   */
  private void checkLeaf(HostInfoNode node, Attributes attrs, LdapUrl url) {
      HostInfoNode more = new HostInfoNode("nothing here", url);
      if( attrs != null && attrs.get("hassubordinates") != null ) {
          try {
              if( !attrs.get("hassubordinates").get().toString().equals("TRUE") ) {
                  return; // we are a leaf!
              }
              node.add(more); // we have subordinates
              return;
          } catch(NamingException e) {
              System.out.println("subordinates: exception = " + e.toString());
          }
      }

      if( indicatorAttr != null && attrs != null ) {
          return;
      }
    node.add(more);
  }

    private String fixName(String name) {
	// Handles quoted names from search results: the surrounding quotes are dropped and each / is
	// escaped with a backslash. For example "\"cn=a/b\"" becomes cn=a\/b, while an unquoted
	// cn=host1 is returned unchanged.
	if(name.length()>0 && name.charAt(0)=='"') {
	    int size=name.length()-1;
	    StringBuilder buf=new StringBuilder();
	    for(int i=1;i<size;i++) {
	    	if( name.charAt(i) == '/' )
	    	    buf.append("\\");
	    	buf.append(name.charAt(i));
	    }
	    return buf.toString();
	}
	else
	    return name;
    }

    private String getFixedDN(String rdn, String base){
        return getDN(fixName(rdn),base);
    }

  /**
   * Appends one row per result to rs and returns false when the search is cancelled, fails, or a
   * referral search fails; rows already added stay in rs. attribs[0] must be the objectclass entry
   * that search(LdapUrl, String, String[], boolean, boolean) puts there, because the loop skips
   * index 0.
   */
  private boolean subSearch(LdapUrl url, String filter, String[] attribs,
                            int scope, Vector rs, boolean isCanceled) {
    DirContext ctx = connect(url);
    if( ctx == null )
      return false;
    String baseDN = url.getDN();
    boolean moreReferrals = true;
    while( moreReferrals ) {
        try{
            NamingEnumeration results = search(ctx,baseDN,filter,attribs,scope);
            while(results.hasMore()) {
                SearchResult si = (SearchResult)results.next();
                // isCanceled is a plain value, so this check can only stop a search that was
                // cancelled before it started; at that point the first result has already been
                // read and is discarded.
                if( isCanceled == true ) {
                    results.close();
                    return false;
                }
                
            	// Each row holds the entry DN followed by one string per requested attribute, in
            	// the order of attribs.
            	Vector vl=new Vector(attribs.length+1);

            	// An unquoted result name cn=h1 under base cn=doocshosts gives the DN "cn=h1,
            	// cn=doocshosts".
            	String entryDN=getFixedDN(si.getName(), baseDN); //name of host (concatenation with dn)
            	LdapUrl myurl=new LdapUrl(url.getHost(),url.getPort(),entryDN);
            	vl.addElement(myurl.getDN()); //dn of the entry comes first in the result row
            	
            	Attributes at = si.getAttributes();
              // A missing attribute becomes an empty string and a multi-valued one becomes its
              // values joined by spaces with a trailing space, for example "a b ". This keeps
              // every row the same length.
              for( int i = 1; i < attribs.length; i++ ) { //index 0 is objectclass, skipped
            	  Attribute a=at.get(attribs[i]);
            	  if( a==null )
                  vl.addElement("");
            	  else if( a.size()>1 ) {
            	      NamingEnumeration enm = a.getAll();
            	      String facs="";
            	      while(enm.hasMore()) {
            	          Object vfac = enm.next();
            	          facs+= vfac.toString()+ " ";
            	      }//end while
            	      vl.addElement(facs);                        
            	  } else       	    
            	      vl.addElement(a.get().toString());
              } //end for
              
            	rs.addElement(vl); 
            }
            moreReferrals=false;
        } catch(ReferralException e) {
        	LdapUrl myurl=getReferralUrl(e);
        	if(myurl==null)return false;
        	// one-level searches continue on the referral target with base scope
        	int subscope = scope != ONE ? scope : BASE;
        	boolean error=subSearch(myurl,filter,attribs,subscope,rs,isCanceled);
        	// error is the recursive result, so the loop stops here with false if the search
        	// through the referral failed.
        	if(!error)return error;
        	moreReferrals=e.skipReferral();
        	try{
        		// The next pass searches through the referral context; if it cannot be obtained,
        		// the search fails.
        		ctx=(DirContext)e.getReferralContext();
        	}catch(NamingException e1){return false;}
        } catch(NamingException e) {
        	System.out.println("Search failed:"+e);
        	return false;
        }//end catch
    } //end while
    return true;
  }

  /**
   * Add Entry
   */
  public boolean addEntry(HostInfoNode node, LdapUrl url)   {
      // dn is the node's full DN and is passed to createSubcontext relative to the connected
      // context.
      DirContext ctx = connect( url );
      String dn = node.getDN();
      System.out.println("addEntry: node dn = " + dn);
      if( ctx == null )  {
        return false;
      }

      // Object classes are fixed as top and hostinfo, as modEntry writes them; optional values are
      // added only when set, except host, which is skipped only for the empty string.
      Attributes mattr = new BasicAttributes(true); // ignore attribute name case
      Attribute oc = new BasicAttribute("objectclass");

        oc.add("top");
        oc.add("hostinfo");

        mattr.put(oc);

      if(!"".equals(node.getHost()))
      mattr.put("host", node.getHost());

      if(node.getAlias() != null)
      mattr.put("aliasname", node.getAlias());

      if(node.getIpAdr() != null)
      mattr.put("ipadr", node.getIpAdr());

      if(node.getMacAdr() != null)
      mattr.put("macadr", node.getMacAdr());

        if(node.getSubconf() != null)
        mattr.put("subconfig", node.getSubconf());

        try {
            // Fails when the entry already exists or the server rejects the attributes; the reason
            // is shown to the user and false is returned.
            ctx.createSubcontext(dn, mattr);
          return true;
        }
        catch (NamingException e) {
            JOptionPane.showMessageDialog( null, "addEntry failed, reason: "+
                                           e.toString(),
                                           "NamingException occured", JOptionPane.ERROR_MESSAGE  );	
            System.out.println(e.toString());
        }
        return false;
  }

    /**
     * ModifyEntry
     * @param node all changed attributes are in this node.
     * @param url informations of server, dn ...
     * @return boolean
     */
  public boolean modEntry(HostInfoNode node, LdapUrl url)   {
      DirContext ctx = connect( url );
      String dn = node.getDN();

      if( ctx == null ) {
        return false;
      }

      // With REPLACE_ATTRIBUTE each attribute given here fully replaces the stored values, so
      // objectclass always becomes top and hostinfo, while attributes left null on the node are
      // not touched.
      Attributes mattr = new BasicAttributes(true); // ignore attribute name case
      Attribute oc = new BasicAttribute("objectclass");
      oc.add("top");
      oc.add("hostinfo");
      mattr.put(oc);

      if(node.getHost() != null)
      mattr.put("host", node.getHost());

      if(node.getAlias() != null)
      mattr.put("aliasname", node.getAlias());

      if(node.getIpAdr() != null)
      mattr.put("ipadr", node.getIpAdr());

      if(node.getMacAdr() != null)
      mattr.put("macadr", node.getMacAdr());

      if(node.getSubconf() != null)
      mattr.put("subconfig", node.getSubconf());

      try      {
          ctx.modifyAttributes(dn, DirContext.REPLACE_ATTRIBUTE, mattr);
          return true;
      }
      catch (NamingException e)      {
          JOptionPane.showMessageDialog( null, "modify_entry failed, reason: "+
                                         e.toString(),
                                         "NamingException occured", JOptionPane.ERROR_MESSAGE  );	
          System.out.println(e.toString());
      }
      return false;
  }


  /**
   * Returns false when no context could be obtained, and when the delete fails, after a dialog
   * reports it.
   */
  public boolean delEntry(String dn, LdapUrl url)   {
    DirContext ctx = connect( url );
    if( ctx == null )  {
      return false;
    }
    try  {
      ctx.destroySubcontext(dn);
    }
    catch (NamingException e)     {
        JOptionPane.showMessageDialog( null, "delete_entry failed, reason: "+
                                       e.toString(),
                                       "NamingException occured", JOptionPane.ERROR_MESSAGE  );	
        System.out.println(e.toString());
        return false;
    }
    return true;
  }


  /**
   * Queries the server with the specified search arguments and returns the
   * result.
   *
   * @param filter optional search string
   * @param type SearchControls.ONELEVEL_SCOPE for listing
   * @return the result of the search.
   */

  public NamingEnumeration search(LdapUrl url, String dn, String filter,
                                  String[] attribs, int type) throws NamingException {
    // Unlike the other public operations, this one passes NamingExceptions to the caller, also
    // for a failed connect, and applies the count and time limits set by connect.
    DirContext ctx = connect( url );
    if( ctx == null ) throw new NamingException("Connection failed: " + url.getBase());
    return search(ctx,dn,filter,attribs,type,true);
  }

  private NamingEnumeration search(DirContext ctx,String dn, String filter,
          String[] attribs, int type) throws NamingException {
      return search(ctx,dn,filter,attribs,type,true);
  }
    
    /**
     * Queries the server and returns the result.
     *
     * @param ctx
     * @param dn DN to search from
     * @param filter optional search string
     * @param attribs array of attribute names to return
     * @param type SearchControls.ONELEVEL_SCOPE for listing
     * @param setLimits apply the count and time limits
     * @return the result of the search
     */

    private NamingEnumeration search(DirContext ctx,String dn, String filter,
                                     String[] attribs, int type,
                                     boolean setLimits) throws NamingException {
    // type must be one of the SearchControls scope constants, and a null attribs asks the server
    // for all attributes.
    SearchControls constraints=new SearchControls();
    constraints.setSearchScope(type);
    constraints.setReturningAttributes(attribs);

    if(setLimits) {
        constraints.setCountLimit(limit);
        constraints.setTimeLimit(timeout);
    }
    return ctx.search(dn, filter, constraints);  //returns namingenumeration with appropriate results
  }  

  /**
   * Subtree Search
  */
  public Vector search(LdapUrl url, String filter, String[] attribs,
                       boolean subTreeScope,boolean isCanceled)      {
    Vector results = new Vector();

    // Prepends objectclass so that subSearch, which skips index 0, returns exactly the caller's
    // attributes after the DN in each row.
    String[] attrs=new String[attribs.length+1];
    attrs[0]="objectclass";
    System.arraycopy(attribs,0,attrs,1,attribs.length);

    // Chooses between a whole-subtree search and a search of direct children only.
    int scope = subTreeScope ? SUB : ONE;

    // The boolean result is ignored, so a failed or cancelled search returns whatever rows were
    // collected before it stopped.
    subSearch(url,filter,attrs,scope,results,isCanceled);

    return results;
  }

  /**
   * Collects every value of the attribute whose ID is exactly "package-name" (case-sensitive);
   * returns an empty list for null attributes or when that attribute is absent.
   */
  public List pkgNamesFromAttrs(Attributes attrs) {
    List names = new ArrayList();
    if (attrs != null)  {
      try {
        for (NamingEnumeration ae = attrs.getAll();
             ae.hasMore(); ) {
          Attribute attr = (Attribute) ae.next();
          if (attr.getID().equals("package-name")) {
            for (NamingEnumeration e =
                 attr.getAll(); e.hasMore(); ) {
              String value = e.next().toString();
              names.add(value);
            }
          }
        }
      }
      catch (NamingException e) {
        e.printStackTrace();

      }
    }
    return names;
  }

  /**
   * Searches under cn=doocshosts through the shared static context, so a connect must have
   * happened first. It returns the package list of the first matching entry that has at least one
   * value; in every other case, including no match, it returns null.
   */
  public List searchPkgs(String host) {
    String[] ou={"package-name"};
    Object pkgID;
    String dn="";

    List pkgnames = null;

    try {
    for(int i=0; i<ou.length; i++)     {
      String base = "cn=doocshosts";

      // Passing the host as a filter argument lets JNDI escape it, so characters such as * or ( in
      // the host name are matched literally.
      String filter="host={0}";

      SearchControls sc=new SearchControls();
      String[] ret_attrs = { "package-name" };
      sc.setReturningAttributes(ret_attrs);
      try      {
          NamingEnumeration answer = ctx.search(base, filter, new Object[]{ host }, sc);
          // Set as soon as the search call succeeds, so the loop ends after the first base even
          // when no entry matched.
          dn = base;
          while(answer.hasMore())          {
              SearchResult sr = (SearchResult)answer.next();
              Attributes attrs = sr.getAttributes();
              pkgnames = pkgNamesFromAttrs(attrs);

              for(int j=0; j<pkgnames.size(); j++)	{
              	  pkgID=pkgnames.get(j);
              	  if(pkgID instanceof String)
              	      return pkgnames;
              }
          }
      }
      catch(NameNotFoundException nnf)      {
          /* Switch to next ou */
      }
      if(!dn.equals("")) break;
      }
    }
    catch (CommunicationException ce) {
        // Use ce.getRootCause() for more info.
        System.out.println("Admin Authentication Exception: Could not communicate" +
                           " with user directory.");
        return null;
    }
    catch (NamingException ne) {
        System.out.println("An Error occured while trying to Authenticate Admin.");
        return null;
    }

    if(dn.equals(""))   {
      System.out.println("No packages found error");
      return null;
    }

    return null;
  }

  //create full dn from rdn (relative dn) and base dn
  private String getDN(String rdn, String base) {
      // An empty part means the other part is the whole DN; otherwise parts are joined with ", ",
      // as in "cn=h1, cn=doocshosts".
      if(rdn.length() == 0)  return base;
      if(base.length() == 0) return rdn;
      return rdn + ", " + base;
  }

  /**
   * Returns null when the referral text is not a valid URL; callers then end with false.
   */
  public LdapUrl getReferralUrl(ReferralException e) {
      String url = (String)e.getReferralInfo(); //url of the server the entry was referred to
      try {
          return new LdapUrl(url);
      } catch (MalformedURLException ex) {
          System.out.println("Invalid url: " + ex.getMessage() + " " + url);
      }
      return null;
  }

    //returns the leftmost RDN of the given dn
  public String getName(String dn) {
    try {
    // The parser comes from the shared context, so a connect must have happened first. For an LDAP
    // name the highest index holds the leftmost RDN; null is returned on a parse error.
    NameParser parser = ctx.getNameParser("");
    Name nm = parser.parse(dn);
    return nm.get(nm.size()-1);
    } catch(NamingException e) {
    }
    return null;
  }

  /**
   * List data.
   */

  public boolean list(HostInfoNode node, LdapUrl url)    {
    DirContext ctx = connect(url);
    if( ctx == null )  return false;
    String baseDN = url.getDN();
    SearchControls sc=new SearchControls();
    sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);
    boolean moreReferrals = true; //referrals throw a ReferralException and are added one by one
    while(moreReferrals) {
        try {
            sc.setReturningAttributes(arg);
            NamingEnumeration results = ctx.search(baseDN, listFilter, sc);
            // Children are cleared only when the search returned something, so an empty result
            // leaves the existing children in place.
            if( results.hasMore()) node.removeAllChildren();

            while(results.hasMore()) {
                SearchResult si = (SearchResult)results.next();
                String name = fixName(si.getName());
                // Cuts off the attribute type, so cn=h1 is shown as h1; a name with no = is kept
                // whole.
                String Node_name = name.substring(name.indexOf("=")+1);

                String entryDN = getDN(name, baseDN); //returns full dn of current entry
                LdapUrl myurl = new LdapUrl(url.getHost(),url.getPort(),entryDN); //new url object of current entry

                HostInfoNode t = new HostInfoNode(Node_name, myurl);
                t.setUrl(myurl);
                
                checkLeaf(t, si.getAttributes(), myurl);
                node.add(t);
            } //end while

            moreReferrals = false;
        }
        catch(ReferralException e) {
            LdapUrl myurl = getReferralUrl(e); // myurl of the server the entry was referred to
            if( myurl == null ) return false;
            String name;
            // A referral without a DN is given the current base DN and is labelled with it, for
            // example "cn=doocshosts [otherhost:389]".
            if(myurl.getDN().length()==0) {
                myurl.setDN(baseDN);
                name = url.getDN();
            } else {
                name = getName(myurl.getDN());  //name of node is the leftmost RDN of the referral dn

            }
            name = name + " [" + myurl.getHost() + ":" + myurl.getPort() + "]";
            HostInfoNode t = new HostInfoNode(name,myurl);
            checkLeaf(t, null, myurl);
            node.add(t);
            // skipReferral moves on to the next pending referral; when none remain the loop ends.
            moreReferrals = e.skipReferral();
            try {
                ctx = (DirContext)e.getReferralContext();
            } catch (NamingException e1) {
                return false;
            }
        } catch (NamingException e) {
            JOptionPane.showMessageDialog( null, "tree listing failed, reason: "+
                                           e.toString(),
                                           "NamingException occured", JOptionPane.ERROR_MESSAGE  );
            System.out.println("Tree listing failed: "+ e);
            return false;
        }
    }
    return true;
  }

  /**
   * Like list(HostInfoNode, LdapUrl) but with a filter built from filt; a null or empty filt keeps
   * the list filter that connect set.
   */
  public boolean list(HostInfoNode node, LdapUrl url, String[] filt)    {
    DirContext ctx = connect(url);
    if( ctx == null )  return false;
    String baseDN = url.getDN();
    SearchControls sc=new SearchControls();
    sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);
    boolean moreReferrals = true; //referrals throw a ReferralException and are added one by one
    while(moreReferrals) {
        try {
            sc.setReturningAttributes(arg);
            // One condition gives "(host=a)", several are OR-ed as "(|(host=a)(host=b))", and null
            // elements are skipped. The result is stored in listFilter, where it lasts only until
            // the next connect.
            if(filt!= null && filt.length>0) {
                listFilter="";
                if(filt.length > 1 ) listFilter="(|";
                for(int i=0; i<filt.length; i++){
                    if(filt[i] != null)
                        listFilter=listFilter + "(" + filt[i] + ")";
                }
                if(filt.length>1) listFilter += ")";
            }
            NamingEnumeration results = ctx.search(baseDN, listFilter, sc);
            if( results.hasMore()) node.removeAllChildren();
            
            while(results.hasMore()) {
                SearchResult si = (SearchResult)results.next();
                String name = fixName(si.getName());
                String Node_name = name.substring(name.indexOf("=")+1);

                String entryDN = getDN(name, baseDN); //returns full dn of current entry
                LdapUrl myurl = new LdapUrl(url.getHost(),url.getPort(),entryDN); //new url object of current entry

                HostInfoNode t = new HostInfoNode(Node_name, myurl);
                t.setUrl(myurl);

                checkLeaf(t, si.getAttributes(), myurl);
                node.add(t);
            } //end while

            moreReferrals = false;
        }
        catch(ReferralException e) {
            LdapUrl myurl = getReferralUrl(e); // myurl of the server the entry was referred to
            if( myurl == null ) return false;
            String name;
            if(myurl.getDN().length()==0) {
                myurl.setDN(baseDN);
                name = url.getDN();
            } else {
                name = getName(myurl.getDN());  //name of node is the leftmost RDN of the referral dn

            }
            name = name + " [" + myurl.getHost() + ":" + myurl.getPort() + "]";
            HostInfoNode t = new HostInfoNode(name,myurl);
            checkLeaf(t, null, myurl);
            node.add(t);
            moreReferrals = e.skipReferral();
            try {
                ctx = (DirContext)e.getReferralContext();
            } catch (NamingException e1) {
                return false;
            }
        } catch (NamingException e) {
            JOptionPane.showMessageDialog( null, "tree listing failed, reason: "+
                                           e.toString(),
                                           "NamingException occured", JOptionPane.ERROR_MESSAGE  );
            System.out.println("Tree listing failed: "+ e);
            return false;
        }
    }
    return true;
  }

  /**
   * Sun JNDI LDAP provider and the default server, used by connect() and putDefaultEnv.
   */
  private static String DEFAULT_CTX="com.sun.jndi.ldap.LdapCtxFactory";
  private static String DEFAULT_LdapUrl="ldap://hostinfo.example:389";
  /**
   * Matches every entry, so a plain listing shows all children.
   */
  private static final String DEFAULT_LIST_FILTER="(objectclass=*)";

    private static final String SASL_CLIENT_PKGS = "javax.security.sasl.client.pkgs";


  /**
   * Scope for searching. Use the JNDI SearchControls constants instead.
   */
  public static final int BASE = SearchControls.OBJECT_SCOPE;
  /**
   * Aliases of the SearchControls scopes; subSearch relies on ONE to change scope when following
   * referrals.
   */
  public static final int ONE = SearchControls.ONELEVEL_SCOPE;
  public static final int SUB = SearchControls.SUBTREE_SCOPE;


  public static final String LDAP_VERSION="java.naming.ldap.version";

    private static final String LDAP_ALIAS_OPTION =
        "java.naming.ldap.derefAliases";

    private static final String LDAP_DELETE_RDN =
        "java.naming.ldap.deleteRDN";

    private static final String LDAP_BINARY_ATTRIBUTES =
        "java.naming.ldap.attributes.binary";

    private static final String LDAP_SOCKET_FACTORY =
        "java.naming.ldap.factory.socket";

  // LDAP Connection values
  private int       limit = 0, timeout = 0;
  private int       version = 2;
  private boolean   anonymousBind = false;

  // Attribute indicator
  private int       indicatorType = 0;    // Not yet implemented
    /**
     * Never assigned here, so checkLeaf always sees null and adds a placeholder whenever the
     * hassubordinates attribute is missing.
     */
    private String[]  indicatorAttr = null; // ldap.indicator.attribute
    private String    listFilter = null;    // ldap.list.filter
  private String[]  attributesList = null; // ldap.attributes.list
  private boolean   showOpAttributes = false;  // ldap.display.operationalattributes

}
