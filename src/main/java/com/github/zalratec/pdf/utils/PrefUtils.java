/*
 * Keeps the app's reader and document settings as key-value pairs in one private SharedPreferences
 * file, through static put/get pairs. Each call opens that same file through the given Context. A
 * put writes one value with an editor and apply(), and the matching get reads it back with a fixed
 * fallback when the key was never written. Because apply() updates the in-memory copy at once and
 * saves to disk in the background, a get right after a put already sees the new value. Most keys
 * are fixed constants, but bookmarks, reader colors, category contents and page history use
 * caller-supplied strings as keys in the same file, and removeFromPrefs can delete any of them.
 */
package com.github.zalratec.pdf.utils;

import android.content.Context;

import com.bs.reader.pdfviewer.R;
import com.github.zalratec.pdf.common.Constant;

/**
 * Holds no state of its own; every method needs a non-null Context and looks the preferences up
 * again on each call, so values are shared by all callers in the app process.
 */
public class PrefUtils {
    /**
     * Name of the single preferences file all methods use; changing it would make every previously
     * stored value unreachable, and all getters would fall back to their defaults.
     */
    private static final String SHARE_PREFERENCES = "SHARE_PREFERENCES";

    /**
     * Key strings are the stored identifiers, so renaming the string, not just the constant, loses
     * the saved value for existing installs.
     */
    private static final String PREF_SETTING_PAGE_COLOR = "PREF_SETTING_PAGE_COLOR";
    private static final String PREF_SETTING_PAGE_SIZE = "PREF_SETTING_PAGE_SIZE";
    /**
     * Stored as a boolean; SharedPreferences throws ClassCastException if a key is read with a
     * getter of a different type than it was written with, so each key must keep one type.
     */
    private static final String PREF_SETTING_ORIENTATION = "PREF_SETTING_ORIENTATION";
    private static final String PREF_SETTING_FONT = "PREF_SETTING_FONT";
    private static final String PREF_SETTING_STYLE = "PREF_SETTING_STYLE";
    private static final String PREF_SETTING_TEXT_COLOR = "PREF_SETTING_TEXT_COLOR";
    private static final String PREF_SETTING_TEXT_SIZE = "PREF_SETTING_TEXT_SIZE";
    /**
     * The four margin keys hold floats, not ints, and are read back with getFloat.
     */
    private static final String PREF_SETTING_MARGIN_LEFT = "PREF_SETTING_MARGIN_LEFT";
    private static final String PREF_SETTING_MARGIN_RIGHT = "PREF_SETTING_MARGIN_RIGHT";
    private static final String PREF_SETTING_MARGIN_TOP = "PREF_SETTING_MARGIN_TOP";
    private static final String PREF_SETTING_MARGIN_BOT = "PREF_SETTING_MARGIN_BOT";

    /**
     * Separate sort keys per list let each screen keep its own sort field and order independently
     * of PREF_SORT_BY and PREF_SORT_ORDER.
     */
    private static final String PREF_SORT_BY_LIST_PAGE = "PREF_SORT_BY_LIST_PAGE";
    private static final String PREF_SORT_ORDER_LIST_PAGE = "PREF_SORT_ORDER_LIST_PAGE";

    private static final String PREF_SORT_BY = "PREF_SORT_BY";
    private static final String PREF_SORT_ORDER = "PREF_SORT_ORDER";

    private static final String PREF_BRIGHTNESS = "PREF_BRIGHTNESS";
    private static final String PREF_NIGHT_MODE = "PREF_NIGHT_MODE";
    /**
     * Boolean switch state kept apart from the int stored under PREF_NIGHT_MODE; the two are never
     * synced here.
     */
    private static final String PREF_SW_NIGHT_MODE = "PREF_SW_NIGHT_MODE";

    private static final String PREF_LIST_RECENT = "PREF_LIST_RECENT";

    private static final String PREF_ROTATE = "PREF_ROTATE";
    private static final String PREF_CATEGORY = "PREF_CATEGORY";

