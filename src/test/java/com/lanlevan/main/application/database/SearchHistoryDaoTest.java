/*
 * Checks that SearchHistoryDao merges a repeated search term into one row with a count, and that
 * recentSearches lists newest first by the third constructor argument.
 */
package com.lanlevan.main.application.database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryDaoTest {

    @Test
    public void repeatedSearchCountsOnceAndNewestComesFirst() {
        SearchHistoryDao dao = new SearchHistoryDao(new DetuDatabaseHelper(RuntimeEnvironment.getApplication()));
        dao.recordSearch(new SearchHistoryDao.SearchHistory("lake", 1, 100));
        dao.recordSearch(new SearchHistoryDao.SearchHistory("hill", 1, 200));
        // "lake" again at 300: its count becomes 2 and it moves ahead of "hill" at 200, so the
        // list holds two entries, not three.
        dao.recordSearch(new SearchHistoryDao.SearchHistory("lake", 1, 300));

        List<SearchHistoryDao.SearchHistory> recent = dao.recentSearches();
        assertEquals(2, recent.size());
        assertEquals("lake", recent.get(0).getContent());
        assertEquals(2, recent.get(0).getCount());
        assertEquals("hill", recent.get(1).getContent());
    }
}
