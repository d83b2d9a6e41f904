/*
 * Presenter contract for terminal verification, status display, and saving a timestamp as the
 * terminal number.
 */
package app.terminal2;

import android.content.Context;

public interface TerminalPresenter {

    Context getContext();

    int getTerminalId();

    boolean isTerminalStored();

    void showStatus(int status);

    void startVerification();

    void saveTimestamp();
}
