/*
 * Exercises the main window's tabs against the in-memory directory from StandIns.start(). One
 * MainFrame for alice is opened before all tests and disposed after them, so every test shares the
 * frame and the directory, and each test removes the entries it adds. The Tab helper finds a tab's
 * panel by title and then its tree and table. It expands and selects the tree root, finds table
 * rows by the leading RDN of the DN in column 0, types into fields reached through their labels,
 * and clicks buttons by their text. Writes are checked both in the table and directly in the
 * directory.
 */
package serverinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.CellRendererPane;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

public class MainFrameTest {

    /**
     * Server handle, used to seed entries and to check writes independently of what the window
     * shows.
     */
    private static InMemoryDirectoryServer directory;
    private static MainFrame frame;

    /**
     * Runs once per class; the frame built here is reused by every test.
     */
    @BeforeClass
    public static void open() throws Exception {
        directory = StandIns.start();
        frame = Gui.onEdt(() -> {
            MainFrame f = new MainFrame("alice", "alice-pw");
            f.setVisible(true);
            return f;
        });
    }

    @AfterClass
    public static void close() throws Exception {
        Gui.onEdt(() -> {
            frame.dispose();
            return null;
        });
    }

    /** Drives one tab of the main window. */
    private static class Tab {
        final Container panel;
        final JTree tree;
        final JTable table;

        /**
         * indexOfTab gives -1 for an unknown title, so a wrong title fails in getComponentAt
         * instead of yielding a panel.
         */
        Tab(String title) throws Exception {
            JTabbedPane tabs = Gui.find(frame, JTabbedPane.class, t -> true);
            panel = Gui.onEdt(() -> (Container) tabs.getComponentAt(tabs.indexOfTab(title)));
            // The first tree and table found are used, so each tab panel is expected to contain
            // one of each.
            tree = Gui.find(panel, JTree.class, t -> true);
            table = Gui.find(panel, JTable.class, t -> true);
        }

        /** Expands the root, which lists it, and returns the labels of its children. */
        List<String> expandRoot() throws Exception {
            return Gui.onEdt(() -> {
                tree.expandRow(0);
                return children();
            });
        }

        List<String> children() {
            List<String> names = new ArrayList<>();
            // Children are read from the tree model, not from visible rows, and each child's
            // toString is taken as its label.
            TreeNode root = (TreeNode) tree.getModel().getRoot();
            for (int i = 0; i < root.getChildCount(); i++)
                names.add(root.getChildAt(i).toString());
            return names;
        }

        /** Selects the root, which fills the table. */
        void selectRoot() throws Exception {
            Gui.onEdt(() -> {
                tree.setSelectionRow(0);
                return null;
            });
        }

        /** The table row whose DN starts with rdn, or null. */
        List<String> row(String rdn) throws Exception {
            return Gui.onEdt(() -> {
                for (int r = 0; r < table.getRowCount(); r++)
                    if (table.getValueAt(r, 0).toString().startsWith(rdn + ",")) {
                        List<String> row = new ArrayList<>();
                        for (int c = 0; c < table.getColumnCount(); c++)
                            row.add(table.getValueAt(r, c).toString());
                        return row;
                    }
                return null;
            });
        }

        void selectRow(String rdn) throws Exception {
            Gui.onEdt(() -> {
                for (int r = 0; r < table.getRowCount(); r++)
                    if (table.getValueAt(r, 0).toString().startsWith(rdn + ","))
                        table.setRowSelectionInterval(r, r);
                return null;
            });
        }

        void type(String label, String text) throws Exception {
            // A field is found through the label reading its name plus a colon, e.g. "host:", and
            // that label's labelFor link, so each input must be registered with setLabelFor.
            JLabel l = Gui.find(panel, JLabel.class, x -> (label + ":").equals(x.getText()));
            Gui.onEdt(() -> {
                ((JTextField) l.getLabelFor()).setText(text);
                return null;
            });
        }

        void filter(String text) throws Exception {
            JButton b = Gui.find(panel, JButton.class, x -> "Filter".equals(x.getText()));
            Gui.onEdt(() -> {
                // The filter text field is the one sharing the Filter button's parent container.
                Gui.find(b.getParent(), JTextField.class, f -> true).setText(text);
                return null;
            });
            click("Filter");
        }

        void click(String button) throws Exception {
            JButton b = Gui.find(panel, JButton.class, x -> button.equals(x.getText()));
            Gui.onEdt(() -> {
                b.doClick();
                return null;
            });
        }

        String status() throws Exception {
            // The status line is taken to be the label that labels no field and is not a renderer
            // stamp inside a table's CellRendererPane.
            return Gui.onEdt(() -> Gui.find(panel, JLabel.class,
                    l -> l.getLabelFor() == null && !(l.getParent() instanceof CellRendererPane)).getText());
        }
    }

    @Test
    public void serversTabListsFiltersAndShowsPackages() throws Exception {
        Tab tab = new Tab("Servers");
        assertTrue(tab.expandRoot().containsAll(List.of("rpc-server", "log-server")));
        tab.selectRoot();
        // Server rows are keyed by package-name; column 1 repeats the server name.
        List<String> row = tab.row("package-name=rpc-server");
        assertEquals("rpc-server", row.get(1));
        assertEquals("2.4.1", row.get(3));
        assertEquals("TEST", row.get(9));
        tab.filter("(server-name=LOG*)");
        // After filtering, the tree must hold exactly the matching entry, so it has to be rebuilt
        // from the filter, not merely narrowed by hiding.
        assertEquals(List.of("log-server"), Gui.onEdt(tab::children));
    }

