/*
 * Downloads the top-ten list as text over HTTP and turns it into ten name/score rows. getTopScores
 * calls fetch, which returns the body or null, then either parses the reply and sets fetched or
 * returns a fixed placeholder list, so callers check fetched to tell the two apart. The reply is
 * read as ';'-separated entries, each a name and a score joined by ':'.
 */
package miderex;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class ScoreFetcher {

    private ScoreNavigator listener;

    /**
     * Shared between fetch's read and its cleanup block, which closes and nulls whatever is still
     * set.
     */
    private HttpConnection con = null;
    private InputStream is = null;

    private String url;

    /** Set when getTopScores returns the server's list, not its placeholder list. */
    public boolean fetched = false;

    public ScoreFetcher(ScoreNavigator scoreNavigator) {

        listener = scoreNavigator;
    }

    /**
     * Returns null on any response code other than 200 or on any exception.
     */
    public String fetch(String url) {
        String ret = null;
        int ch;

        byte body[] = null;

        int rc;

        try {

            con = (HttpConnection) Connector.open(url);
            rc = con.getResponseCode();
            System.out.println("Returning Code:" + rc);

            StringBuffer strbuf = new StringBuffer();

            if (rc == HttpConnection.HTTP_OK) {
                is = con.openInputStream();

                // With no known length the body is read byte by byte, each byte cast to a char;
                // with a known length exactly that many bytes are read in a loop that stops early
                // at end of stream, then decoded with the default encoding.
                if (con.getLength() <= 0)//stream method
                {
                    while ((ch = is.read()) != -1) {
                        strbuf.append((char) ch);
                    }
                } else { //force read method
                    body = new byte[(int) con.getLength()];
                    // a single read may return only part of the body
                    int off = 0;
                    while (off < body.length) {
                        int n = is.read(body, off, body.length - off);
                        if (n == -1) {
                            break;
                        }
                        off += n;
                    }
                    strbuf.append(new String(body, 0, off));
                }

                ret = strbuf.toString();
                System.out.println("That is the string: " + ret);
                is.close();
                con.close();
                System.out.println(strbuf.toString().trim());
            } else {
                System.out.println("Hata. Returned: " + rc);
                ret = null;

            }
        } catch (Exception ioe) {
            ioe.printStackTrace();
            ret = null;
        }
        //--- Cleanup connection and input stream ------------------
        try {
            // Runs after both success and failure.
            if (is != null) {
                is.close();
                is = null;
            }
            if (con != null) {
                con.close();
                con = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        return ret;
    }


    public String[][] getTopScores() throws IOException {
        url = "http://wap.scoresite.example/cep/servlet/ScoreMaster1?command=top10&game=Kowboyman";
        System.out.println("" + url);
        String scoreString = fetch(url);
        if (scoreString != null) {
            fetched = true;
            return parseScores(scoreString);
        } else {
            String[][] ret = {
                {"Oyuncu", "10"},
                {"Oyuncu", "9"},
                {"Oyuncu", "8"},
                {"Oyuncu", "7"},
                {"Oyuncu", "6"},
                {"Oyuncu", "5"},
                {"Oyuncu", "4"},
                {"Oyuncu", "3"},
                {"Oyuncu", "2"},
                {"Oyuncu", "1"}
            };

            return ret;
        }
    }

    /**
     * Names and scores alternate across all fields, and c moves to the next row only after a
     * score, so "Ali:50;Veli:40" fills row 0 with Ali, 50 and row 1 with Veli, 40; unfilled rows
     * stay null. Every one of the ten slots that split returns is split again, so the reply is
     * expected to hold ten entries.
     */
    private String[][] parseScores(String text) {

        String[] entries = split(text, ";");
        String[][] ret = new String[10][2];

        int c = 0;
        boolean name = true;
        for (int i = 0; i < entries.length; i++) {
            String[] fields = split(entries[i], ":");
            for (int j = 0; j < fields.length; j++) {
                if (fields[j] != null) {
                    if (name) {
                        ret[c][0] = fields[j];
                        name = false;
                    } else {
                        ret[c][1] = fields[j];
                        c++;
                        name = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns a fixed array of ten parts with unused slots null. After each cut source is
     * shortened past the separator and i is reset, so "Ali:50;Veli:40" with ";" gives "Ali:50",
     * then "Veli:40". Only one character is skipped after a match, so separator is expected to be
     * one character; an empty source returns all nulls and a trailing separator adds no part.
     */
    private String[] split(String source, String separator) {
        int sl = source.length();
        int c = 0;
        String[] parts = new String[10];

        for (int i = 0; i < sl; i++) {
            if (source.indexOf(separator) == -1) {
                parts[c] = source;
                c++;
                break;
            } else {
                String part = source.substring(0, source.indexOf(separator));
                i = -1;
                source = source.substring(source.indexOf(separator) + 1, source.length());
                sl = source.length();
                parts[c] = part;
                c++;
            }
        }
        return parts;
    }
}
