/*
 * Shows the terminal verification status number and supplies the Context that the presenter and
 * interactor use.
 */
package app.terminal2;

import android.content.Context;

public interface TerminalScreen {
    Context getContext();

    void showStatus(int status);
}
