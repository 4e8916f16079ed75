/*
 * Part of the replacement of the app's own backend server (stubs/backend, see BackendServer):
 * the users' accounts on the chat server (prosody, stubs/prosody) that PrivateLetterService logs
 * in to as <userId>@www.voyager-app.com. A registered user gets the account (user id, password)
 * by in-band registration (Smack's AccountManager); when prosody is not up this is skipped.
 * The backend keeps its users in memory and numbers them from 1 again on each start, so at start
 * it clears the accounts that an earlier backend left in prosody's data (under
 * $VOYAGER_PROSODY_DIR or -Dvoyager.prosody.dir, default /tmp/voyager-prosody).
 */
package backend;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

final class Chat {
    static final String HOST = "www.voyager-app.com";
    static final int PORT = 5222;

    private Chat() {
    }

    static boolean up() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", PORT), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static ConnectionConfiguration config() {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", PORT, HOST);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setReconnectionAllowed(false);
        config.setSendPresence(false);
        config.setRosterLoadedAtLogin(false);
        return config;
    }

    static void createAccount(String user, String password) {
        if (!up()) {
            System.err.println("backend: chat server not running; no chat account for user " + user);
            return;
        }
        XMPPConnection con = new XMPPConnection(config());
        try {
            con.connect();
            con.getAccountManager().createAccount(user, password);
        } catch (XMPPException | RuntimeException e) {
            System.err.println("backend: chat account for user " + user + " not created: " + e);
        } finally {
            close(con);
        }
    }

    /** After the action, the user's chat account takes the user's new password. */
    static void later(Store.User u, String newPassword) {
        String user = String.valueOf(u.id), old = u.password;
        BackendServer.later(() -> changePassword(user, old, newPassword));
    }

    static void changePassword(String user, String oldPassword, String newPassword) {
        if (!up()) {
            return;
        }
        XMPPConnection con = new XMPPConnection(config());
        try {
            con.connect();
            con.login(user, oldPassword);
            con.getAccountManager().changePassword(newPassword);
        } catch (XMPPException | RuntimeException e) {
            System.err.println("backend: chat password of user " + user + " not changed: " + e);
        } finally {
            close(con);
        }
    }

    /**
     * Smack 3.2.1's disconnect can wait for ever: its writer may miss the wake-up that ends the
     * stream, and closing the reader then waits on the reader thread's lock. It runs on a thread of
     * its own, so the action that made the connection answers all the same.
     */
    private static void close(XMPPConnection con) {
        Thread t = new Thread(() -> {
            try {
                con.disconnect();
            } catch (RuntimeException e) {
                // already closed
            }
        }, "chat-disconnect");
        t.setDaemon(true);
        t.start();
    }

    static void wipeStaleAccounts() {
        String base = System.getProperty("voyager.prosody.dir", System.getenv("VOYAGER_PROSODY_DIR"));
        File data = new File(base != null ? base : "/tmp/voyager-prosody", "data");
        File[] hosts = data.listFiles();
        if (hosts == null) {
            return;
        }
        for (File dir : hosts) {
            if (dir.isDirectory() && Req.decode(dir.getName()).equals(HOST)) {
                delete(dir);
            }
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
