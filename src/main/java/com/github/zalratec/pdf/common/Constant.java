package com.github.zalratec.pdf.common;

/**
 * Shared keys, ids and paths; several groups reuse the same small ints, so a value only has
 * meaning together with its group.
 */
public class Constant {

    /**
     * Output folders are relative and begin and end with a slash, so a root path can be put in
     * front and a file name added after without another separator.
     */
    public static final String DIRECTORY_SCREEN_CAPTURE = "/PdfReaderV2/ScreenShot/";
    public static final String DIRECTORY_TOOL_MERGE = "/PdfReaderV2/Tool/Merge/";
    public static final String DIRECTORY_TOOL_SPLIT = "/PdfReaderV2/Tool/Split/";
    public static final String DIRECTORY_TOOL_ROTATE = "/PdfReaderV2/Tool/Rotate/";
    public static final String DIRECTORY_TOOL_DELETE = "/PdfReaderV2/Tool/Delete/";
    public static final String DIRECTORY_TOOL_LOCK = "/PdfReaderV2/Tool/LockPDF/";
    public static final String DIRECTORY_TOOL_UNLOCK = "/PdfReaderV2/Tool/UnLockPDF/";
    public static final String DIRECTORY_TOOL_REORDER = "/PdfReaderV2/Tool/Reorder/";
    public static final String DIRECTORY_PDF_TO_WORD = "/PdfReaderV2/PdfToWord/";
    public static final String DIRECTORY_NEW_PDF_BY_TEXT = "/PdfReaderV2/CreateByText/";
    public static final String DIRECTORY_NEW_PDF_BY_IMAGE = "/PdfReaderV2/CreateByImage/";
    public static final String DIRECTORY_NEW_PDF_BY_DOCUMENT = "/PdfReaderV2/CreateByDocument/";
    /**
     * Unlike the folders above, this name has no slashes; the leading dot hides the folder in most
     * file browsers.
     */
    public static final String DIRECTORY_DATABASE = ".SaveDataPdfV2";
    /**
     * Bundle or Intent keys; the sending and receiving screens must use the same string.
     */
    public static final String CUR_PAGE = "cur_page";
    public static final String NUMBER_OF_PAGE = "NUMBER_OF_PAGE";
    public static final String FRAGMENT_ID = "FRAGMENT_ID";
    public static final String ID_ROTATE = "ID_ROTATE";

    //Danh sách các ID các fragment
    public static final int FRAGMENT_RECENTLY = 1;
    /**
     * Fragment ids start at 1 and overlap the TOOL ids, so a received id has to be read against
     * the key it came with.
     */
    public static final int FRAGMENT_ALL = 2;
    public static final int FRAGMENT_TEXT_TO_PDF = 3;
    public static final int FRAGMENT_IMAGE_TO_PDF = 4;
    public static final int FRAGMENT_DOCUMENT_TO_PDF = 5;
    public static final int FRAGMENT_SEARCH = 6;
    public static final int FRAGMENT_LIST_TOOL = 7;
    public static final int FRAGMENT_FILE_OF_CATEGORY = 8;
    
    //Danh sách các ID công cụ
    public static final int TOOL_ALL = 1;
    /**
     * Tool ids 1 to 8; TOOL_ALL is not itself a tool.
     */
    public static final int TOOL_SPLIT = 2;
    public static final int TOOL_MERGE = 3;
    public static final int TOOL_ROTATE = 4;
    public static final int TOOL_DELETE = 5;
    public static final int TOOL_REORDER = 6;
    public static final int TOOL_LOCK = 7;
    public static final int TOOL_UNLOCK = 8;

    //đường dẫn font trong assets
    public static final String SETTING_FONT_1 = "assets/fonts/Arial.ttf" ;
    /**
     * These paths start with "assets/", so they are meant for a loader that resolves paths inside
     * the packaged app, not for AssetManager, which expects paths without that prefix.
     */
    public static final String SETTING_FONT_2 = "assets/unicode/UVNAiCap_B.TTF" ;
    public static final String SETTING_FONT_3 = "assets/unicode/UVNAiCapNhe.TTF" ;
    public static final String SETTING_FONT_4 = "assets/unicode/UVNAnhHai_BI.TTF" ;
    public static final String SETTING_FONT_5 = "assets/unicode/UVNAnhHai_I.TTF" ;
    public static final String SETTING_FONT_6 = "assets/unicode/UVNAnhSang.TTF" ;
    public static final String SETTING_FONT_7 = "assets/unicode/UVNBachTuyetNang_I.TTF" ;
    public static final String SETTING_FONT_8 = "assets/unicode/UVNBaiSau_R.TTF" ;
    public static final String SETTING_FONT_9 = "assets/unicode/UVNBaLe.TTF" ;
    public static final String SETTING_FONT_10 = "assets/unicode/UVNBanhMi.TTF" ;
    public static final String SETTING_FONT_11 = "assets/unicode/UVNBayBuom_B.TTF" ;
    public static final String SETTING_FONT_12 = "assets/unicode/UVNBoQuen.TTF" ;
    public static final String SETTING_FONT_13 = "assets/unicode/UVNBuiDoi.TTF" ;
    public static final String SETTING_FONT_14 = "assets/unicode/UVNButLong1.TTF" ;
    public static final String SETTING_FONT_15 = "assets/unicode/UVNCoDien_B.TTF" ;
    public static final String SETTING_FONT_16 = "assets/unicode/UVNGiayTrang_R.TTF" ;
    public static final String SETTING_FONT_17 = "assets/unicode/UVNHOAKY.TTF" ;
    public static final String SETTING_FONT_18 = "assets/unicode/UVNMinhMap.TTF" ;
    public static final String SETTING_FONT_19 = "assets/unicode/UVNThayGiaoNhe_R.TTF" ;
    public static final String SETTING_FONT_20 = "assets/unicode/UVNThuTu.TTF" ;

