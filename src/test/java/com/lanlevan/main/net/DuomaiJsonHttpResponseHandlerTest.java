/*
 * Sends two login requests through DeTuLoginManager to the running ReplacementServer and records
 * which DuomaiJsonHttpResponseHandler callback each one reaches. A wrong password must arrive at
 * onLoadFail, carrying the server's msg text. The right password must arrive at onLoadSuccess, and
 * Gson must map that response onto a LoginDetuEntity holding the user's code, nickname and domain
 * name as the server state has them.
 */
package com.lanlevan.main.net;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.lanlevan.main.entity.login.LoginDetuEntity;
import com.lanlevan.main.manager.DeTuLoginManager;
import com.lanlevan.main.ui.ScreenTests;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;
import server.RunningServer;
import server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class DuomaiJsonHttpResponseHandlerTest {

    @Test
    public void oldLoginRefusalGoesToOnLoadFailAndTheUserToOnLoadSuccess() throws Exception {
        ReplacementServer server = RunningServer.get();
        String mobile = RunningServer.newMobile();
        // The account is written straight into the server state, so the two logins below run
        // against known credentials.
        ServerState.User user = server.state().addUser(mobile, "secret1", "老用户");
        Context context = RuntimeEnvironment.getApplication();

        Outcome refused = login(context, mobile, "secret2");
        assertEquals("fail", refused.kind);
        assertEquals("密码错误", refused.response.getString("msg"));

        Outcome accepted = login(context, mobile, "secret1");
        assertEquals("success", accepted.kind);
        LoginDetuEntity entity = new Gson().fromJson(accepted.response.toString(), LoginDetuEntity.class);
        assertEquals(user.usercode, entity.getUsercode());
        assertEquals("老用户", entity.getUserinfo().getNickname());
        assertEquals(user.domainname, entity.getUserinfo().getDomainname());
    }

    /**
     * Starts one login and returns once some callback has set kind. An anonymous class can only
     * capture final locals, so the callbacks write into a final Outcome rather than into local
     * variables.
     */
    private static Outcome login(Context context, String mobile, String password) throws Exception {
        final Outcome outcome = new Outcome();
        new DeTuLoginManager(false, context).DeTuLoginBackData(mobile, password, new DuomaiJsonHttpResponseHandler(context, null) {
            @Override
            public void onLoadSuccess(JSONObject response) {
                outcome.kind = "success";
                outcome.response = response;
            }

            @Override
            public void onLoadSuccessNoData() {
                outcome.kind = "nodata";
            }

            @Override
            public void onLoadFail(JSONObject response) {
                outcome.kind = "fail";
                outcome.response = response;
            }
        });
        // On the nodata path kind is set but response stays null.
        ScreenTests.await(() -> outcome.kind != null);
        return outcome;
    }

    /**
     * Result holder: kind stays null until a callback runs, then holds "success", "nodata" or
     * "fail".
     */
    private static class Outcome {
        String kind;
        JSONObject response;
    }
}
