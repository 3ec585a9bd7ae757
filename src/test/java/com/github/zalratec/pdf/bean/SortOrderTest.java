package com.github.zalratec.pdf.bean;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * The natural orders the lists rest on: sortBy 1 title, 2 time (3 page for bookmarks); sortOrder
 * 1 A-Z / oldest first, 2 Z-A / newest first. Names and times are in different orders, so a wrong
 * key shows; "Beta" checks that case does not split the title order.
 */
public class SortOrderTest {

    /**
     * The sort keys are static fields shared by every test in the process. Putting them back after
     * each test keeps results independent of test order.
     */
    @After
    public void restoreDefaults() {
        PDF.sortBy = 2;
        PDF.sortOrder = 2;
        Photo.sortBy = 2;
        Photo.sortOrder = 2;
        Bookmark.sortBy = 2;
        Bookmark.sortOrder = 1;
    }

    @Test
    public void pdfSortsByTitleAndTimeBothWays() {
        List<PDF> list = Arrays.asList(pdf("gamma", 200), pdf("alpha", 300), pdf("Beta", 100));
        int[][] keys = {{1, 1}, {1, 2}, {2, 1}, {2, 2}};
        // Times 200, 300, 100: oldest first is Beta(100) gamma(200) alpha(300), newest first the
        // reverse.
        String[] expected = {"alpha Beta gamma", "gamma Beta alpha", "Beta gamma alpha", "alpha gamma Beta"};
        for (int i = 0; i < keys.length; i++) {
            PDF.sortBy = keys[i][0];
            PDF.sortOrder = keys[i][1];
            assertEquals("sortBy " + keys[i][0] + " order " + keys[i][1], expected[i], sortedNames(list, PDF::getName));
        }
    }

    @Test
    public void photoSortsByTitleAndTimeBothWays() {
        List<Photo> list = Arrays.asList(photo("gamma", 200), photo("alpha", 300), photo("Beta", 100));
        int[][] keys = {{1, 1}, {1, 2}, {2, 1}, {2, 2}};
        String[] expected = {"alpha Beta gamma", "gamma Beta alpha", "Beta gamma alpha", "alpha gamma Beta"};
        for (int i = 0; i < keys.length; i++) {
            Photo.sortBy = keys[i][0];
            Photo.sortOrder = keys[i][1];
            // PDF's keys are set the other way, so reading the wrong class's keys shows.
            PDF.sortBy = 3 - keys[i][0];
            PDF.sortOrder = 3 - keys[i][1];
            assertEquals("sortBy " + keys[i][0] + " order " + keys[i][1], expected[i], sortedNames(list, Photo::getName));
        }
    }

    @Test
    public void bookmarkSortsByTitleTimeAndPageBothWays() {
        List<Bookmark> list = Arrays.asList(
                new Bookmark(1, "a.pdf", "/a.pdf", 5, "gamma", 200),
                new Bookmark(2, "a.pdf", "/a.pdf", 12, "alpha", 100),
                new Bookmark(3, "a.pdf", "/a.pdf", 9, "Beta", 300));
        // Pages 5, 12, 9: ascending is gamma(5) Beta(9) alpha(12). Times 200, 100, 300 give oldest
        // first alpha gamma Beta.
        int[][] keys = {{1, 1}, {1, 2}, {2, 1}, {2, 2}, {3, 1}, {3, 2}};
        String[] expected = {"alpha Beta gamma", "gamma Beta alpha", "alpha gamma Beta",
                "Beta gamma alpha", "gamma Beta alpha", "alpha Beta gamma"};
        for (int i = 0; i < keys.length; i++) {
            Bookmark.sortBy = keys[i][0];
            Bookmark.sortOrder = keys[i][1];
            assertEquals("sortBy " + keys[i][0] + " order " + keys[i][1], expected[i], sortedNames(list, Bookmark::getNamePage));
        }
    }

    private static <T extends Comparable<T>> String sortedNames(List<T> list, Function<T, String> name) {
        // Each key is sorted from the same input order, not from the previous key's result.
        List<T> sorted = new ArrayList<>(list);
        // Uses each class's compareTo, which reads that class's static keys.
        Collections.sort(sorted);
        StringBuilder names = new StringBuilder();
        for (T item : sorted) {
            names.append(names.length() > 0 ? " " : "").append(name.apply(item));
        }
        return names.toString();
    }

    private static PDF pdf(String name, long time) {
        PDF pdf = new PDF();
        pdf.setName(name);
        pdf.setTime(time);
        return pdf;
    }

    private static Photo photo(String name, long time) {
        Photo photo = new Photo();
        photo.setName(name);
        photo.setTime(time);
        return photo;
    }
}
