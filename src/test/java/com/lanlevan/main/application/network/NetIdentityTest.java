/*
 * Walks the phone-number sign-up flow against the replacement server: request an SMS code, reject
 * a wrong code, register with the right one, log in, and refuse a wrong password. The steps depend
 * on one another in this order, since registration needs the code issued by sendIdentifySms and
 * login needs the registered account.
 */
package com.lanlevan.main.application.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanlevan.main.application.network.NetIdentity.DataUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.ReplacementServer;
import server.RunningServer;
import server.RunningServer.Recorder;

@RunWith(RobolectricTestRunner.class)
public class NetIdentityTest {

    @Test
    public void registerWithTheSmsCodeThenLogInAndAWrongPasswordIsRefused() throws Exception {
        ReplacementServer server = RunningServer.get();
        String mobile = RunningServer.newMobile();

        Recorder<Void> sms = new Recorder<Void>() {
        };
        NetIdentity.sendIdentifySms(mobile, sms);
        RunningServer.await(sms);
        // The issued code is read straight from the server's state; the test has no other way to
        // learn it.
        String code = server.state().smsCode(mobile);

        Recorder<Void> wrongCode = new Recorder<Void>() {
        };
        // Chooses a code sure to differ from the issued one: if the server issued 111111 it sends
        // 222222, otherwise 111111.
        NetIdentity.check_sendIdentifySms(mobile, code.equals("111111") ? "222222" : "111111", wrongCode);
        RunningServer.await(wrongCode);
        assertEquals("验证码错误", wrongCode.failureMessage);

        Recorder<DataUserInfo> register = new Recorder<DataUserInfo>() {
        };
        NetIdentity.registerByNumber(mobile, code, "secret1", register);
        DataUserInfo registered = RunningServer.await(register).get(0);
        assertEquals(mobile, registered.getMobile());

        Recorder<DataUserInfo> login = new Recorder<DataUserInfo>() {
        };
        NetIdentity.login(mobile, "secret1", login);
        List<DataUserInfo> loggedIn = RunningServer.await(login);
        // Login returns the usercode and domainname given at registration, so both calls reach the
        // same account.
        assertEquals(registered.getUsercode(), loggedIn.get(0).getUsercode());
        assertEquals(registered.getDomainname(), loggedIn.get(0).getDomainname());

        Recorder<DataUserInfo> wrongPassword = new Recorder<DataUserInfo>() {
        };
        NetIdentity.login(mobile, "secret2", wrongPassword);
        RunningServer.await(wrongPassword);
        // A wrong password leaves data null and reports failure code 0 with the server's message.
        assertNull(wrongPassword.data);
        assertEquals(Integer.valueOf(0), wrongPassword.failureCode);
        assertEquals("密码错误", wrongPassword.failureMessage);
    }
}
