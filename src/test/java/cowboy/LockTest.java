/*
 * Tests the lock MIDlet's first start, its code checks and its server calls. One HTTP server is
 * started for the class, and JVM proxy properties send the MIDlet's HTTP requests to it, where
 * they are logged as full URLs. Each test deletes both record stores and clears the log. Because
 * Phone keeps one emulator with RMS in memory, the deletion is what makes a start behave as the
 * first. A later start in the same test sees what the earlier one stored.
 */
package cowboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

public class LockTest {

    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port. The proxy is then pointed at the port actually
        // bound.
        server = StandInServer.start(0, "stubs/scores.txt");
        proxy(server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    static void proxy(int port) {
        // These are JVM-wide properties, so every later connection in the run uses this port until
        // it is set again.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
    }

    @Before
    public void newPhone() throws Exception {
        // Set again in each test, because a test may have pointed the proxy at a closed port.
        proxy(server.getAddress().getPort());
        StandInServer.requests.clear();
        // Deleting a store that does not exist throws. The empty catch lets a first test start
        // without the stores.
        for (String name : new String[] {"rms_isUnlock", "rms_lockCode"}) {
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Exception e) {
            }
        }
    }

    static String record(String name) throws Exception {
        // Opening with create set means a missing store reads as an empty string. The store is
        // closed in finally, even if reading fails.
        RecordStore rs = RecordStore.openRecordStore(name, true);
        try {
            return rs.getNumRecords() == 0 ? "" : new String(rs.getRecord(1));
        } finally {
            rs.closeRecordStore();
        }
    }

    private Form codeEntry() throws Exception {
        // Start, press DEVAM on the welcome form, then wait for the code entry form.
        Phone.start("cowboy.lock_gprs");
        Phone.await(Form.class, "Hosgeldiniz");
        Phone.press("DEVAM");
        return (Form) Phone.await(Form.class, "Sifreniz");
    }

    @Test
    public void firstStartShowsTheWelcomeFormAndStoresANewLockCode() throws Exception {
        Phone.start("cowboy.lock_gprs");
        Form form = (Form) Phone.await(Form.class, "Hosgeldiniz");
        assertEquals("[CIKIS, DEVAM]", Phone.commands(form).toString());
        String code = record("rms_lockCode");
        assertTrue(code.matches("[0-9]{7}"));
        int sum = 0;
        for (int i = 0; i < 6; i++) {
            sum += code.charAt(i) - '0';
        }
        // The seventh digit is the sum of the first six mod 10. For 123456 the sum is 21, so the
        // code is 1234561.
        assertEquals("the last digit is a checksum", sum % 10, code.charAt(6) - '0');
        // Nothing has been sent yet, so the store still holds the not-connected mark.
        assertEquals("NotConnect", record("rms_isUnlock"));
    }

    @Test
    public void devamAsksTheServerWithTheStoredCodeAndOnItsRefusalShowsCodeEntry() throws Exception {
        Form form = codeEntry();
        assertEquals(1, StandInServer.requests.size());
        // The request carries the stored code and the emulator's device name in its query.
        assertEquals("http://scores.gameportal.example/u2.aspx?KEY=U&ID=" + record("rms_lockCode")
                + "&DEVICE=MicroEmulator", StandInServer.requests.get(0));
        assertTrue(form.get(1) instanceof TextField);
        assertEquals("Sifre : ", form.get(1).getLabel());
        assertEquals("[Devam, Yeni sifre al, CIKIS]", Phone.commands(form).toString());
        // Reaching the server sets the connected mark, even though it refused the code.
        assertEquals("Connect", record("rms_isUnlock"));

        Phone.press("Yeni sifre al");
        // "Yeni sifre al" sends a second request. The loop waits up to about two seconds for it to
        // be logged.
        for (int i = 0; i < 200 && StandInServer.requests.size() < 2; i++) {
            Thread.sleep(10);
        }
        Phone.await(Form.class, "Sifreniz");
        assertEquals(2, StandInServer.requests.size());
    }

    @Test
    public void aWrongCodeAndAnEmptyFieldAreRefused() throws Exception {
        Form form = codeEntry();
        ((TextField) form.get(1)).setString("1234567");
        // A wrong code leads to an error form. "Tekrar dene" makes a fresh form with a new, empty
        // field. The connected mark stays.
        Phone.press("Devam");
        form = (Form) Phone.await(Form.class, "Hatali Sifre!");
        assertTrue(Phone.commands(form).contains("Tekrar dene"));
        TextField wrong = (TextField) form.get(1);
        Phone.press("Tekrar dene");
        form = (Form) Phone.await(Form.class, "Hatali Sifre!");
        assertTrue(form.get(1) != wrong);
        assertEquals("", ((TextField) form.get(1)).getString());
        assertEquals("Connect", record("rms_isUnlock"));
    }

    @Test
    public void withoutTheServerDevamEndsOnTheConnectionErrorWhichTriesAgain() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        // Binding and closing a socket leaves a port with nothing listening, so the connection is
        // refused.
        closed.close();
        proxy(port);
        Phone.start("cowboy.lock_gprs");
        Phone.await(Form.class, "Hosgeldiniz");
        Phone.press("DEVAM");
        Form form = (Form) Phone.await(Form.class, "Baglanti Hatasi!");
        assertTrue(Phone.commands(form).contains("Tekrar dene"));

        // With the proxy back on the server, "Tekrar dene" reaches code entry.
        proxy(server.getAddress().getPort());
        Phone.press("Tekrar dene");
        Phone.await(Form.class, "Sifreniz");
    }

    @Test
    public void aLaterStartRemembersTheServerWasReached() throws Exception {
        codeEntry();
        String code = record("rms_lockCode");
        // A second start with the connected mark goes straight to code entry. It keeps the stored
        // code and sends no new request.
        Phone.start("cowboy.lock_gprs");
        Form form = (Form) Phone.await(Form.class, "Sifreniz");
        assertTrue(Phone.commands(form).contains("Devam"));
        assertEquals(code, record("rms_lockCode"));
        assertEquals(1, StandInServer.requests.size());
    }

    @Test
    public void cikisQuits() throws Exception {
        Phone.start("cowboy.lock_gprs");
        Phone.await(Form.class, "Hosgeldiniz");
        Phone.press("CIKIS");
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
