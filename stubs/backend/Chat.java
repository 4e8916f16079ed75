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

    static void createAccount(String user, String password) {
        if (!up()) {
            System.err.println("backend: chat server not running; no chat account for user " + user);
            return;
        }
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", PORT, HOST);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setReconnectionAllowed(false);
        config.setSendPresence(false);
        config.setRosterLoadedAtLogin(false);
        XMPPConnection con = new XMPPConnection(config);
        try {
            con.connect();
            con.getAccountManager().createAccount(user, password);
        } catch (XMPPException | RuntimeException e) {
            System.err.println("backend: chat account for user " + user + " not created: " + e);
        } finally {
            try {
                con.disconnect();
            } catch (RuntimeException e) {
                // already closed
            }
        }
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
