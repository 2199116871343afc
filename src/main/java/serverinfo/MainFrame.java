/*
 * The main window, opened by LoginFrame after a successful login. It holds one tab per directory
 * class: Servers (LdapClass), Hosts (LdapClassHost), Network (LdapClassQip), Switches
 * (LdapClassSwitch) and Archive (LdapClassArch). Each tab shows the directory as a tree of its own
 * node type, a table of the entries below the selected node, one field per column and a status
 * line. Expanding a node lists its children, selecting a node fills the table, selecting a row
 * fills the fields, and the buttons filter the listing, add, modify or delete entries, or show a
 * host's packages, each through the tab's directory class. Closing the window disconnects the five
 * classes and ends the program.
 */
package serverinfo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class MainFrame extends JFrame {

    /**
     * Each array lists the attributes a tab searches, in the order of its table columns after DN
     * and of its fields; the save methods read fields by index, so with HOST_COLUMNS fields[4] is
     * subconfig, and reordering an array means changing its tab's save to match.
     */
    private static final String[] SERV_COLUMNS = {"package-name", "server-name", "server-version", "developer",
            "os-name", "built-date", "serverlib", "clientlib", "facility"};
    private static final String[] HOST_COLUMNS = {"host", "aliasname", "ipadr", "macadr", "subconfig"};
    private static final String[] QIP_COLUMNS = {"host", "ipadr", "macadr", "dhcp-options", "subnet-adr"};
    private static final String[] SWITCH_COLUMNS = {"swname", "swipadr", "update-date", "macadr"};
    private static final String[] ARCH_COLUMNS = {"package-name", "server-name", "server-version", "developer",
            "os-name", "built-date", "serverlib", "clientlib"};

    /**
     * One instance per tab, each given the password in the constructor and used for every listing,
     * search and write of its tab until formWindowClosing disconnects it.
     */
    private LdapClass ldapServ = new LdapClass();
    private LdapClassHost ldapHost = new LdapClassHost();
    private LdapClassQip ldapQip = new LdapClassQip();
    private LdapClassSwitch ldapSwitch = new LdapClassSwitch();
    private LdapClassArch ldapArch = new LdapClassArch();

    private JTabbedPane jTabbedPane;

    /**
     * Only the password reaches the directory classes; the user name appears just in the window
     * title.
     */
    public MainFrame(String user, String passwd) {
        ldapServ.setUserPassword(passwd);
        ldapHost.setUserPassword(passwd);
        ldapQip.setUserPassword(passwd);
        ldapSwitch.setUserPassword(passwd);
        ldapArch.setUserPassword(passwd);
        initComponents();
        setTitle("Servers Info Tool - " + user);
    }

    private void initComponents() {

        jTabbedPane = new JTabbedPane();

        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        // JFrame calls window listeners before acting on EXIT_ON_CLOSE, so the five disconnects
        // run before the program exits.
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        LdapUrl servUrl = new LdapUrl("ldap-master.example", 389, "dc=serverinfo");
        // The root node and servUrl name the same DN; Servers and Archive pass clearFirst true,
        // while Hosts, Network and Switches pass false.
        jTabbedPane.addTab("Servers", new DirTab(new ServInfoNode("dc=serverinfo", servUrl),
                new ServInfoNode("nothing here", servUrl), SERV_COLUMNS, true, "Filter", "Delete") {

            void list(DefaultMutableTreeNode node, LdapUrl url) {
                ldapServ.list((ServInfoNode) node, url);
            }

            LdapUrl urlOf(DefaultMutableTreeNode node) {
                return ((ServInfoNode) node).getURL();
            }

            Vector search(LdapUrl url) {
                return ldapServ.search(url, "(objectclass=*)", columns, false, false);
            }

            // The whole filter text goes to list as one string, while the other filtering tabs
            // split it into words.
            void filter(String text) {
                ldapServ.list((ServInfoNode) root, rootUrl, text);
            }

            void delete(String dn) {
                ldapServ.delEntry(dn, rootUrl);
            }
        });

        LdapUrl hostUrl = new LdapUrl("hostinfo.example", 389, "cn=doocshosts");
        jTabbedPane.addTab("Hosts", new DirTab(new HostInfoNode("cn=doocshosts", hostUrl),
                new HostInfoNode("nothing here", hostUrl), HOST_COLUMNS, false,
                "Filter", "Add", "Modify", "Delete", "Packages") {

            void list(DefaultMutableTreeNode node, LdapUrl url) {
                ldapHost.list((HostInfoNode) node, url);
            }

            LdapUrl urlOf(DefaultMutableTreeNode node) {
                return ((HostInfoNode) node).getURL();
            }

            Vector search(LdapUrl url) {
                return ldapHost.search(url, "(objectclass=*)", columns, false, false);
            }

            void filter(String text) {
                // Outer blanks are dropped and each run of whitespace separates words, so "  pc7
                // diskless " becomes the two words pc7 and diskless.
                ldapHost.list((HostInfoNode) root, rootUrl, text.trim().split("\\s+"));
            }

            void save(boolean add) {
                // A fresh node under rootUrl takes the five fields in HOST_COLUMNS order; Add and
                // Modify differ only in which call receives it.
                HostInfoNode node = new HostInfoNode(rootUrl);
                node.setHost(fields[0].getText());
                node.setAlias(fields[1].getText());
                node.setIpAdr(fields[2].getText());
                node.setMacAdr(fields[3].getText());
                node.setSubconf(fields[4].getText());
                if (add)
                    ldapHost.addEntry(node, rootUrl);
                else
                    ldapHost.modEntry(node, rootUrl);
            }

            void delete(String dn) {
                ldapHost.delEntry(dn, rootUrl);
            }

            void packages() {
                // The host field is filled from the selected row or typed in; a null result is
                // reported as none found, any other list through its toString.
                List pkgs = ldapHost.searchPkgs(fields[0].getText());
                if (pkgs == null)
                    jLabelStatus.setText("No packages found for " + fields[0].getText());
                else
                    jLabelStatus.setText("Packages of " + fields[0].getText() + ": " + pkgs);
            }
        });

        // Network reads the same server and root DN as Hosts, but through QipInfoNode and
        // LdapClassQip with its own columns.
        jTabbedPane.addTab("Network", new DirTab(new QipInfoNode("cn=doocshosts", hostUrl),
                new QipInfoNode("nothing here", hostUrl), QIP_COLUMNS, false, "Filter", "Add", "Modify", "Delete") {

            void list(DefaultMutableTreeNode node, LdapUrl url) {
                ldapQip.list((QipInfoNode) node, url);
            }

            LdapUrl urlOf(DefaultMutableTreeNode node) {
                return ((QipInfoNode) node).getURL();
            }

            Vector search(LdapUrl url) {
                return ldapQip.search(url, "(objectclass=*)", columns, false, false);
            }

            void filter(String text) {
                ldapQip.list((QipInfoNode) root, rootUrl, text.trim().split("\\s+"));
            }

            void save(boolean add) {
                QipInfoNode node = new QipInfoNode(rootUrl);
                node.setHost(fields[0].getText());
                node.setIpAdr(fields[1].getText());
                node.setMacAdr(fields[2].getText());
                node.setDhcp(fields[3].getText());
                node.setSubnetAdr(fields[4].getText());
                if (add)
                    ldapQip.addEntry(node, rootUrl);
                else
                    ldapQip.modEntry(node, rootUrl);
            }

            void delete(String dn) {
                ldapQip.delEntry(dn, rootUrl);
            }
        });

        LdapUrl switchUrl = new LdapUrl("dirserver.example", 389, "cn=switchinfo");
        jTabbedPane.addTab("Switches", new DirTab(new SwitchInfoNode("cn=switchinfo", switchUrl),
                new SwitchInfoNode("nothing here", switchUrl), SWITCH_COLUMNS, false,
                "Filter", "Add", "Modify", "Delete") {

            void list(DefaultMutableTreeNode node, LdapUrl url) {
                ldapSwitch.list((SwitchInfoNode) node, url);
            }

            LdapUrl urlOf(DefaultMutableTreeNode node) {
                return ((SwitchInfoNode) node).getURL();
            }

            Vector search(LdapUrl url) {
                return ldapSwitch.search(url, "(objectclass=*)", columns, false, false);
            }

            void filter(String text) {
                ldapSwitch.list((SwitchInfoNode) root, rootUrl, text.trim().split("\\s+"));
            }

            void save(boolean add) {
                SwitchInfoNode node = new SwitchInfoNode(rootUrl);
                node.setSwName(fields[0].getText());
                node.setSwIpAdr(fields[1].getText());
                node.setUpDate(fields[2].getText());
                // The field is split at single spaces, each piece becoming one macadr value, so
                // two addresses separated by one space give two values.
                for (String mac : fields[3].getText().split(" "))
                    node.macadr.add(mac);
                if (add)
                    ldapSwitch.addEntry(node, rootUrl);
                else
                    ldapSwitch.modEntry(node, rootUrl);
            }

            void delete(String dn) {
                ldapSwitch.delEntry(dn, rootUrl);
            }
        });

        LdapUrl archUrl = new LdapUrl("ldap-arch.example", 389, "cn=servarch");
        // Archive has only a Delete button, so filter, save and packages keep DirTab's empty
        // bodies and no filter field is made.
        jTabbedPane.addTab("Archive", new DirTab(new ServInfoNode("cn=servarch", archUrl),
                new ServInfoNode("nothing here", archUrl), ARCH_COLUMNS, true, "Delete") {

            void list(DefaultMutableTreeNode node, LdapUrl url) {
                ldapArch.list((ServInfoNode) node, url);
            }

            LdapUrl urlOf(DefaultMutableTreeNode node) {
                return ((ServInfoNode) node).getURL();
            }

            Vector search(LdapUrl url) {
                return ldapArch.search(url, "(objectclass=*)", columns, false, false);
            }

            void delete(String dn) {
                ldapArch.delEntry(dn, rootUrl);
            }
        });

        getContentPane().add(jTabbedPane, BorderLayout.CENTER);
        pack();
    }

    private void formWindowClosing(WindowEvent evt) {
        ldapServ.disconnect();
        ldapHost.disconnect();
        ldapQip.disconnect();
        ldapSwitch.disconnect();
        ldapArch.disconnect();
    }

    /**
     * One tab: the tree, the table, the fields and buttons of one directory class. The subclass
     * made for each tab calls its class; filter, save and packages do nothing unless the tab has
     * that button.
     */
    private abstract class DirTab extends JPanel {

        /**
         * The tab's top node; Filter and the refresh after Add, Modify or Delete always work on
         * it, not on the selected node.
         */
        DefaultMutableTreeNode root;
        /**
         * Taken once from root through urlOf and used for every write and every refresh.
         */
        LdapUrl rootUrl;
        String[] columns;
        // LdapClass.list and LdapClassArch.list only append, so their tabs remove the children first
        boolean clearFirst;
        // set while the tab itself expands the root after a filtered listing
        boolean listed = false;

        DefaultTreeModel treeModel;
        JTree jTree;
        /**
         * Header row, "DN" then the columns; it is passed again to every setDataVector so the
         * headers survive each reload.
         */
        Vector names;
        DefaultTableModel tableModel;
        JTable jTable;
        /**
         * One per column, same index; filled from the selected row and read by the save methods.
         */
        JTextField[] fields;
        /**
         * Created only on tabs with a Filter button and null on the others, where nothing reads
         * it.
         */
        JTextField jFilter;
        JLabel jLabelStatus;

        DirTab(DefaultMutableTreeNode root, DefaultMutableTreeNode nothingHere, String[] columns,
               boolean clearFirst, String... buttons) {
            this.root = root;
            // This calls the subclass's urlOf before the subclass is fully built; each urlOf reads
            // only the node it is given, so the result is already right.
            this.rootUrl = urlOf(root);
            this.columns = columns;
            this.clearFirst = clearFirst;
            // The placeholder child makes root a non-leaf, so the tree shows it as expandable and
            // the first expansion runs list; clearFirst tabs remove it before listing.
            root.add(nothingHere);
            initComponents(buttons);
        }

        abstract void list(DefaultMutableTreeNode node, LdapUrl url);

        abstract LdapUrl urlOf(DefaultMutableTreeNode node);

        /**
         * Each row is a Vector with the DN first and then one value per column, matching names.
         */
        abstract Vector search(LdapUrl url);

        abstract void delete(String dn);

        /**
         * Reached only through a Filter button, so tabs without one keep this empty body.
         */
        void filter(String text) {
        }

        /**
         * Reached only through Add or Modify; add is true for Add, false for Modify.
         */
        void save(boolean add) {
        }

        void packages() {
        }

        private void initComponents(String[] buttons) {
            treeModel = new DefaultTreeModel(root);
            jTree = new JTree(treeModel);
            // JTree starts with a non-leaf root expanded; collapsing it makes the user's first
            // expansion fire treeWillExpand and so load the real children.
            jTree.collapseRow(0);
            // A will-expand listener runs before the node opens, so the listed children are
            // already in the model when it is drawn.
            jTree.addTreeWillExpandListener(new javax.swing.event.TreeWillExpandListener() {

                public void treeWillExpand(TreeExpansionEvent evt) {
                    jTreeWillExpand(evt);
                }

                public void treeWillCollapse(TreeExpansionEvent evt) {
                }
            });
            jTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {

                public void valueChanged(TreeSelectionEvent evt) {
                    jTreeValueChanged(evt);
                }
            });

            names = new Vector();
            // Column 0 holds the DN, so table column i+1 belongs to fields[i].
            names.add("DN");
            for (int i = 0; i < columns.length; i++)
                names.add(columns[i]);
            tableModel = new DefaultTableModel(names, 0);
            jTable = new JTable(tableModel);
            jTable.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {

                public void valueChanged(ListSelectionEvent evt) {
                    jTableValueChanged(evt);
                }
            });

            // Zero rows means any number of rows, two columns: each label sits left of its field.
            JPanel jPanelFields = new JPanel(new GridLayout(0, 2));
            fields = new JTextField[columns.length];
            for (int i = 0; i < columns.length; i++) {
                JLabel jLabel = new JLabel(columns[i] + ":");
                fields[i] = new JTextField(20);
                jLabel.setLabelFor(fields[i]);
                jPanelFields.add(jLabel);
                jPanelFields.add(fields[i]);
            }

            JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i].equals("Filter")) {
                    // The filter text field goes into the button row just before its Filter
                    // button.
                    jFilter = new JTextField(20);
                    jPanelButtons.add(jFilter);
                }
                // A JButton's action command defaults to its text, which is what
                // jButtonActionPerformed compares.
                JButton jButton = new JButton(buttons[i]);
                jButton.addActionListener(new java.awt.event.ActionListener() {

                    public void actionPerformed(ActionEvent evt) {
                        jButtonActionPerformed(evt);
                    }
                });
                jPanelButtons.add(jButton);
            }

            jLabelStatus = new JLabel(" ");

            JPanel jPanelSouth = new JPanel(new BorderLayout());
            jPanelSouth.add(jPanelFields, BorderLayout.NORTH);
            jPanelSouth.add(jPanelButtons, BorderLayout.CENTER);
            jPanelSouth.add(jLabelStatus, BorderLayout.SOUTH);

            setLayout(new BorderLayout());
            add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(jTree), new JScrollPane(jTable)),
                    BorderLayout.CENTER);
            add(jPanelSouth, BorderLayout.SOUTH);
        }

        private void jTreeWillExpand(TreeExpansionEvent evt) {
            // Skips the listing that expandRow would otherwise start after Filter, which would
            // replace the filtered children with a full listing.
            if (listed)
                return;
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) evt.getPath().getLastPathComponent();
            if (clearFirst)
                node.removeAllChildren();
            // Every expansion lists the node again, so reopening it picks up directory changes.
            list(node, urlOf(node));
            // Makes the tree re-read the node's children; without it the view keeps its old
            // children.
            treeModel.nodeStructureChanged(node);
        }

        private void jTreeValueChanged(TreeSelectionEvent evt) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) jTree.getLastSelectedPathComponent();
            // Nothing is selected when the selection is cleared; the table then keeps its rows.
            if (node != null)
                showTable(urlOf(node));
        }

        private void jTableValueChanged(ListSelectionEvent evt) {
            int row = jTable.getSelectedRow();
            // -1 when no row is selected, which happens when setDataVector reloads the table.
            if (row < 0)
                return;
            for (int i = 0; i < fields.length; i++)
                fields[i].setText(tableModel.getValueAt(row, i + 1).toString().trim());
        }

        private void jButtonActionPerformed(ActionEvent evt) {
            String cmd = evt.getActionCommand();
            if (cmd.equals("Filter")) {
                if (clearFirst)
                    root.removeAllChildren();
                filter(jFilter.getText());
                treeModel.nodeStructureChanged(root);
                // expandRow fires treeWillExpand synchronously, so listed is true for exactly that
                // call and false again for later user expansions.
                listed = true;
                jTree.expandRow(0);
                listed = false;
                return;
            }
            if (cmd.equals("Packages")) {
                packages();
                return;
            }
            if (cmd.equals("Delete")) {
                // Delete acts on the DN in column 0 of the selected row; with no row selected it
                // returns before the refresh.
                int row = jTable.getSelectedRow();
                if (row < 0)
                    return;
                delete(tableModel.getValueAt(row, 0).toString());
            } else {
                // Only Add and Modify remain here, since Filter, Packages and Delete return or
                // branch above; Modify passes false.
                save(cmd.equals("Add"));
            }
            // refresh the root's listing and the table
            if (clearFirst)
                root.removeAllChildren();
            // Only the root's children are relisted; deeper open nodes keep their old children
            // until expanded again.
            list(root, rootUrl);
            treeModel.nodeStructureChanged(root);
            // The table then shows the root's entries, whatever node was selected before.
            showTable(rootUrl);
        }

        private void showTable(LdapUrl url) {
            Vector rows = search(url);
            tableModel.setDataVector(rows, names);
            // The count is the number of rows, so four rows under cn=switchinfo give "4 entries
            // under cn=switchinfo".
            jLabelStatus.setText(rows.size() + " entries under " + url.getDN());
        }
    }
}