    /**
     * Page margins for PDFs created from text, in PDF units; the top margin is larger than the
     * other three.
     */
    public static final float SETTING_MARGIN_LEFT = 38;
    public static final float SETTING_MARGIN_RIGHT = 38;
    public static final float SETTING_MARGIN_TOP = 50;
    public static final float SETTING_MARGIN_BOT = 38;

    //màu của chữ
    public static final int SETTING_NEW_PDF_TEXT_COLOR_BLACK = 0;
    /**
     * Text and page colours both use 0 to 9 but in a different order: 0 is black for text and
     * white for the page, so the two sets can't be swapped.
     */
    public static final int SETTING_NEW_PDF_TEXT_COLOR_WHITE = 1;
    public static final int SETTING_NEW_PDF_TEXT_COLOR_GRAY = 2;
    public static final int SETTING_NEW_PDF_TEXT_COLOR_RED = 3;
    public static final int SETTING_NEW_PDF_TEXT_COLOR_PINK = 4;
    public static final int SETTING_NEW_PDF_TEXT_COLOR_ORANGE = 5;
    public static final int SETTING_NEW_PDF_TEXT_COLOR_YELLOW = 6;
    public static final int SETTING_NEW_PDF_TEXT_COLOR_GREEN = 7;
    public static final int SETTING_NEW_PDF_TEXT_COLOR_CYAN = 8;
    public static final int SETTING_NEW_PDF_TEXT_COLOR_BLUE = 9;

    //màu của trang
    public static final int SETTING_NEW_PDF_PAGE_COLOR_WHITE = 0;
    public static final int SETTING_NEW_PDF_PAGE_COLOR_GRAY = 1;
    public static final int SETTING_NEW_PDF_PAGE_COLOR_BLACK = 2;
    public static final int SETTING_NEW_PDF_PAGE_COLOR_RED = 3;
    public static final int SETTING_NEW_PDF_PAGE_COLOR_PINK = 4;
    public static final int SETTING_NEW_PDF_PAGE_COLOR_ORANGE = 5;
    public static final int SETTING_NEW_PDF_PAGE_COLOR_YELLOW = 6;
    public static final int SETTING_NEW_PDF_PAGE_COLOR_GREEN = 7;
    public static final int SETTING_NEW_PDF_PAGE_COLOR_CYAN = 8;
    public static final int SETTING_NEW_PDF_PAGE_COLOR_BLUE = 9;

    //kiểu , size của trang
    public static final int SETTING_NEW_PDF_PAGE_A0 = 0;
    /**
     * The value matches the number in the A-series name, from A0 = 0 to A7 = 7.
     */
    public static final int SETTING_NEW_PDF_PAGE_A1 = 1;
    public static final int SETTING_NEW_PDF_PAGE_A2 = 2;
    public static final int SETTING_NEW_PDF_PAGE_A3 = 3;
    public static final int SETTING_NEW_PDF_PAGE_A4 = 4;
    public static final int SETTING_NEW_PDF_PAGE_A5 = 5;
    public static final int SETTING_NEW_PDF_PAGE_A6 = 6;
    public static final int SETTING_NEW_PDF_PAGE_A7 = 7;

    //ID của spinner
    public static final int ID_SPINER_FONT = 22222;
    /**
     * Spinner ids are spread far apart so they can't collide with the small ints used elsewhere.
     */
    public static final int ID_SPINER_READER = 33333;
    public static final int ID_SPINER_OTHER = 11111;

    //màu
    public static final String COLOR_HIGHLIGHT = "COLOR_HIGHLIGHT";
    /**
     * Key names that are the same as the constant names, used to store each annotation colour.
     */
    public static final String COLOR_UNDERLINE = "COLOR_UNDERLINE";
    public static final String COLOR_STRIKEOUT = "COLOR_STRIKEOUT";
    public static final String COLOR_INK = "COLOR_INK";

    //Danh sách loại sắp xếp
    public static final int SORT_ORDER_ASC_A_Z = 1;
    /**
     * Sort order and sort field are separate settings; both start at 1.
     */
    public static final int SORT_ORDER_ASC_Z_A = 2;

    //Danh sách dạng sắp xếp
    public static final int SORT_BY_TITLE = 1;
    public static final int SORT_BY_TIME = 2;
    public static final int SORT_BY_NUM_PAGE = 3;

    //Dạng hiển thị danh sách
    public static final int COLUMN_LINEAR = 1;
    /**
     * The spelling HORIZOLTAL and ROTARTE is part of the public names; renaming means changing
     * every user.
     */
    public static final int COLUMN_HORIZOLTAL = 2;

    //Rotate
    public static final int ROTARTE_PORTRAIT = 1;
    public static final int ROTARTE_LANDSCAPE = 2;

    // Kết quả khi tạo 1 category mới
    public static final String CREATE_CATEGORY_SUCCESS = "CREATE_CATEGORY_SUCCESS";
    /**
     * Result strings for creating a category; callers compare against these exact values.
     */
    public static final String CREATE_CATEGORY_FOLDER_EXISTS = "CREATE_CATEGORY_FOLDER_EXISTS";
    public static final String CREATE_CATEGORY_ERROR = "CREATE_CATEGORY_ERROR";

}
