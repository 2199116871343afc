/*
 * Shows a login window and, on submit, authenticates the typed name and password through a JAAS
 * login context read from a jaas.conf resource. It then checks through LdapClass whether the name
 * appears among the uniqueMember values of the cn=doocsadm group entry. It opens a MainFrame with
 * the credentials and disposes itself only when three things hold: the JAAS login raised no error,
 * the callback handler holds a non-empty name, and the group check succeeds. Otherwise it shows an
 * error dialog listing the causes, clears both fields and shows itself again through
 * runLoginFrame. The Log in button, Enter in the password field and Enter in the name field all
 * lead to the same check.
 */
package serverinfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Vector;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * The constructor builds this window once. The same instance is hidden while a login is checked
 * and shown again after a failure, so its fields are reused across attempts.
 */
public class LoginFrame extends JFrame {

    private JButton jButtonCancel;
    private JButton jButtonLogin;
    private JLabel jLabelUser;
    private JLabel jLabelUserPwd;
    private JPanel jPanel1;
    private JPasswordField jUserPasswd;
    private JTextField juserLogin;

    /**
     * Only builds and packs the components. The frame stays hidden until runLoginFrame sets its
     * title, position and visibility.
     */
    public LoginFrame() {
        initComponents();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new JPanel();
        jButtonLogin = new JButton();
        jLabelUser = new JLabel();
        juserLogin = new JTextField();
        jLabelUserPwd = new JLabel();
        jUserPasswd = new JPasswordField();
        jButtonCancel = new JButton();


        // Closing this window with the title bar ends the whole JVM, while Cancel only hides and
        // disposes it.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        jPanel1.setBackground(new java.awt.Color(204, 204, 204));
        jPanel1.setMinimumSize(new java.awt.Dimension(200, 163));
        // With opaque set to false, the grey background set above is not painted, so the content
        // pane's background shows through.
        jPanel1.setOpaque(false);
        jPanel1.setPreferredSize(new java.awt.Dimension(400, 163));
        jPanel1.setLayout(new GridBagLayout());

        jButtonLogin.setText("Log in");
        jButtonLogin.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButtonLoginActionPerformed(evt);
            }
        });

        // The panel is a grid. The name label and field are on row 0 and the password label and
        // field on row 2. Log in sits in column 1 and Cancel in column 2 of row 4, and the text
        // fields span columns 1 and 2.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(19, 51, 17, 0);
        jPanel1.add(jButtonLogin, gridBagConstraints);


        jLabelUser.setText("User Login:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 15;
        gridBagConstraints.insets = new Insets(28, 20, 0, 0);
        jPanel1.add(jLabelUser, gridBagConstraints);


        juserLogin.setPreferredSize(new java.awt.Dimension(250, 21));
        juserLogin.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                juserLoginActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        // ipadx adds 251 pixels of internal padding to the width the layout gives the field, on
        // top of its set preferred size.
        gridBagConstraints.ipadx = 251;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(25, 10, 0, 20);
        jPanel1.add(juserLogin, gridBagConstraints);


        jLabelUserPwd.setText("Password:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 15;
        gridBagConstraints.insets = new Insets(25, 21, 0, 0);
        jPanel1.add(jLabelUserPwd, gridBagConstraints);

        jUserPasswd.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jUserPasswdActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 251;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(19, 10, 0, 20);
        jPanel1.add(jUserPasswd, gridBagConstraints);

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        jPanel1.add(jButtonCancel, gridBagConstraints);

        // GroupLayout lets the panel stretch to fill the content pane in both directions, up to
        // Short.MAX_VALUE.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        // pack sizes the frame from the panel's preferred 400 by 163 size.
        pack();
    }


    // Checks whether the user is a member of the admin group in LDAP
    private boolean passwd_check(String user) {

        // A fresh LdapClass is made on each call and is disconnected on both the normal and the
        // exception path.
        LdapClass ldap1 = new LdapClass();
        boolean match = false;

        try {
            // Only the uniqueMember attribute of the group entry is requested, from the ou=group
            // base on port 389.
            String[] attr = {"uniqueMember"};
            LdapUrl newUrl = new LdapUrl("ldap.example",389,"ou=group,ou=rgy,o=example,c=de");
            ldap1.connectAuth();
            // The result is a Vector of Vectors whose inner values are compared through toString.
            // A null or empty result leaves match false.
            Vector v = ldap1.searchAuth(newUrl,"cn=doocsadm",attr,false,false);

            if (v != null && !v.isEmpty()) {
                String val;
                for (int i = 0; i < v.size(); i++) {
                    Vector attrs = (Vector)v.get(i);
                    for (int j = 0; j < attrs.size(); j++) {
                        val = attrs.get(j).toString();
                        // Membership needs an exact full-DN match, ignoring case; the name is
                        // inserted as typed. For example, user "abc" must appear as
                        // "uid=abc,ou=people,ou=rgy,o=example,c=de". The break only leaves the
                        // inner loop, so the outer loop keeps scanning, but the result stays true.
                        if (val.equalsIgnoreCase("uid=" + user + ",ou=people,ou=rgy,o=example,c=de")) {
                            match = true;
                            break;
                        }
                    }
                }
            }
            ldap1.disconnect();
        } catch (Exception e) {
            System.out.println("Exception on login: " + e.toString());
            JOptionPane.showMessageDialog(null, "Exception on login: " + e.toString(), "Exception occured", JOptionPane.ERROR_MESSAGE);
            ldap1.disconnect();
        }
        return match;
    }


    /**
     * Handles the Log in button; Enter in either text field also leads here.
     */
    private void jButtonLoginActionPerformed(ActionEvent evt) {
        login_check();
    }

    /**
     * Runs on the Swing event thread, so the Kerberos login and the LDAP lookup hold up the UI
     * until they finish.
     */
    private void login_check(){
        String usr = juserLogin.getText();
        String pwd = String.valueOf(jUserPasswd.getPassword());
        String errorMessage = "";
        MyCallbackHandler mcb = null;
        // If either the name or the password is empty, no JAAS login is tried and mcb stays null,
        // which sends control to the failure branch. The LDAP check still runs with the name as it
        // stands.
        if (!usr.equals("") && !pwd.equals("")) {
            try {
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                // JAAS configuration is loaded from the classpath
                URL authconf = cl.getResource("jaas.conf");
                // The resource URL is percent-decoded, so an encoded character such as %20 becomes
                // a space in the file location given to the JAAS configuration property.
                String p = java.net.URLDecoder.decode(authconf.toExternalForm(), "UTF-8");
                // Setting this property before the LoginContext is created makes JAAS read this
                // file. The setting applies to the whole JVM.
                System.setProperty("java.security.auth.login.config", p);
                mcb = new MyCallbackHandler(usr, pwd);
                // LoginJaas must name an entry in jaas.conf. The handler supplies the typed name
                // and password to the login modules listed there.
                LoginContext lc = new LoginContext("LoginJaas", mcb);
                lc.login();
            } catch (UnsupportedEncodingException uee) {
                errorMessage = uee.toString();
            } catch (LoginException le) {
                // Known Kerberos failures are recognised by substrings of the exception text and
                // turned into readable messages. Any other text is passed through unchanged.
                if (le.toString().contains("Integrity check")) {
                    errorMessage = "Kerberos authentication observed wrong password.";
                } else if (le.toString().contains("Client not found")) {
                    errorMessage = "Kerberos authentication observed wrong username.";
                } else if (le.toString().contains("IllegalArgumentException")) {
                    errorMessage = "Kerberos authentication observed illegal argument.";
                } else {
                    errorMessage = le.toString();
                }
            }
        }

        // The frame stays hidden for the rest of the check. It is shown again by runLoginFrame at
        // the end unless the main window opens.
        setVisible(false);
        boolean pass_ok=passwd_check(usr);
        // errorCause collects the details for the dialog. A wrong password without group
        // membership gives "errorMessage:Kerberos authentication observed wrong password.,
        // user_ok: false  ".
        String errorCause="";
        if (!errorMessage.isEmpty())
            errorCause+="errorMessage:"+errorMessage+",  ";
        if (pass_ok)
            errorCause+="user_ok: true  ";
        else
            errorCause+="user_ok: false  ";
        // Success needs all of these: no JAAS error, a handler that exists and holds a non-empty
        // name, and group membership.
        if (errorMessage.isEmpty() && mcb != null && !mcb.getName().isEmpty() && pass_ok) {
            if(pass_ok) {
                // user.name is overwritten JVM-wide with the login name before the main window is
                // built.
                System.setProperty("user.name", usr);
                // The credentials are read from the fields again; they still hold the typed values
                // at this point.
                MainFrame mygui = new MainFrame(juserLogin.getText(),String.copyValueOf(jUserPasswd.getPassword()));
                mygui.setVisible(true);
                // dispose and return skip the final runLoginFrame call, so the login window is not
                // shown again.
                this.dispose();
                return;
            }
            else {
                JOptionPane.showMessageDialog(null, "Couldn't find Login data for " + mcb.getName()+", cause : "+errorCause, "Login failed", JOptionPane.ERROR_MESSAGE);
                juserLogin.setText("");
                jUserPasswd.setText("");
            }
        } else {
            // The name appears in the message only when a handler exists, which means both fields
            // were non-empty.
            if (mcb != null && !mcb.getName().isEmpty())
                JOptionPane.showMessageDialog(null, "Couldn't find login data for " + mcb.getName() + ", cause : " + errorCause, "Login failed", JOptionPane.ERROR_MESSAGE);
            else
                JOptionPane.showMessageDialog(null, "Couldn't find login data, cause : " + errorCause, "Login failed", JOptionPane.ERROR_MESSAGE);
            juserLogin.setText("");
            jUserPasswd.setText("");
        }
        // Every failed attempt ends here and shows the same frame again with cleared fields.
        runLoginFrame();
    }

    /**
     * Runs the same sequence as login_check, but the cause text labels the group result pass_ok
     * rather than user_ok.
     */
    private void login_check_COPY(){

        String usr = juserLogin.getText();
        String pwd = String.valueOf(jUserPasswd.getPassword());

        String errorMessage = "";
        MyCallbackHandler mcb = null;
        if (!usr.equals("") && !pwd.equals("")) {
            try {
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                // JAAS configuration is loaded from the classpath
                URL authconf = cl.getResource("jaas.conf");
                String p = java.net.URLDecoder.decode(authconf.toExternalForm(), "UTF-8");
                System.setProperty("java.security.auth.login.config", p);
                mcb = new MyCallbackHandler(usr, pwd);
                LoginContext lc = new LoginContext("LoginJaas", mcb);
                lc.login();
            } catch (UnsupportedEncodingException uee) {
                errorMessage = uee.toString();
            } catch (LoginException le) {
                if (le.toString().contains("Integrity check")) {
                    errorMessage = "Kerberos authentication observed wrong password.";
                } else if (le.toString().contains("Client not found")) {
                    errorMessage = "Kerberos authentication observed wrong username.";
                } else if (le.toString().contains("IllegalArgumentException")) {
                    errorMessage = "Kerberos authentication observed illegal argument.";
                } else {
                    errorMessage = le.toString();
                }
            }
        }

        setVisible(false);
        boolean pass_ok=passwd_check(usr);
        String errorCause="";
        if(!errorMessage.isEmpty())
            errorCause+="errorMessage:"+errorMessage+",  ";
        if(pass_ok)
            errorCause+="pass_ok: true  ";
        else
            errorCause+="pass_ok: false  ";
        if (errorMessage.isEmpty() && !mcb.getName().isEmpty() && pass_ok){
            if(pass_ok){
                System.setProperty("user.name", usr);
                MainFrame mygui = new MainFrame(juserLogin.getText(),String.copyValueOf(jUserPasswd.getPassword()));
                mygui.setVisible(true);
                this.dispose();
                return;
            }   else {
                JOptionPane.showMessageDialog(null, "Couldn't find Login data for "+mcb.getName()+", cause : "+ errorCause, "Login failed", JOptionPane.ERROR_MESSAGE);
                juserLogin.setText("");
                jUserPasswd.setText("");
            }
        } else {
            if (!mcb.getName().isEmpty())
               JOptionPane.showMessageDialog(null, "Couldn't find login data for "+mcb.getName()+", cause : "+ errorCause, "Login failed", JOptionPane.ERROR_MESSAGE);
            else
               JOptionPane.showMessageDialog(null, "Couldn't find login data, cause : "+ errorCause, "Login failed", JOptionPane.ERROR_MESSAGE);
            juserLogin.setText("");
            jUserPasswd.setText("");
        }
        runLoginFrame();
    }



    /**
     * Enter in the password field always tries a login, even when the name is empty.
     */
    private void jUserPasswdActionPerformed(ActionEvent evt) {
        jButtonLoginActionPerformed(evt);
    }

    /**
     * Enter in the name field logs in only if a password is already typed; otherwise it moves
     * focus to the password field.
     */
    private void juserLoginActionPerformed(ActionEvent evt) {
        if(jUserPasswd.getPassword().length != 0) {
            jButtonLoginActionPerformed(evt);
        } else {
            jUserPasswd.grabFocus();
        }
    }

    /**
     * Hides and disposes the frame without any login attempt, and opens no other window.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
        setVisible(false);
        dispose();
    }
    /**
     * Shows the frame, both at first and after each failed login. Each call reapplies the same
     * title, the fixed position 350,350 and the non-resizable state.
     */
    public void runLoginFrame() {
        setTitle("Servers Info Tool Login Frame");
        setLocation(350, 350);
        setResizable(false);
        setVisible(true);
    }

    public static void main(String[] args) {
        new LoginFrame().runLoginFrame();
    }
}