    private static final String PREF_COLUMN_LIST = "PREF_COLUMN_LIST";

    private static final String PREF_GRANTED = "PREF_GRANTED";

    /**
     * Spelled as stored; the key text must stay exactly this to read values already saved.
     */
    private static final String PREF_UPGRAGE_PRO = "PREF_UPGRAGE_PRO";

    private static final String PREF_SORT_BY_PHOTO = "PREF_SORT_BY_PHOTO";
    private static final String PREF_SORT_ORDER_PHOTO = "PREF_SORT_ORDER_PHOTO";

    public static void putPrefUpgragepro(Context context, int value) {
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putInt(PREF_UPGRAGE_PRO, value).apply();
    }

    public static int getPrefUpgragepro(Context context) {
        // Returns 0 until some value has been stored.
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getInt(PREF_UPGRAGE_PRO, 0);
    }

    public static void putPrefSoftBy(Context context, int value) {
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putInt(PREF_SORT_BY, value).apply();
    }

    public static int getPrefPrefSoftBy(Context context) {
        // Falls back to Constant.SORT_BY_TIME when nothing has been saved.
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getInt(PREF_SORT_BY, Constant.SORT_BY_TIME);
    }

    public static void putPrefSoftOrder(Context context, int value) {
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putInt(PREF_SORT_ORDER, value).apply();
    }

    public static int getPrefSoftOrder(Context context) {
        // Default order here is SORT_ORDER_ASC_Z_A, whereas the list-page order defaults to
        // SORT_ORDER_ASC_A_Z.
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getInt(PREF_SORT_ORDER, Constant.SORT_ORDER_ASC_Z_A);
    }

    public static void putPrefSoftByListPage(Context context, int value) {
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putInt(PREF_SORT_BY_LIST_PAGE, value).apply();
    }

    public static int getPrefPrefSoftByListPage(Context context) {
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getInt(PREF_SORT_BY_LIST_PAGE, Constant.SORT_BY_TIME);
    }

    public static void putPrefSoftOrderListPage(Context context, int value) {
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putInt(PREF_SORT_ORDER_LIST_PAGE, value).apply();
    }

    public static int getPrefSoftOrderListPage(Context context) {
        // The one sort-order getter whose default is SORT_ORDER_ASC_A_Z.
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getInt(PREF_SORT_ORDER_LIST_PAGE, Constant.SORT_ORDER_ASC_A_Z);
    }

    public static void putPrefColumnList(Context context, int value) {
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putInt(PREF_COLUMN_LIST, value).apply();
    }

    public static int getPrefColumnList(Context context) {
        // Defaults to Constant.COLUMN_LINEAR when no layout choice was saved.
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getInt(PREF_COLUMN_LIST, Constant.COLUMN_LINEAR);
    }

    public static void putPrefBrightness(Context context, int value) {
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putInt(PREF_BRIGHTNESS, value).apply();
    }

    public static int getPrefBrightness(Context context) {
        // Returns -1 until a brightness has been stored, so callers can tell a saved value from an
        // unset one.
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getInt(PREF_BRIGHTNESS, -1);
    }

    public static void putPrefNightMode(Context context, int value) {
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putInt(PREF_NIGHT_MODE, value).apply();
    }

    public static int getPrefNightMode(Context context) {
        // Int mode value, 0 by default; separate from the boolean switch below.
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getInt(PREF_NIGHT_MODE, 0);
    }

    public static void putPrefSwitchNightMode(Context context, boolean value) {
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(PREF_SW_NIGHT_MODE, value).apply();
    }

    public static boolean getPrefSwitchNightMode(Context context) {
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getBoolean(PREF_SW_NIGHT_MODE, false);
    }

    public static void putPrefGranted(Context context, boolean value) {
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(PREF_GRANTED, value).apply();
    }

    public static boolean getPrefGranted(Context context) {
        // False until putPrefGranted(context, true) has been called.
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getBoolean(PREF_GRANTED, false);
    }

