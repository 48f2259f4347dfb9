/*
 * An AsyncTask whose background step returns null and whose completion step does nothing.
 */
package com.Ixmetia.i7_MVSHD.manager;

import android.os.AsyncTask;

public class VoiceAndTwoWayTalkTask extends AsyncTask {

    @Override
    protected Object doInBackground(Object... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {

    }
}
