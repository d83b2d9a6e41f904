package app.deposit;

import android.net.Uri;

/**
 * Implementation of a runnable object to set the file name of the Image and dismiss the progressDialog
 */

class SetFileNameTask implements Runnable{

    private final Uri uri;
    private final DepositosFragment fragment;

    SetFileNameTask(DepositosFragment fragment, Uri uri){
        this.fragment = fragment;
        this.uri = uri;
    }

    @Override
    public void run() {
        // Runs on the handler's thread. It shows the image's last path segment and closes the
        // progress dialog.
        this.fragment.fileEditText.setText(this.uri.getLastPathSegment());
        this.fragment.progressDialog.dismiss();
    }
}
