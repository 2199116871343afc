/*
 * Drives the login window through its Swing components, against the directory and Kerberos KDC
 * that StandIns.start() brings up once per JVM. Each test opens a LoginFrame, types into its name
 * and password fields and clicks "Log in". A correct login must dispose the window and show a
 * MainFrame titled with the user. Failing logins must each close a "Login failed" dialog whose
 * text names the cause, and the window must come back with both fields empty, until Cancel
 * disposes it.
 */
package serverinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class LoginFrameTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    private static LoginFrame open() throws Exception {
        return Gui.onEdt(() -> {
            LoginFrame f = new LoginFrame();
            f.runLoginFrame();
            return f;
        });
    }

    private static JTextField name(LoginFrame f) {
        // JPasswordField extends JTextField, so it is excluded to pick out the plain name field.
        return Gui.find(f, JTextField.class, t -> !(t instanceof JPasswordField));
    }

    private static JPasswordField password(LoginFrame f) {
        return Gui.find(f, JPasswordField.class, t -> true);
    }

    private static void logIn(LoginFrame f, String user, String pwd) throws Exception {
        Gui.onEdt(() -> {
            name(f).setText(user);
            password(f).setText(pwd);
            return null;
        });
        JButton login = Gui.find(f, JButton.class, b -> "Log in".equals(b.getText()));
        // The click is queued with invokeLater instead of being run directly, so logIn returns
        // without waiting for the login to finish; the tests then wait for its outcome themselves.
        SwingUtilities.invokeLater(login::doClick);
    }

    @Test
    public void memberWithRightPasswordReachesMainFrame() throws Exception {
        LoginFrame f = open();
        logIn(f, "alice", "alice-pw");
        // A successful login is detected by the login window becoming non-displayable, which
        // happens once it is disposed.
        Gui.waitFor(() -> !f.isDisplayable());
        MainFrame main = Gui.onEdt(() -> {
            for (Frame w : Frame.getFrames())
                if (w instanceof MainFrame && w.isShowing())
                    return (MainFrame) w;
            return null;
        });
        assertTrue(main.getTitle().contains("alice"));
        Gui.onEdt(() -> {
            main.dispose();
            return null;
        });
    }

    @Test
    public void failuresShowTheCauseAndTheEmptyLoginWindowAgain() throws Exception {
        // Each case is user, password and a fragment the dialog must contain: a wrong password for
        // a known user, an unknown user, bob whose message carries no Kerberos error but only
        // user_ok: false, and empty input.
        String[][] cases = {
            {"alice", "wrong", "for alice, cause : errorMessage:Kerberos authentication observed wrong password.,  user_ok: true"},
            {"carol", "x", "errorMessage:Kerberos authentication observed wrong username.,  user_ok: false"},
            {"bob", "bob-pw", "for bob, cause : user_ok: false"},
            {"", "", "Couldn't find login data, cause : user_ok: false"},
        };
        LoginFrame f = open();
        for (String[] c : cases) {
            logIn(f, c[0], c[1]);
            String text = Gui.closeDialog("Login failed");
            assertTrue(text, text.contains(c[2]));
            Gui.waitFor(f::isShowing);
            assertEquals("", Gui.onEdt(() -> name(f).getText()));
            // getPassword returns a char array, so emptiness is checked through its length.
            assertEquals(0, Gui.onEdt(() -> password(f).getPassword().length).intValue());
        }
        JButton cancel = Gui.find(f, JButton.class, b -> "Cancel".equals(b.getText()));
        Gui.onEdt(() -> {
            cancel.doClick();
            return null;
        });
        // isDisplayable turns false only after dispose, so merely hiding the window on Cancel
        // would fail this check.
        assertFalse(f.isDisplayable());
    }
}
