/*
 * Checks how Http reports to an HttpLibResult: a refused VIP call reaches err with the server's
 * code 403 and message, the TryoutVIP switch turns the same call into success with a VIP user, and
 * a stopped server gives err with code -1 and AppConfig.http_err_other followed by over.
 */
package com.tm.face;

import com.tm.face.http.Http;
import com.tm.face.http.base.HttpLibResult;
import com.tm.face.http.model.UserInfo;
import com.tm.face.root.AppConfig;

import org.junit.Test;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HttpRulesTest extends AppTest {

    /** Records which of the wrapper's outcomes was reached. */
    private static class Outcome implements HttpLibResult<UserInfo> {
        /**
         * Holds the last outcome as text; the waits below poll it for null.
         */
        String result;
        /**
         * Set once over() runs, so the down case waits on this rather than on result.
         */
        boolean over;

        @Override
        public void success(UserInfo info) {
            result = "success vip=" + info.isVip();
        }

        @Override
        public void err(String code, String err) {
            result = "err " + code + " " + err;
        }

        @Override
        public void over() {
            over = true;
        }
    }

    @Test
    public void code200ReachesSuccessOtherCodesAndFailuresReachErr() {
        user(null, 0);
        Outcome trial = new Outcome();
        Http.get().getVipUserInfo(trial);
        assertTrue(waitFor(() -> trial.result != null));
        assertEquals("err 403 暂无试用资格", trial.result);

        StubServer.setSwitch("TryoutVIP", "1");
        Outcome granted = new Outcome();
        Http.get().getVipUserInfo(granted);
        assertTrue(waitFor(() -> granted.result != null));
        assertEquals("success vip=true", granted.result);

        // No answer at all: err with the app's network message, then over.
        StubServer.stop();
        Outcome down = new Outcome();
        Http.get().getVipUserInfo(down);
        // Waiting on over proves err was reached first and the call still ended.
        assertTrue(waitFor(() -> down.over));
        assertEquals("err -1 " + AppConfig.http_err_other, down.result);
    }
}
