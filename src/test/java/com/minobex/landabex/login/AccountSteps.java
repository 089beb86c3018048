package com.minobex.landabex.login;

import com.google.gson.JsonObject;
import com.minobex.landabex.AppTest;
import com.minobex.landabex.R;

import landabex.host.Host;

import org.robolectric.shadows.ShadowDialog;

/** Steps the account tests share: the login screen, toasts, dialogs and the server's own answers. */
abstract class AccountSteps extends AppTest {

    /** Profile tab, account entry: the login screen (nobody logged in). */
    static void openLogin() {
        click(R.id.index_tab_profile_layout);
        click(R.id.profile_account_layout);
        // Reaches the login screen only while nobody is logged in.
        waitFor(() -> top() instanceof LoginActivity);
    }

    static void waitToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** Taps the confirm button of the dialog on top. */
    static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alert_dialog_confirm).performClick();
        // Gives the confirmed action time to run.
        Host.run(400);
    }

    /** Asks the server stand-in directly (not through the app): POST /api/name with a JSON body. */
    /** The server's answer to a login with this account and password (err 0 and the user, or err 1). */
    static JsonObject serverLogin(String account, String password) throws Exception {
        // The answer comes straight from the server, leaving the app's state untouched.
        return api("login", "{\"loginName\":\"" + account + "\",\"password\":\"" + password + "\"}");
    }
}
