/*
 * Tree node describing one software package (name, version, developer, build date, host, OS,
 * library or program), together with the LDAP URL it came from. Its TreePath puts the package name
 * under the fixed root dc=serverinfo, while its DN is always that root, whatever the package.
 */
package serverinfo;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ServInfoNode extends DefaultMutableTreeNode {

    public String pckname = "";
    public String version = "";
    public String developer = "";
    public String built_date = "";
    public String host = "";
    public String osname = "";
    public String osversion = "";
    public String lib_prog = "";
    public boolean show = true;
    public boolean updated = false;
    private LdapUrl URL;

    public String getPckgName() {
        return pckname;
    }

    public void setPckgName(String s) {
        pckname = s;
    }

    public String getPckgVers() {
        return version;
    }

    public void setPckgVers(String s) {
        version = s;
    }

    public String getPckgHosts() {
        return host;
    }

    public void setPckgHosts(String s) {
        host = s;
    }

    public boolean getShow() {
        return show;
    }

    public void setShow(boolean s) {
        show = s;
    }

    public TreePath getTreePath(){
      TreePath tp;
      Object o[];
      // A null or empty package name gives a one-element path holding only the root string.
      if (pckname !=null && !pckname.equals("")) {
            o=new Object[2];
            o[1] = pckname;
       }
      else
       {
            o=new Object[1];

       }
        o[0] = "dc=serverinfo";
       tp = new TreePath(o);
        System.out.println("servinfo node path is :"+tp.toString());
       return tp;
    }
      
    /**
     * Ignores every field and returns the same root DN for every node.
     */
    public String getDN() {
        return "dc=serverinfo";
    }

    public LdapUrl getURL() {
        return URL;
    }

    public boolean isUpdated() {
        return updated;
    }
    
    public void setUrl(LdapUrl url) {
        URL = url;
    }

    /**
     * This constructor and the no-argument one set no user object, while the two-argument one uses
     * the name as the user object.
     */
    public ServInfoNode(LdapUrl url) {
        URL = url;
     }

    public ServInfoNode(String name, LdapUrl url) {
        super(name);
        URL = url;
    }

    public ServInfoNode() {
        URL = null;
    }
}
