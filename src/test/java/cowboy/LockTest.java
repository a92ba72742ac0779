package cowboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class LockTest {

    @Test
    public void firstStartShowsTheWelcomeForm() throws Exception {
        Phone.start("cowboy.lock_gprs");
        Form form = (Form) Phone.await(Form.class, "Hosgeldiniz");
        assertTrue(Phone.commands(form).contains("DEVAM"));
        assertTrue(Phone.commands(form).contains("CIKIS"));
    }
}
