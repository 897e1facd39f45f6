/*
 * Checks under Robolectric that Session tracks the signed-in user. Login makes it report that uid
 * as current, and logout empties the user it holds. A second login leaves one stored UserInfo row,
 * which holds the new token.
 */
package com.belvilor.android.framework.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * Builds a UserInfo with only uid and token set, the two fields the assertions read.
     */
    private static UserInfo user(String uid, String token) {
        UserInfo user = new UserInfo();
        user.uid = uid;
        user.token = token;
        return user;
    }

    @Test
    public void loginStoresTheUserAndLogoutClearsTheSession() {
        // Clears the DaoManager singleton so that getInstance builds a new one for this test.
        DaoManager.mInstance = null;
        Session session = Session.getInstance();
        session.login(user("42", "t-42"));
        assertTrue(session.isLogined());
        assertTrue(session.isCurrentUser("42"));
        assertFalse(session.isCurrentUser("43"));

        session.logout();
        assertNull(session.mUserInfo);

        // the next login replaces the stored user
        session.login(user("43", "t-43"));
        assertEquals("t-43", session.getCurUserInfo().token);
        // Two logins leave one row, so the first user is not kept beside the second.
        assertEquals(1, DaoManager.getInstance().getDao(UserInfo.class).count());
    }
}
