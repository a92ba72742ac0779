/*
 * Gates the game behind an unlock code: on start it reads a state string from one RMS store and
 * either passes straight to the superclass's startApp or shows a lock form. When no usable state
 * is stored, it builds a new lock code from a fixed id plus clock digits, saves it in a second
 * store, and offers a command that creates a connect object with that code. proccessMsg maps a
 * status string to the next screen and stored state, and commandAction checks a typed key on the
 * device. Every store access goes through rs, so each read or write must follow openRecStore for
 * the intended store.
 */
package cowboy;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class lock_gprs extends KowboyMan implements CommandListener
{

    /**
     * Public and static, assigned in initScreen, so it stays null until the lock form has been
     * built at least once.
     */
    public static Display m_display;

    public lock_gprs()//constructor
    {
    }

    private Form fmMain;

    private Command cmdExit, cmdUnlock, cmdConnect;

    private TextField tfUnlockKey;

    /**
     * Fixed three-digit prefix of every generated lock code, which is why convertCode's
     * three-digit branch is the one reached from proccess.
     */
    private static final String CONST_LOCKID = "501";
    private static final String CONST_APPNAME = "Kowboy Man";
    private static final String CONST_SERVICE_NUMBER = "5555";


    private static String
        lockCode,//lock code built from the lock id and the clock, stored locally in RMS
        generatedLockCode,
        unlockCode;

    /**
     * Names of the two RMS stores: the first holds the state string ("true", "Connect",
     * "NotConnect" or "false"), the second the current lock code.
     */
    private static String
        rms_isUnlock = "rms_isUnlock",
        rms_lockCode = "rms_lockCode";

    /**
     * Store opened by the latest openRecStore call; readRecord and writeRecord act on whichever
     * store that was, and writeRecord closes it after writing.
     */
    private RecordStore rs;

    /**
     * Set once the app is unlocked in this session; from then on commandAction ignores every
     * command on the lock form.
     */
    private boolean unlock = false;

    private int digit;


    /**
     * Stores "false", which proccess treats like any state other than "true" or "Connect", so the
     * next start builds a new lock code.
     */
    public void resetApplication() {
        try {
            openRecStore(rms_isUnlock);//write rms as locked
            writeRecord("false");
        } catch (Exception e) {
        }
    }

    /**
     * Puts up a new empty form carrying only the exit command; callers fill in its body.
     */
    private void initScreen() {

        m_display = Display.getDisplay(this); //Create the Screen

        fmMain = new Form(" LUNAVEX ");

        cmdExit = new Command("CIKIS", Command.EXIT, 0);

        fmMain.addCommand(cmdExit);

        fmMain.setCommandListener(this);

        m_display.setCurrent(fmMain);
    }


    private String convertCode(String code) //create the lock code from the given digits, last digit is a checksum.
    {
        String generatedCode = "";

        try {
            // Splits off the last three digits: for "501234", code1 is "501" and code2 is "234",
            // so unit=4, dozen=3, hundred=2. An input shorter than three characters throws here
            // and the method returns "".
            int startat = code.length() - 3;

            String code1 = code.substring(0, startat); //LockID without last 3 digit.
            String code2 = code.substring(startat);    //last 3 digit of lockID.

            int unit = Integer.parseInt(code2.substring(code2.length() - 1));
            int dozen = Integer.parseInt(code2.substring(code2.length() - 2, code2.length() - 1));
            int hundred = Integer.parseInt(code2.substring(code2.length() - 3, code2.length() - 2));

            // Each leading digit is shifted mod 10 by the code2 digit in the matching place, and
            // unit is prepended: (5+2)%10=7, (0+3)%10=3, (1+4)%10=5 gives "4735234". A prefix
            // longer than three digits matches no branch, so generatedCode stays empty, the
            // substring below throws and "" is returned.
            if (code1.length() == 1) {
                int over1 = (Integer.parseInt(code1) + unit) % 10;
                generatedCode = generatedCode + unit + over1 + code2;
            } else if (code1.length() == 2) {
                int over1 = Integer.parseInt(code1.substring(0, 1));
                int over2 = Integer.parseInt(code1.substring(1));

                over1 = (over1 + dozen) % 10;
                over2 = (over2 + unit) % 10;

                generatedCode = generatedCode + unit + over1 + over2 + code2;
            } else if (code1.length() == 3) {
                int over1 = Integer.parseInt(code1.substring(0, 1));
                int over2 = Integer.parseInt(code1.substring(1, 2));
                int over3 = Integer.parseInt(code1.substring(2));

                over1 = (over1 + hundred) % 10;
                over2 = (over2 + dozen) % 10;
                over3 = (over3 + unit) % 10;

                generatedCode = generatedCode + unit + over1 + over2 + over3 + code2;
            }

            // The last digit is swapped for the unit digit of the remaining digits' sum: "473523"
            // sums to 24, so "4" is appended, giving "4735234".
            generatedCode = generatedCode.substring(0, generatedCode.length() - 1);

            int totDigit = 0; //add digits of code
            for (int ii = 0; ii < generatedCode.length(); ii++) {
                totDigit += Integer.parseInt("" + generatedCode.charAt(ii));
            }

            int totUnit = totDigit % 10; //get unit part of totDigit
            generatedCode = generatedCode + totUnit; //add it to generatedCodes end

        } catch (Exception e) {
        }

        return generatedCode;
    }

    /**
     * Accepts s only if, read as an int, it equals (lockCode × 10421 + 1) mod 10^n, n being
     * lockCode's length. For "4735234", n=7 and 4735234×10421+1 = 49345873515, so the key is
     * 5873515. The comparison is numeric, so leading zeros in s do not matter; a non-numeric
     * entry, one too large for an int, or a null lockCode throws and gives false.
     */
    private boolean checkUnlockCode(String s) {
        try {
            int key = Integer.parseInt(s);
            String lockid = lockCode;
            int mod = (int)1;
            String sss = lockid;
            int sssl = sss.length();
            for (int i = 0; i < sssl; i++) mod = mod * 10;

            if (key == (((Long.parseLong(lockid) * 10421) + 1) % mod)) return true;
        } catch (Exception e) {
        }
        return false;
    }

    private void proccess() //Start Control - check if unlocked, else prepare unlock screen
    {
        try {
            // readRecord gives an empty string for an empty store, so a first run falls through to
            // the new-lock-code branch.
            openRecStore(rms_isUnlock);
            String isUnlocked = readRecord();
            if (isUnlocked.equals("true"))//auto unlock if already unlocked
            {
                unlock = true;
                // On this path the lock form is never built and the superclass takes over.
                super.startApp();
            } else {
                initScreen();
                openRecStore(rms_lockCode);
                lockCode = readRecord();
                // The stored lock code is reused only when the state is "Connect"; every other
                // state, including "NotConnect" and "false", replaces it.
                if (isUnlocked.equals("Connect") && lockCode.length() > 0) //if connected to server but not unlocked
                {
                    buildScreen(false);
                } else //not connected to server
                {
                    try {
                        openRecStore(rms_isUnlock);
                        writeRecord("NotConnect");
                    } catch (Exception e) {
                    }

                    // A clock ending in 234 gives "501234", converted to "4735234"; it is saved
                    // before the form is shown so later steps read the same code.
                    lockCode = CONST_LOCKID + getMilliSecond(3);
                    lockCode = convertCode(lockCode);
                    try {
                        openRecStore(rms_lockCode);
                        writeRecord(lockCode);
                    } catch (Exception e) {
                    }

                    while (fmMain.size() > 0)
                        fmMain.delete(0);

                    fmMain.append( CONST_APPNAME );
                    cmdConnect = new Command("DEVAM", Command.SCREEN, 1);
                    fmMain.append("Hosgeldiniz.");
                    fmMain.append("\nOyununuz, Lunavex Kilidi ile korunmaktadir. Satin almak icin lutfen DEVAM a tiklayin.");
                    fmMain.append("\nDetayli bilgi: www.lunavex.example");

                    fmMain.addCommand(cmdExit);
                    fmMain.addCommand(cmdConnect);
                }
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }


    /**
     * Takes the decimal string of the current epoch milliseconds and keeps its last NumOfDigit
     * characters, e.g. one ending in 90234 gives "234" for 3; the result may start with zero.
     */
    private String getMilliSecond(int NumOfDigit)//get last (NumOfDigit) millisecond digits of local time.
    {
        String result = "", s = new Date().getTime() + "";
        return s.substring(s.length() - NumOfDigit);
    }

    /**
     * Shown just before commandAction creates a connect object; it clears only the items and
     * leaves the form's commands in place.
     */
    private void buildConnectingScreen() {
        while (fmMain.size() > 0)
            fmMain.delete(0);

        fmMain.append( CONST_APPNAME );
        fmMain.append("\nOyununuzun kurulum islemleri gerceklestiriliyor.\n");
        fmMain.append("\nLutfen bekleyin...");
    }

    /**
     * Shows the key-entry form; retry changes only the message and the unlock command's label.
     */
    private void buildScreen(boolean retry) {
        while (fmMain.size() > 0)
            fmMain.delete(0);

        // The old commands are removed before their fields are reassigned, because commandAction
        // matches by reference and a command left on the form would match no branch; each removal
        // is guarded on its own so one failure does not skip the rest.
        try {
            fmMain.removeCommand(cmdUnlock);
        } catch (Exception e) {
        }
        try {
            fmMain.removeCommand(cmdConnect);
        } catch (Exception e) {
        }
        try {
            fmMain.removeCommand(cmdExit);
        } catch (Exception e) {
        }

        if (retry) {
            fmMain.append("Hatali Sifre!\nLutfen tekrar deneyin.\n");
            cmdUnlock = new Command("Tekrar dene", Command.SCREEN, 0);
        } else {
            fmMain.append("Sifreniz, oyunun ucretlendirilecegi SMS ile size ulastirilacaktir. Lutfen sifrenizi girerek islemlerinizi tamamlayin.");
            cmdUnlock = new Command("Devam", Command.SCREEN, 0);
        }

        // Numeric field of up to 10 characters, read by commandAction when the unlock command
        // fires.
        tfUnlockKey = new TextField("Sifre : ", "", 10, TextField.NUMERIC);
        fmMain.append(tfUnlockKey);

        cmdConnect = new Command("Yeni sifre al", Command.SCREEN, 1);
        cmdExit = new Command("CIKIS", Command.SCREEN, 2);
        fmMain.addCommand(cmdUnlock);
        fmMain.addCommand(cmdConnect);
        fmMain.addCommand(cmdExit);
    }

    private void buildScreenFinal()//unlock is complete and working
    {
        while (fmMain.size() > 0)
            fmMain.delete(0);

        try {
            fmMain.removeCommand(cmdUnlock);
        } catch (Exception e) {
        }
        try {
            fmMain.removeCommand(cmdConnect);
        } catch (Exception e) {
        }
        try {
            fmMain.removeCommand(cmdExit);
        } catch (Exception e) {
        }

        // Only exit stays; the state was already stored as "true", so on the next start proccess
        // goes straight to the game.
        fmMain.append("Oyununuzun kurulum islemi basariyla tamamlandi. Baslamak icin lutfen bu sayfadan cikip uygulamayi tekrar baslatin.");
        cmdExit = new Command("CIKIS", Command.SCREEN, 2);
        fmMain.addCommand(cmdExit);
    }

    /**
     * "true" stores "true" and shows the final screen, "false" stores "Connect" and shows key
     * entry, and any other text stores "NotConnect" and shows the error screen; a null txtMsg
     * throws at the first equals.
     */
    public void proccessMsg(String txtMsg)
    {
        if (txtMsg.equals("true"))//bought
        {
            try {
                openRecStore(rms_isUnlock);
                writeRecord("true");
            } catch (Exception e) {
            }

            try {
                buildScreenFinal();//unlock is complete and working
            } catch (Exception e) {
            }
        } else if (txtMsg.equals("false"))//connected but not bought
        {
            try {
                openRecStore(rms_isUnlock);
                writeRecord("Connect");//record in rms that the server was reached
            } catch (Exception e) {
            }
            buildScreen(false);
        } else //not connected to server
        {
            try {
                openRecStore(rms_isUnlock);//record in rms that the server was not reached
                writeRecord("NotConnect");
            } catch (Exception e) {
            }

            errorScreen();
        }
    }

    /**
     * The superclass startApp runs only once proccess finds the app unlocked; MIDP also calls
     * startApp on resume, so the check is repeated then.
     */
    public void startApp() {
        proccess();
    }

    public void pauseApp() {
        try {
            super.pauseApp();
        } catch (Exception e) {
        }
    }

    public void destroyApp(boolean unconditional) {
        try {
            super.destroyApp(unconditional);
        } catch (Exception e) {
        }
    }

    /**
     * destroyApp is called first because notifyDestroyed does not call it.
     */
    public void exitMidlet() {
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Commands are matched by reference against the current fields, which buildScreen,
     * buildScreenFinal and errorScreen reassign.
     */
    public void commandAction(Command c, Displayable s) {
        if (unlock) return;

        if (c == cmdExit) {
            exitMidlet();
        } else if (c == cmdUnlock)
        {
            unlockCode = tfUnlockKey.getString();//test this unlock string immediately on device
            if (checkUnlockCode(unlockCode)) {
                try {
                    openRecStore(rms_isUnlock);
                    writeRecord("true");//if pass is true, now rms show this app is unlocked.
                } catch (Exception e) {
                }

                unlock = true; //unlock from this session

                try {
                    super.startApp();
                } catch (Exception e) {
                }
            } else {
                buildScreen(true);
            }
        } else if (c == cmdConnect) {
            // Shows the wait text, then passes this MIDlet and the current lockCode to a new
            // connect object.
            buildConnectingScreen();
            new connect(this, lockCode);
        }
    }


    /**
     * Leaves the unlock and exit commands in place and swaps only the connect command for one with
     * a retry label.
     */
    public void errorScreen() {
        while (fmMain.size() > 0) {
            fmMain.delete(0);
        }

        fmMain.append( CONST_APPNAME );

        fmMain.append("\nBaglanti Hatasi!\n");
        fmMain.append("\nGPRS baglanti ve ayarlarinizi kontrol ederek tekrar deneyin.");

        try {
            fmMain.removeCommand(cmdConnect);
        } catch (Exception e) {
        }
        cmdConnect = new Command("Tekrar dene", Command.SCREEN, 1);
        fmMain.addCommand(cmdConnect);
    }


    /**
     * Opens the named store, creating it if absent; on failure rs keeps whatever store it held
     * before.
     */
    private void openRecStore(String RmsName) {
        try {
            rs = RecordStore.openRecordStore(RmsName, true);
        } catch (Exception e) {
        }
    }

    /**
     * Overwrites record 1 when the store has any record, else adds one, so each store holds a
     * single value; the store is then closed, so another openRecStore must come before the next
     * access. Returns true whenever it does not throw.
     */
    private boolean writeRecord(String Data) throws Exception { //return true if write is ok.
        boolean flag = true;
        byte[] rec = Data.getBytes();
        if (rs.getNumRecords() > 0) {
            rs.setRecord(1, rec, 0, rec.length);
        } else rs.addRecord(rec, 0, rec.length);

        closeRecords();
        return flag;
    }

    /**
     * Joins every record in ID order, copying each through a 100-byte buffer, so stored values are
     * expected to fit in 100 bytes; an empty store returns "" and is closed.
     */
    private String readRecord() throws Exception {
        String shData = "";

        byte[] rec = new byte[100];
        int recs = 0;

        if (rs.getNumRecords() > 0) {
            for (int ii = 1; ii <= rs.getNumRecords(); ii++) {
                recs = 0;
                recs = rs.getRecord(ii, rec, 0);
                shData = shData + new String(rec, 0, recs);
            }

            return shData;
        } else closeRecords();
        return shData;
    }

    private void closeRecords() {
        try {
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

}
