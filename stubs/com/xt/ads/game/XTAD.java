// Stand-in for the XTAD house-ad library (the app wall is not rebuilt here, and nothing is
// fetched): start() reports the wall's list as loaded on the main looper's next turn, and
// showDialog() shows a plain dialog naming the wall link.
package com.xt.ads.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

public class XTAD {
    public interface resultForDown {
        void loadFinsh();
    }

    private final Activity activity;
    private final String link;
    private resultForDown result;

    public XTAD(Activity activity, String newLink, String allLink) {
        this.activity = activity;
        this.link = newLink;
    }

    public void setDownAllAtStart(boolean downAll) {}
    public void setResultForDown(resultForDown result) { this.result = result; }

    public void start() {
        new Handler(Looper.getMainLooper()).post(() -> result.loadFinsh());
    }

    public void showDialog() {
        new AlertDialog.Builder(activity).setTitle("XTAD").setMessage(link).show();
    }
}
