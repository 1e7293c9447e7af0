package com.lanlevan.main.ui.mine;

import com.lanlevan.main.ui.dialogs.LoginDialogFragment;

/**
 * Shows the user who just logged in on the Mine page that opened the login dialog.
 */
public class LoginListener implements LoginDialogFragment.LoginListener {
    private final FragmentMine fragment;

    public LoginListener(FragmentMine fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoginSuccess() {
        if (fragment.isAdded()) {
            fragment.updateUserView();
        }
    }
}
