package miderex;

/**
 * Where the score screens hand control back: goBack leaves them, refreshDone follows a refresh.
 */
public interface ScoreNavigator {

    void goBack();

    void refreshDone();
}
