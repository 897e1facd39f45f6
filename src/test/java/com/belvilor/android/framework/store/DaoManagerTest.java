/*
 * Checks under Robolectric that a Feedback saved through its SimpleDao comes back from getAll with
 * the same info and contact. The read goes through a newly built DaoManager.
 */
package com.belvilor.android.framework.store;

import static org.junit.Assert.assertEquals;

import com.belvilor.android.framework.store.dao.SimpleDao;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.model.Feedback;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DaoManagerTest {

    @Test
    public void entityWrittenIsReadBack() {
        // Clears the singleton so that getDao works on a manager built within this test.
        DaoManager.mInstance = null;
        SimpleDao dao = DaoManager.getInstance().getDao(Feedback.class);
        Feedback feedback = new Feedback();
        feedback.info = "the player stalls";
        feedback.contact = "13800000000";
        dao.save(feedback);

        DaoManager.mInstance = null; // a fresh manager reads from the database file, not a cache
        List<Feedback> all = DaoManager.getInstance().getDao(Feedback.class).getAll();
        // One row, so after the reset the table holds only what the single save wrote.
        assertEquals(1, all.size());
        assertEquals("the player stalls", all.get(0).info);
        assertEquals("13800000000", all.get(0).contact);
    }
}
