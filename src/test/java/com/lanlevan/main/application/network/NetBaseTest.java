/*
 * Drives NetBase against a replacement HTTP server to show that both a refusal sent by the server
 * and an HTTP error status end in the listener's failure callback with a code. Each request is
 * followed by RunningServer.await on its Recorder before the recorded code or message is read.
 */
package com.lanlevan.main.application.network;

import static org.junit.Assert.assertEquals;

import com.lanlevan.main.application.AppController;
import com.lanlevan.main.application.network.NetBase.Method;
import com.lanlevan.main.application.network.NetBase.NetParam;
import com.lanlevan.main.application.network.NetBase.PathInitialization;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;
import server.RunningServer;
import server.RunningServer.Recorder;

@RunWith(RobolectricTestRunner.class)
public class NetBaseTest {

    @Test
    public void refusalsAndHttpErrorsReachTheFailureCallback() throws Exception {
        ReplacementServer server = RunningServer.get();
        // The work belongs to a freshly added user, so the like targets a real id and the refusal
        // can only come from the absent login.
        int work = server.state().addWork(server.state().addUser(RunningServer.newMobile(), "secret1", "作者"),
                "湖", new byte[]{1, 2, 3}, "风景", null, null, "").id;

        // no user in table_user (the database helper outlives a test): the server refuses with its code and message
        AppController.getInstance().getUserDao().deleteAll();
        Recorder<NetLikes.SetLike> like = new Recorder<NetLikes.SetLike>() {
        };
        NetLikes.setLike(work, 1, like);
        RunningServer.await(like);
        // The server's refusal arrives as failure code 0 together with its message.
        assertEquals(Integer.valueOf(0), like.failureCode);
        assertEquals("请先登录", like.failureMessage);

        // an HTTP error status reaches the listener as its code
        Recorder<Void> unknown = new Recorder<Void>() {
        };
        // An action the server does not know answers 404, which passes through unchanged as
        // failureCode.
        NetBase.execute(Method.POST, new NetParam().action("no_such_action"), unknown, new PathInitialization());
        RunningServer.await(unknown);
        assertEquals(Integer.valueOf(404), unknown.failureCode);
    }
}
