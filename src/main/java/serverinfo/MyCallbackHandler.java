/*
 * Hands the name and password typed into LoginFrame to the JAAS login modules of the LoginJaas
 * entry in jaas.conf.
 */
package serverinfo;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Holds the name and password given at construction and answers each JAAS callback from them,
 * keeping no other state.
 */
public class MyCallbackHandler implements CallbackHandler {

    private String name;
    private String password;

    public MyCallbackHandler(String name, String password) {
        this.name = name;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    /**
     * Fills name and password callbacks in array order; the first callback of any other type stops
     * the loop with UnsupportedCallbackException, leaving later ones unfilled. The password goes
     * out as a new char array on each call.
     */
    public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
        for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof NameCallback)
                ((NameCallback) callbacks[i]).setName(name);
            else if (callbacks[i] instanceof PasswordCallback)
                ((PasswordCallback) callbacks[i]).setPassword(password.toCharArray());
            else
                throw new UnsupportedCallbackException(callbacks[i]);
        }
    }
}
