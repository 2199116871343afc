/*
 * Holds one host entry as a Swing tree node. The public string fields carry the host, alias, IP
 * address, MAC address and subconf values that modHostEntry writes to the directory. getDN and
 * getTreePath work out the entry's place under cn=doocshosts from host alone. The LdapUrl is
 * stored alongside and changes only through the constructors or setUrl.
 */
package serverinfo;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class HostInfoNode extends DefaultMutableTreeNode{

	public String server = "";
	public String port = "389";
	public String host = "";
	public String alias = "";
	public String ipadr = "";
	public String macadr = "";
	public String subconf = "";

	public boolean show    = true;     //marker o display
	
	public boolean has_children = false;//node has child elements
	public boolean updated = false;
	private LdapUrl URL;




	public String getHost(){return host;}
      public void setHost(String s){host = s;} 
      public String getPort(){return port;}
      public void setPort(String s){port = s;} 
      public String getAlias(){return alias;}
      public void setAlias(String s){alias = s;} 
      public String getIpAdr(){return ipadr;}
      public void setIpAdr(String s){ipadr = s;} 
      public String getMacAdr(){return macadr;}
      public void setMacAdr(String s){macadr = s;} 
      public String getSubconf(){return subconf;}
      public void setSubconf(String s){subconf = s;} 

      public boolean getShow(){return show;}
	public void setShow(boolean s){show = s;}

      /**
       * Casts the Swing parent, so the parent must be a HostInfoNode or null; a null parent is
       * only logged and then returned.
       */
      public HostInfoNode getParentNode(){
  	    if(getParent() == null){
    	        System.out.println("node parent is null");
    	    }
          return (HostInfoNode)getParent();
      }

      /**
       * With host "pc1" the DN is "host=pc1, cn=doocshosts"; a null or empty host yields just
       * "cn=doocshosts".
       */
      public String getDN()
      {
  	String dn = "cn=doocshosts";
  	if((host != null) && (!host.equals(""))) dn =  "host="+host+", "+dn;
  	return dn;
      }

      /**
       * The path elements are the strings themselves, not tree nodes: host pc1 gives
       * [cn=doocshosts, pc1], and no host gives [cn=doocshosts].
       */
      public TreePath getTreePath(){
  	TreePath tp;
  	if((host != null) && (!host.equals(""))){
  	  Object[] o = new Object[2];
  	  o[1] = host;
  	  o[0] = "cn=doocshosts";
  	  tp = new TreePath(o);
  	}
  	else{
  	  Object[] o = new Object[1];
  	  o[0] = "cn=doocshosts";
  	  tp = new TreePath(o);
  	}
  	System.out.println("node path is :"+tp.toString());

        return tp;
      }



      /**
       * Constructs a node with the given url.
       * @param url
       */
      public HostInfoNode(LdapUrl url) {
    	  URL = url;
      }

	public LdapUrl getURL() {
		return URL;
	}

	public boolean isUpdated() {
		return updated;
	}
	public boolean hasChildren() {
		return has_children;
	}

	public void setUrl(LdapUrl url){
		URL =  url;
	}


	public HostInfoNode(String name){
        	super(name, true);
            URL = null;
	}

	public HostInfoNode(String name, LdapUrl url){
        	super(name, true);
            URL = url;
	}

	/**
	 * Leaves the user object unset, unlike the String constructors, which also set allowsChildren
	 * to true.
	 */
	public HostInfoNode(){
            URL = null;
	}
}
