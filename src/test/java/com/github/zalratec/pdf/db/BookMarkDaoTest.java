package com.github.zalratec.pdf.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.github.zalratec.pdf.bean.Bookmark;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BookMarkDaoTest {

    private BookMarkDao dao;

    @Before
    public void open() {
        // A fresh dao per test on the test's application. Each test starts from an empty table, as
        // the first assert checks.
        dao = new BookMarkDao(RuntimeEnvironment.getApplication());
        dao.open();
    }

    @After
    public void close() {
        dao.close();
    }

    @Test
    public void addedBookmarksReadBackWithAllFields() {
        assertTrue(dao.getBookmakDB().isEmpty());
        assertTrue(dao.addBookmarkDB(new Bookmark("a.pdf", "/sdcard/a.pdf", 3, "Intro", 1000L)));
        assertTrue(dao.addBookmarkDB(new Bookmark("b.pdf", "/sdcard/b.pdf", 7, "Results", 2000L)));

        ArrayList<Bookmark> all = dao.getBookmakDB();
        assertEquals(2, all.size());
        // Rows come back in insertion order; later tests rely on get(0) being the first one added.
        Bookmark first = all.get(0);
        assertEquals("a.pdf", first.getFileName());
        assertEquals("/sdcard/a.pdf", first.getFilePath());
        assertEquals(3, first.getNumPage());
        assertEquals("Intro", first.getNamePage());
        assertEquals(1000L, first.getCreateTime());
        // Ids are assigned by the database, not passed in by these constructors.
        assertTrue(first.getId() != all.get(1).getId());
    }

    @Test
    public void updateChangesOnlyThatRowAndUnknownIdFails() {
        dao.addBookmarkDB(new Bookmark("a.pdf", "/sdcard/a.pdf", 3, "Intro", 1000L));
        dao.addBookmarkDB(new Bookmark("b.pdf", "/sdcard/b.pdf", 7, "Results", 2000L));
        Bookmark renamed = dao.getBookmakDB().get(0);
        renamed.setNamePage("Preface");
        assertTrue(dao.updateBookmarkDB(renamed));

        ArrayList<Bookmark> all = dao.getBookmakDB();
        assertEquals("Preface", all.get(0).getNamePage());
        assertEquals("Results", all.get(1).getNamePage());

        // Id 999 was never inserted. Update reports false and does not insert a row.
        assertFalse(dao.updateBookmarkDB(new Bookmark(999, "x.pdf", "/x.pdf", 1, "x", 1L)));
    }

    @Test
    public void deleteRemovesByIdAndIdsAreNotReused() {
        dao.addBookmarkDB(new Bookmark("a.pdf", "/sdcard/a.pdf", 3, "Intro", 1000L));
        dao.addBookmarkDB(new Bookmark("b.pdf", "/sdcard/b.pdf", 7, "Results", 2000L));
        int lastId = dao.getBookmakDB().get(1).getId();

        dao.deleteBookmarkDB(lastId);
        ArrayList<Bookmark> left = dao.getBookmakDB();
        assertEquals(1, left.size());
        assertEquals("Intro", left.get(0).getNamePage());

        // AUTOINCREMENT: a new bookmark never takes the deleted one's id.
        dao.addBookmarkDB(new Bookmark("c.pdf", "/sdcard/c.pdf", 1, "New", 3000L));
        // get(1) is the bookmark just added, since rows come back in insertion order.
        assertTrue(dao.getBookmakDB().get(1).getId() > lastId);
    }

    @Test
    public void upgradeLeavesAnEmptyTableThatTakesNewBookmarks() {
        dao.addBookmarkDB(new Bookmark("a.pdf", "/sdcard/a.pdf", 3, "Intro", 1000L));
        BookmarkDatabase helper = new BookmarkDatabase(RuntimeEnvironment.getApplication());
        // A second helper on the same database, upgraded one version up by calling onUpgrade
        // directly.
        helper.onUpgrade(helper.getWritableDatabase(), BookmarkDatabase.DB_VERSION, BookmarkDatabase.DB_VERSION + 1);
        helper.close();

        // The dao opened before the upgrade still works: the old row is gone and the table takes
        // new rows.
        assertTrue(dao.getBookmakDB().isEmpty());
        assertTrue(dao.addBookmarkDB(new Bookmark("b.pdf", "/sdcard/b.pdf", 7, "Results", 2000L)));
        assertEquals("Results", dao.getBookmakDB().get(0).getNamePage());
    }
}
