/*
 * Tree node for one network switch: its name, IP, update date, the MAC addresses seen on it, and
 * its LDAP URL. The DN and TreePath use the switch name under the fixed root cn=switchinfo, built
 * the same way QipInfoNode builds them for hosts. The MAC addresses are kept as a Vector and
 * joined into one string only when read.
 */
package serverinfo;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class SwitchInfoNode extends DefaultMutableTreeNode {

    public String server = "";
    public String port = "389";
    public String swname = "";
    public String swipadr = "";
    public String upd_date = "";
    /**
     * Callers add MAC strings to this list directly. Empty entries stay in the list, but getMacAdr
     * skips them.
     */
    public Vector<String> macadr = new Vector<>();
    public boolean show = true;
    public boolean has_children = false;
    public boolean updated = false;

    private LdapUrl URL;

    public String getSwName() {
        return swname;
    }

    public void setSwName(String s) {
        swname = s;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String s) {
        port = s;
    }

    public String getUpDate() {
        return upd_date; 
    }

    public void setUpDate(String s) {
        upd_date = s;
    }

    public String getSwIpAdr() {
        return swipadr;
    }

    public void setSwIpAdr(String s) {
        swipadr = s;
    }

    /**
     * Joins the non-empty entries with "; ", for example ["aa", "", "bb"] gives "aa; bb". An empty
     * vector, or one holding only empty strings, gives "".
     */
    public String getMacAdr() {
        String macs = "";
        if (!macadr.isEmpty()){
          for (int i=0;i<macadr.size();i++) {
              if (!macadr.get(i).isEmpty())
                {
                 if (macs.isEmpty())
                   macs+=macadr.get(i); 
                 else
                   macs+="; "+macadr.get(i); 
                   
                }    
           }
         }
        return macs;
    }

    public boolean getShow() {
        return show;
    }

    public void setShow(boolean s) {
        show = s;
    }

    /**
     * Expects a QipInfoNode parent. A parent of any other type, including another SwitchInfoNode,
     * throws ClassCastException, and a missing parent is printed before null is returned.
     */
    public QipInfoNode getParentNode(){
      if (this.getParent() == null)
            System.out.println("node parent is null");
      return (QipInfoNode) this.getParent();
    }

    public String getDN(){
       String dn = "cn=switchinfo";
       if (swname !=null && !swname.equals(""))
           dn = "swname="+swname+", "+dn;
       return dn;
    }

   public TreePath getTreePath(){
      TreePath tp;
      Object o[];
      // The path holds plain strings: the root followed by the switch name, or the root alone.
      if (swname !=null && !swname.equals("")) {
            o=new Object[2];
            o[1] = swname;
       }
      else
       {
            o=new Object[1];

       }
        o[0] = "cn=switchinfo";
       tp = new TreePath(o);
        System.out.println("node path is :"+tp.toString());
       return tp;
    }


    public SwitchInfoNode(LdapUrl url) {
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

    /**
     * The constructors taking a name use it as the user object and allow children; the others set
     * no user object.
     */
    public SwitchInfoNode(String name) {
        super(name,true);
        URL = null;
    }

    public SwitchInfoNode(String name, LdapUrl url) {
        super(name,true);
        URL = url;
    }

    public SwitchInfoNode() {
        URL = null;
    }

}