    /**
     * The file path itself is the key, in the same namespace as every fixed key; a path string
     * equal to a key of another type would make getPrefBookmark throw ClassCastException.
     */
    public static void putPreBookmark(Context context, String path, int pos) {
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putInt(path, pos).apply();

    }

    public static int getPrefBookmark(Context context, String path) {
        // Unbookmarked paths yield position 0.
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getInt(path, 0);
    }

    public static void putPreListRecent(Context context, String recentJson) {
        // The whole recent list is kept as one string, so each update replaces the previous list
        // entirely.
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putString(PREF_LIST_RECENT, recentJson).apply();
    }

    public static String getPrefListRecent(Context context) {
        // Returns an empty string when nothing is stored, which callers must handle before
        // parsing.
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getString(PREF_LIST_RECENT, "");
    }

    public static void putPreSettingPageColor(Context context, int value) {
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putInt(PREF_SETTING_PAGE_COLOR, value).apply();
    }

    public static int getPrefSettingPageColor(Context context) {
        // Defaults to Constant.SETTING_NEW_PDF_PAGE_COLOR_WHITE.
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getInt(PREF_SETTING_PAGE_COLOR, Constant.SETTING_NEW_PDF_PAGE_COLOR_WHITE);
    }

    public static void putPreSettingPageSize(Context context, int value) {
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putInt(PREF_SETTING_PAGE_SIZE, value).apply();
    }

    public static int getPrefSettingPageSize(Context context) {
        // Defaults to Constant.SETTING_NEW_PDF_PAGE_A4.
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getInt(PREF_SETTING_PAGE_SIZE, Constant.SETTING_NEW_PDF_PAGE_A4);
    }

    public static void putPreSettingOrientationLandsCape(Context context, boolean value) {
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(PREF_SETTING_ORIENTATION, value).apply();
    }

    public static boolean getPrefSettingOrientationLandsCape(Context context) {
        // False, meaning not landscape, until a value is saved.
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getBoolean(PREF_SETTING_ORIENTATION, false);
    }

    public static void putPreSettingFont(Context context, String value) {
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putString(PREF_SETTING_FONT, value).apply();
    }

    public static String getPrefSettingFont(Context context) {
        // Returns this asset path when no font has been chosen.
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getString(PREF_SETTING_FONT, "assets/fonts/Arial.ttf");
    }

    public static void putPreSettingStyle(Context context, int value) {
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putInt(PREF_SETTING_STYLE, value).apply();
    }

    public static int getPrefSettingStyle(Context context) {
        // Style defaults to 0.
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getInt(PREF_SETTING_STYLE, 0);
    }

    public static void putPreSettingTextColor(Context context, int value) {
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putInt(PREF_SETTING_TEXT_COLOR, value).apply();
    }

    public static int getPrefSettingTextColor(Context context) {
        // Defaults to Constant.SETTING_NEW_PDF_TEXT_COLOR_BLACK.
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getInt(PREF_SETTING_TEXT_COLOR, Constant.SETTING_NEW_PDF_TEXT_COLOR_BLACK);
    }

    public static void putPreSettingTextSize(Context context, int value) {
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putInt(PREF_SETTING_TEXT_SIZE, value).apply();
    }

    public static int getPrefSettingTextSize(Context context) {
        // Text size defaults to 20.
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getInt(PREF_SETTING_TEXT_SIZE, 20);
    }

    public static void putPreSettingMarginLeft(Context context, float value) {
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putFloat(PREF_SETTING_MARGIN_LEFT, value).apply();
    }

    public static float getPrefSettingMarginLeft(Context context) {
        // Each margin getter falls back to its matching Constant.SETTING_MARGIN_* value.
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getFloat(PREF_SETTING_MARGIN_LEFT, Constant.SETTING_MARGIN_LEFT);
    }

    public static void putPreSettingMarginRight(Context context, float value) {
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putFloat(PREF_SETTING_MARGIN_RIGHT, value).apply();
    }

