/*
 * Headless fragment relaying the game-center OAuth: onCreate launches the game center through
 * GameBoxLoginHelper, and onActivityResult passes the answer back together with the host activity.
 */
package cn.m4399.operate.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The invisible page of the game-center OAuth: it starts the game center once and hands its result
 * to GameBoxLoginHelper.
 */
public class LoginRelayFragment extends Fragment {
    private final GameBoxLoginHelper helper = new GameBoxLoginHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation; a recreated fragment waits for the pending result rather
        // than launching the game center again.
        if (savedInstanceState == null) {
            helper.startGameBox(this, getArguments().getString("LoginRelayFragment.KEY_ACTION_OAUTH"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        helper.onActivityResult(getActivity(), requestCode, resultCode, data);
    }
}
