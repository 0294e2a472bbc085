/*
 * Receives the result of a password change as a Message on the thread that created it and acts on
 * its what code. Code 0 dismisses the spinner, stores the encrypted new password on the user,
 * rewrites the saved login info and posts ResponseReceivedEvent. Code 404 posts
 * NotFoundErrorEvent, 503 only dismisses the spinner and 2 posts ServerErrorEvent; other codes are
 * ignored. It reads spinner and newPassword from the fragment, so those must be set before a
 * message arrives.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.os.Handler;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.model.daos.UserDAO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.security.CryptingUtility;

import java.net.HttpURLConnection;

class ChangePasswordHandler extends Handler {

    final ChangePasswordFragment fragment;

    ChangePasswordHandler(final ChangePasswordFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(final Message response) {

        super.handleMessage(response);
        switch (response.what) {

            case 0:
                fragment.spinner.dismiss();
                UserSingleton.get().getUser().setPassword(CryptingUtility.cryptString(fragment.newPassword));
                final UserDAO userDAO = new UserDAO();
                // The saved login info is deleted and written again so that it holds the user with
                // the new encrypted password.
                userDAO.deleteLoginInfo();
                userDAO.setLoginInfo(UserSingleton.get().getUser(), "eb");
                BusManager.getInstance().post(fragment.new ResponseReceivedEvent());
                break;

            case HttpURLConnection.HTTP_NOT_FOUND:
                if (fragment.spinner != null) {
                    fragment.spinner.dismiss();
                }
                BusManager.getInstance().post(fragment.new NotFoundErrorEvent());
                break;

            case 503:
                if (fragment.spinner != null) {
                    fragment.spinner.dismiss();
                }
                break;

            case 2:
                BusManager.getInstance().post(fragment.new ServerErrorEvent());
                break;

            default:
                break;
        }
    }
}
