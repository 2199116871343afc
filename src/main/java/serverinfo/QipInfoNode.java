/*
 * Tree node holding one host's address data (host name, IP, MAC, subnet, DHCP options) together
 * with the LDAP URL it came from. Its DN and TreePath are both built from the host name under the
 * fixed root cn=doocshosts, so a node with an empty host stands for the root itself. Getters and
 * setters expose the fields, and show, has_children and updated are flags kept for the code that
 * uses the node.
 */
package serverinfo;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class QipInfoNode extends DefaultMutableTreeNode {
    public String server = "";
    /**
     * Defaults to 389, the standard LDAP port, held as text.
     */
    public String port = "389";
    public String host = "";
    public String ipadr = "";
    public String macadr = "";
    public String dhcp_options = "";
    public String subnet = "";
    public boolean show = true;
    public boolean has_children = false;
    public boolean updated = false;

    private LdapUrl URL;

    public String getHost() {
        return host;
    }

    public void setHost(String s) {
        host = s;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String s) {
        port = s;
    }

    public String getDhcp() {
        return dhcp_options;
    }

    public void setDhcp(String s) {
        dhcp_options = s;
    }

    public String getIpAdr() {
        return ipadr;
    }

    public void setIpAdr(String s) {
        ipadr = s;
    }

    public String getMacAdr() {
        return macadr;
    }

    public void setMacAdr(String s) {
        macadr = s;
    }

    public boolean getShow() {
        return show;
    }

    public void setShow(boolean s) {
        show = s;
    }

    public String getSubnetAdr() {
        return subnet;
    }

    public void setSubnetAdr(String s) {
        subnet = s;
     }

    /**
     * Casts the parent to QipInfoNode, so a parent of any other type throws ClassCastException. A
     * missing parent is printed and null is returned.
     */
    public QipInfoNode getParentNode(){
      if (this.getParent() == null)
            System.out.println("node parent is null");   
      return (QipInfoNode) this.getParent();
    }
    
    public String getDN(){
       String dn = "cn=doocshosts";
       // For host "pc1" the result is "host=pc1, cn=doocshosts"; a null or empty host gives just
       // "cn=doocshosts".
       if (host !=null && !host.equals(""))
           dn = "host="+host+", "+dn;
       return dn;   
    }

    public TreePath getTreePath(){
      TreePath tp; 
      Object o[];
      // The path holds plain strings, not tree nodes: the root followed by the host, or the root
      // alone.
      if (host !=null && !host.equals("")) {
            o=new Object[2];
           o[1] = host;
       }
      else
       {
            o=new Object[1];
           
       }
        o[0] = "cn=doocshosts";
       tp = new TreePath(o);
        System.out.println("node path is :"+tp.toString());
       return tp;   
    }

    /**
     * This constructor and the no-argument one set no user object, while the constructors taking a
     * name use it as the user object.
     */
    public QipInfoNode(LdapUrl url) {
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

    public void setUrl(LdapUrl url) {
        URL = url;
    }

    public QipInfoNode(String name) {
        super(name,true);
        URL = null;
    }

    public QipInfoNode(String name, LdapUrl url) {
        super(name,true);
        URL = url;
    }

    public QipInfoNode() {
        URL = null;
    }

}
