package com.example.pc.mp3cutterringtonemaker;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * A modal loading view: showLoading opens it over the given screen and hideLoading closes it.
 */
public class CDialog {

    private static SweetAlertDialog loading;

    public static void showLoading(Context context) {
        loading = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        loading.setTitleText("Loading");
        loading.setCancelable(false);
        loading.show();
    }

    public static void hideLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }
}