    @Test
    public void hostsTabAddsModifiesDeletesAndShowsPackages() throws Exception {
        Tab tab = new Tab("Hosts");
        assertTrue(tab.expandRoot().containsAll(List.of("pc1", "pc2")));
        tab.type("host", "pc9");
        tab.type("aliasname", "pc9-alias");
        tab.type("ipadr", "192.0.2.19");
        tab.type("macadr", "00:11:22:33:44:09");
        tab.type("subconfig", "standard");
        tab.click("Add");
        // The DN column shows the window's own form, with a space after the comma, followed by the
        // five typed values in column order.
        assertEquals(List.of("host=pc9, cn=doocshosts", "pc9", "pc9-alias", "192.0.2.19", "00:11:22:33:44:09", "standard"),
                tab.row("host=pc9"));
        assertTrue(Gui.onEdt(tab::children).contains("pc9"));

        // Modify and Delete act on the selected table row, so the row is selected again before
        // each action.
        tab.selectRow("host=pc9");
        tab.type("subconfig", "diskless");
        tab.click("Modify");
        assertEquals("diskless", tab.row("host=pc9").get(5));

        tab.selectRow("host=pc9");
        tab.click("Delete");
        assertNull(tab.row("host=pc9"));
        // The directory is checked too, so the delete must have reached the server and not only
        // the table.
        assertNull(directory.getEntry("host=pc9,cn=doocshosts"));

        // This filter is a space-separated list of RDNs rather than LDAP syntax, and the tree must
        // then hold exactly pc1 and pc2.
        tab.filter("host=pc1 host=pc2");
        assertEquals(List.of("pc1", "pc2"), Gui.onEdt(tab::children));
        tab.type("host", "pc1");
        tab.click("Packages");
        // Packages reads the host from its field, here pc1, and reports the list in the status
        // label.
        assertEquals("Packages of pc1: [rpc-server, log-server, libserv]", tab.status());
    }

    @Test
    public void networkTabAddsModifiesAndDeletes() throws Exception {
        Tab tab = new Tab("Network");
        assertTrue(tab.expandRoot().containsAll(List.of("pc1", "pc2")));
        tab.selectRoot();
        assertEquals("pxe", tab.row("host=pc1").get(4));
        tab.type("host", "net9");
        tab.type("ipadr", "192.0.2.29");
        tab.type("macadr", "00:11:22:33:44:29");
        tab.type("dhcp-options", "pxe");
        tab.type("subnet-adr", "192.0.2.0");
        tab.click("Add");
        assertEquals("pxe", tab.row("host=net9").get(4));
        tab.selectRow("host=net9");
        tab.type("dhcp-options", "none");
        tab.click("Modify");
        // The modification is verified in the directory, since this check does not go through the
        // table.
        assertEquals("none", directory.getEntry("host=net9,cn=doocshosts").getAttributeValue("dhcp-options"));
        tab.selectRow("host=net9");
        tab.click("Delete");
        assertNull(directory.getEntry("host=net9,cn=doocshosts"));
    }

    @Test
    public void switchesTabKeepsBothMacAddresses() throws Exception {
        Tab tab = new Tab("Switches");
        assertTrue(tab.expandRoot().containsAll(List.of("sw1", "sw2")));
        tab.type("swname", "sw9");
        tab.type("swipadr", "198.51.100.9");
        tab.type("update-date", "2026-12-16");
        // Two MAC addresses separated by a space in one field must be stored as two macadr values,
        // in the order typed.
        tab.type("macadr", "00:11:22:33:66:01 00:11:22:33:66:02");
        tab.click("Add");
        assertEquals(List.of("00:11:22:33:66:01", "00:11:22:33:66:02"),
                List.of(directory.getEntry("swname=sw9,cn=switchinfo").getAttributeValues("macadr")));
        tab.selectRow("swname=sw9");
        tab.type("swipadr", "198.51.100.10");
        tab.click("Modify");
        assertEquals("198.51.100.10", tab.row("swname=sw9").get(2));
        tab.selectRow("swname=sw9");
        tab.click("Delete");
        assertNull(directory.getEntry("swname=sw9,cn=switchinfo"));
    }

    @Test
    public void archiveTabListsAndDeletes() throws Exception {
        // The entry is added straight to the directory, so it appears only if the tab loads its
        // tree from the server; it is then deleted through the window.
        directory.add("dn: package-name=tmp-server,cn=servarch", "objectClass: dev", "package-name: tmp-server");
        Tab tab = new Tab("Archive");
        assertTrue(tab.expandRoot().containsAll(List.of("old-server", "dump-server", "tmp-server")));
        tab.selectRoot();
        assertEquals("SunOS", tab.row("package-name=old-server").get(5));
        tab.selectRow("package-name=tmp-server");
        tab.click("Delete");
        assertNull(tab.row("package-name=tmp-server"));
        assertTrue(Gui.onEdt(tab::children).containsAll(List.of("old-server", "dump-server")));
        // tmp-server must vanish from the tree as well as from the table.
        assertTrue(!Gui.onEdt(tab::children).contains("tmp-server"));
    }
}
