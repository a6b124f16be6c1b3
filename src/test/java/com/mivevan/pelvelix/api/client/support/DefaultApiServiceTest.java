/*
 * Runs the API client against the test ApiServer to check three behaviours. An array of ids goes
 * out and comes back in request order. A failed call passes on the server's code and message. A
 * call made after the server has forgotten the token still succeeds. Each test creates its own
 * users and starts logged out.
 */
package com.mivevan.pelvelix.api.client.support;

import com.mivevan.pelvelix.api.client.model.gift.QueryIntegralRequest;
import com.mivevan.pelvelix.api.client.model.ServiceRequest;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.user.GetAvatarsRequest;
import com.mivevan.pelvelix.api.client.model.user.LoginRequest;
import com.mivevan.pelvelix.api.infos.UserAvatersInfo;
import com.mivevan.pelvelix.api.infos.UserIntegralInfo;
import com.pelvelix.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.Store;
import apiserver.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The API client's rules that every job rests on: parameters, the envelope, the token. */
@RunWith(RobolectricTestRunner.class)
public class DefaultApiServiceTest {
    private final DefaultApiService api = DefaultApiService.getDefaultApiService();

    @Before
    public void setUp() {
        // Starts the server once and points the client's service URL at it; logout keeps a login
        // from an earlier test from carrying over.
        AppTestSupport.server();
        api.logout();
    }

    @Test
    public void arrayGettersAreSentAsRepeatedParameters() {
        User a = AppTestSupport.newUser("pw");
        User b = AppTestSupport.newUser("pw");
        GetAvatarsRequest request = new GetAvatarsRequest();
        request.setUids(new Long[]{a.uid, b.uid});
        ServiceResponse<UserAvatersInfo[]> resp = api.getAvatars(request);
        assertEquals(2, resp.getData().length);
        // The second result belongs to b, so the order of the uids was kept.
        assertEquals(b.uid, (long) resp.getData()[1].getUid());
    }

    @Test
    public void failureEnvelopeGivesItsCodeAndPlainMessage() {
        User u = AppTestSupport.newUser("pw");
        assertTrue(api.login(new LoginRequest(u.userName, "pw")).isSuccessful());
        assertTrue(api.dailySign(new ServiceRequest()).isSuccessful());
        // The first daily sign succeeds; a second one by the same user fails with code 1 and the
        // server's message text unchanged.
        ServiceResponse<Integer> again = api.dailySign(new ServiceRequest());
        assertFalse(again.isSuccessful());
        assertEquals(1, (int) again.getCode());
        assertEquals("今天已经签到过了", again.getMessage());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsIsRefreshedAndTheCallRetried() {
        User u = AppTestSupport.newUser("pw");
        assertTrue(api.login(new LoginRequest(u.userName, "pw")).isSuccessful());
        Store store = AppTestSupport.server().store();
        // Server threads use the same store, so it is changed under its lock. Clearing every token
        // makes the logged-in client's token unknown.
        synchronized (store) {
            store.accessTokens.clear();
        }
        ServiceResponse<UserIntegralInfo> resp = api.queryUserIntegral(new QueryIntegralRequest());
        // Success here means the client got past the rejected token by itself.
        assertTrue(resp.isSuccessful());
        assertTrue(resp.getData() != null);
    }
}