    public static float getPrefSettingMarginRight(Context context) {
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getFloat(PREF_SETTING_MARGIN_RIGHT, Constant.SETTING_MARGIN_RIGHT);
    }

    public static void putPreSettingMarginTop(Context context, float value) {
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putFloat(PREF_SETTING_MARGIN_TOP, value).apply();
    }

    public static float getPrefSettingMarginTop(Context context) {
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getFloat(PREF_SETTING_MARGIN_TOP, Constant.SETTING_MARGIN_TOP);
    }

    public static void putPreSettingMarginBot(Context context, float value) {
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putFloat(PREF_SETTING_MARGIN_BOT, value).apply();
    }

    public static float getPrefSettingMarginBot(Context context) {
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getFloat(PREF_SETTING_MARGIN_BOT, Constant.SETTING_MARGIN_BOT);
    }

    /**
     * Photo lists get their own sort keys, defaulting the same as the general sort: by time, Z to
     * A.
     */
    public static void putPrefSoftByPhoto(Context context, int value) {
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putInt(PREF_SORT_BY_PHOTO, value).apply();
    }

    public static int getPrefPrefSoftByPhoto(Context context) {
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getInt(PREF_SORT_BY_PHOTO, Constant.SORT_BY_TIME);
    }

    public static void putPrefSoftOrderPhoto(Context context, int value) {
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putInt(PREF_SORT_ORDER_PHOTO, value).apply();
    }

    public static int getPrefSoftOrderPhoto(Context context) {
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getInt(PREF_SORT_ORDER_PHOTO, Constant.SORT_ORDER_ASC_Z_A);
    }

    /**
     * The type string is used directly as the key, so each annotation type keeps one stored color.
     */
    public static void putPrefColorReader(Context context, String type, int color) {
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putInt(type, color).apply();
    }

    // The default color depends on the annotation type.
    public static int getPrefColorReader(Context context, String type) {
        // Green is the fallback for any type not matched below. The defaults are R.color resource
        // ids, not resolved color values.
        int colorDefault = R.color.spinner_color_green;
        // A null type throws NullPointerException here before the preferences are touched.
        // Example: "COLOR_STRIKEOUT" fails this test and matches the next one, giving black.
        if (type.equals("COLOR_HIGHLIGHT")) {
            colorDefault = R.color.spinner_highlight_color_green;
        } else if (type.equals("COLOR_UNDERLINE") || type.equals("COLOR_STRIKEOUT")) {
            colorDefault = R.color.spinner_color_black;
        } else if (type.equals("COLOR_INK")) {
            colorDefault = R.color.spinner_color_red;
        }

        // A stored color always wins over the computed default.
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getInt(type, colorDefault);
    }

    public static void putPrefListCategory(Context context, String categoriesJson) {
        // All categories are saved together as one string, replacing whatever was stored before.
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putString(PREF_CATEGORY, categoriesJson).apply();
    }

    public static String getPrefListCategory(Context context) {
        // Empty string when no categories were ever saved.
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getString(PREF_CATEGORY, "");
    }

    public static void putPrefListPdfOfCategory(Context context, String category, String listpdf) {
        // The category name is the key, so a category named like a fixed key or a file path would
        // overwrite that entry.
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putString(category, listpdf).apply();
    }

    public static String getPrefListPdfOfCategory(Context context, String category) {
        // An unknown category returns an empty string rather than null.
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getString(category, "");
    }

    public static void putPrefNumPageHistory(Context context, String key, int value) {
        // Uses the caller's key as-is in the shared namespace, like bookmarks.
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static int getPrefNumPageHistory(Context context, String key) {
        // Defaults to 1, unlike getPrefBookmark, which defaults to 0 for unknown keys.
        return context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).getInt(key, 1);
    }

    public static void removeFromPrefs(Context context, String key) {
        // Works for any key, fixed or caller-supplied; removing an absent key changes nothing, and
        // afterwards the matching getter returns its default again.
        context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
