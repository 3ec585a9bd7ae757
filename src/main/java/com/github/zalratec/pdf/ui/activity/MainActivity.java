/*
 * Hosts the app's screens as fragments in the R.id.myLayout container and routes refresh requests
 * and back presses to them. Fragments post MSG_* codes to the static handler. Each code runs one
 * private method, which walks the fragment manager's list and calls a refresh method on each added
 * fragment of the matching types. nextFragment and addFragment push each screen onto the back
 * stack under its class name, and onBackPress later pops by that name. A back press on Home with
 * its navigation layout closed, on an unlisted screen, or one that throws shows the rating dialog,
 * whose onClose finishes the activity. A successful UCrop result refreshes the photo library and
 * photo edit screens.
 */
package com.github.zalratec.pdf.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.bs.reader.pdfviewer.R;
import com.bsoft.core.RateApp;
import com.bsoft.core.RateAppListener;
import com.github.zalratec.pdf.ui.fragment.BookmarkFragment;
import com.github.zalratec.pdf.ui.fragment.CategoryFragment;
import com.github.zalratec.pdf.ui.fragment.DocumentToPdfFragment;
import com.github.zalratec.pdf.ui.fragment.EditPhotoFragment;
import com.github.zalratec.pdf.ui.fragment.FileOfCategoryFragment;
import com.github.zalratec.pdf.ui.fragment.HomeFragment;
import com.github.zalratec.pdf.ui.fragment.ImageToPdfFragment;
import com.github.zalratec.pdf.ui.fragment.ListPageFragment;
import com.github.zalratec.pdf.ui.fragment.ListToolFragment;
import com.github.zalratec.pdf.ui.fragment.PdfToWordFragment;
import com.github.zalratec.pdf.ui.fragment.PhotoLibraryFragment;
import com.github.zalratec.pdf.ui.fragment.SearchFragment;
import com.github.zalratec.pdf.ui.fragment.TextToPdfFragment;
import com.github.zalratec.pdf.ui.fragment.ToolDeletePageFragment;
import com.github.zalratec.pdf.ui.fragment.ToolLockFragment;
import com.github.zalratec.pdf.ui.fragment.ToolReorderFragment;
import com.github.zalratec.pdf.ui.fragment.ToolRotatePageFragment;
import com.github.zalratec.pdf.ui.fragment.ToolUnlockFragment;
import com.github.zalratec.pdf.ui.fragment.ToolsFragment;
import com.github.zalratec.pdf.ui.fragment.ToolsMergeFragment;
import com.github.zalratec.pdf.ui.fragment.ToolsSplitFragment;
import com.yalantis.ucrop.UCrop;

import java.util.List;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName() + "123";
    /**
     * Rating dialog built once in onCreate and shown by onBackPressed whenever it does not pop a
     * screen.
     */
    private RateApp bRateApp;
    /**
     * Static so fragments can post MSG_* codes here; it is replaced on every onCreate, so it
     * points at the most recently created activity, and cleared in onDestroy.
     */
    public static Handler handler;

    /**
     * Each code selects one refresh method in handleMessage. MSG_REFRESH_LIST reaches Home and six
     * file-list screen types, while MSG_REFRESH_LIST_PDF_FRAGMENT refreshes only Home's list.
     */
    public static final int MSG_UPDATE_RECENT = 1;
    public static final int MSG_UPDATE_COLUMLIST = 2;
    public static final int MSG_REFRESH_LIST = 3;
    public static final int MSG_UPDATE_LIST_PAGE = 4;
    public static final int MSG_UPDATE_LIST_BOOK_MARK = 5;
    public static final int MSG_UPDATE_CATEGORY = 6;
    public static final int MSG_REFRESH_LIST_PDF_FRAGMENT = 7;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The builder is set to be neither cancelable nor to offer a later option, and its
        // listener finishes this activity from onClose, so each path in onBackPressed that shows
        // the dialog leads out of the app once onClose fires.
        bRateApp = new RateApp.Builder(this, getString(R.string.native_admob_id), new RateAppListener() {
            @Override
            public void onClose() {
                finish();
            }
        }).setCancelable(false).setLaterEnabled(false).build();
        // Home is committed through nextFragment, so it is itself on the back stack under its
        // class name. A recreated activity gets its screens and back stack back from the saved
        // state instead.
        if (savedInstanceState == null) {
            nextFragment(R.id.myLayout, new HomeFragment());
        }
        // A new Handler() binds to the looper of the thread running onCreate, the main thread, so
        // handleMessage and every fragment call below run on the UI thread. The suppressed lint
        // warning concerns this anonymous Handler holding the activity, which onDestroy releases.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A code not listed here is ignored. The last case needs no break because it ends
                // the switch.
                switch (msg.what) {
                    case MSG_UPDATE_RECENT:
                        updateRecent();
                        break;
                    case MSG_UPDATE_COLUMLIST:
                        updateColumsList();
                        break;
                    case MSG_REFRESH_LIST:
                        refreshList();
                        break;
                    case MSG_UPDATE_LIST_PAGE:
                        updateListPage();
                        break;
                    case MSG_UPDATE_LIST_BOOK_MARK:
                        updateListBookMark();
                        break;
                    case MSG_UPDATE_CATEGORY:
                        updateCategory();
                        break;
                    case MSG_REFRESH_LIST_PDF_FRAGMENT: {
                        refreshListPdfFragment();
                    }
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The static handler holds this activity: drop its pending messages and the reference, so
     * nothing reaches the dead activity's fragments until the next onCreate sets a new one.
     */
    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    /**
     * getFragments holds more than the visible screen: fragments replaced by nextFragment stay
     * listed for the back stack but report isAdded false, so they are skipped. A Home left under a
     * screen pushed with addFragment stays added and still refreshes.
     */
    private void refreshListPdfFragment() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).refreshList();
                }
            }
        }
    }

    /**
     * Each type is tested with a separate if rather than else-if, so every added fragment of a
     * listed type gets its call in one pass. Example: with Home still added under a SearchFragment
     * pushed by addFragment, one MSG_REFRESH_LIST calls HomeFragment.refreshList and
     * SearchFragment.onRefresh.
     */
    private void refreshList() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).refreshList();
                }
                if (fragment instanceof TextToPdfFragment) {
                    ((TextToPdfFragment) fragment).onRefresh();
                }
                if (fragment instanceof ImageToPdfFragment) {
                    ((ImageToPdfFragment) fragment).onRefresh();
                }
                if (fragment instanceof DocumentToPdfFragment) {
                    ((DocumentToPdfFragment) fragment).onRefresh();
                }
                if (fragment instanceof SearchFragment) {
                    ((SearchFragment) fragment).onRefresh();
                }
                if (fragment instanceof ListToolFragment) {
                    ((ListToolFragment) fragment).onRefresh();
                }
                if (fragment instanceof FileOfCategoryFragment) {
                    ((FileOfCategoryFragment) fragment).onRefresh();
                }
            }
        }
    }

    /**
     * Same walk and the same seven fragment types as refreshList, but each one is asked to rebuild
     * its column layout.
     */
    private void updateColumsList() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).updateColumsList();
                }
                if (fragment instanceof TextToPdfFragment) {
                    ((TextToPdfFragment) fragment).updateColumsList();
                }
                if (fragment instanceof ImageToPdfFragment) {
                    ((ImageToPdfFragment) fragment).updateColumsList();
                }
                if (fragment instanceof DocumentToPdfFragment) {
                    ((DocumentToPdfFragment) fragment).updateColumsList();
                }
                if (fragment instanceof SearchFragment) {
                    ((SearchFragment) fragment).updateColumsList();
                }
                if (fragment instanceof ListToolFragment) {
                    ((ListToolFragment) fragment).updateColumsList();
                }
                if (fragment instanceof FileOfCategoryFragment) {
                    ((FileOfCategoryFragment) fragment).updateColumsList();
                }
            }
        }
    }

    /**
     * updateRecent, updateListPage, updateListBookMark and updateCategory share this walk, each
     * aimed at one fragment type. When no fragment of that type is added, the message does
     * nothing.
     */
    private void updateRecent() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).updateRecent();
                }
            }
        }
    }

    private void updateListPage() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof ListPageFragment) {
                    ((ListPageFragment) fragment).onRefresh();
                }
            }
        }
    }

    private void updateListBookMark() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof BookmarkFragment) {
                    ((BookmarkFragment) fragment).onRefresh();
                }
            }
        }
    }

    private void updateCategory() {
        List<android.support.v4.app.Fragment> fragmentList =
                getSupportFragmentManager().getFragments();
        for (android.support.v4.app.Fragment fragment : fragmentList) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof CategoryFragment) {
                    ((CategoryFragment) fragment).onRefresh();
                }
            }
        }
    }

    /**
     * replace removes whatever the container holds and adds this fragment. The removed fragment
     * can be restored by popping. The entry is named after the new fragment's class so that
     * onBackPress can pop back to it. commit runs later on the main thread, and like any commit it
     * throws IllegalStateException once the activity's state has been saved.
     */
    public void nextFragment(int layout, Fragment fragment) {
        String backStateName = fragment.getClass().getName();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(layout, fragment);
        transaction.addToBackStack(backStateName);
        transaction.commit();
    }

    /**
     * Unlike nextFragment, the fragment already in the container stays added underneath, so it
     * keeps getting the MSG_* refresh calls. findFragmentById then returns the newest fragment
     * added here, so back presses act on it.
     */
    public void addFragment(int layout, Fragment fragment) {
        String backStateName = fragment.getClass().getName();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(layout, fragment);
        transaction.addToBackStack(backStateName);
        transaction.commit();
    }

    /**
     * The choice depends on the fragment findFragmentById reports for R.id.myLayout.
     * super.onBackPressed is never called, so the system never pops an entry on its own. Home
     * never pops its own entry, which would leave the container empty. Example: Home, then Tools,
     * then ToolsSplit. Back on ToolsSplit pops the entry named ToolsSplitFragment, leaving Tools
     * on screen. Back on Tools returns to Home, and back on Home closes its navigation layout if
     * open, or shows the dialog.
     */
    @Override
    public void onBackPressed() {
        try {
            android.support.v4.app.Fragment currentFragment =
                    getSupportFragmentManager().findFragmentById(R.id.myLayout);
            if (currentFragment instanceof HomeFragment) {
                if (((HomeFragment) currentFragment).checkNavigationLayout()) {
                    ((HomeFragment) currentFragment).closeNavigationLayout();
                } else {
                    bRateApp.show();
                }
            } else if (currentFragment instanceof BookmarkFragment) {
                onBackPress(currentFragment);
            } else if (currentFragment instanceof ListPageFragment) {
                onBackPress(currentFragment);
            } else if (currentFragment instanceof PhotoLibraryFragment) {
                onBackPress(currentFragment);
            } else if (currentFragment instanceof ImageToPdfFragment) {
                onBackPress(currentFragment);
            } else if (currentFragment instanceof TextToPdfFragment) {
                onBackPress(currentFragment);
            } else if (currentFragment instanceof SearchFragment) {
                onBackPress(currentFragment);
            } else if (currentFragment instanceof EditPhotoFragment) {
                onBackPress(currentFragment);
            } else if (currentFragment instanceof DocumentToPdfFragment) {
                onBackPress(currentFragment);
            } else if (currentFragment instanceof PdfToWordFragment) {
                onBackPress(currentFragment);
            } else if (currentFragment instanceof ToolsFragment) {
                onBackPress(currentFragment);
            } else if (currentFragment instanceof ToolsSplitFragment) {
                onBackPress(currentFragment);
            } else if (currentFragment instanceof ListToolFragment) {
                onBackPress(currentFragment);
            } else if (currentFragment instanceof ToolsMergeFragment) {
                onBackPress(currentFragment);
            } else if (currentFragment instanceof ToolRotatePageFragment) {
                onBackPress(currentFragment);
            } else if (currentFragment instanceof ToolDeletePageFragment) {
                onBackPress(currentFragment);
            } else if (currentFragment instanceof ToolReorderFragment) {
                onBackPress(currentFragment);
            } else if (currentFragment instanceof ToolLockFragment) {
                onBackPress(currentFragment);
            } else if (currentFragment instanceof ToolUnlockFragment) {
                onBackPress(currentFragment);
            } else if (currentFragment instanceof CategoryFragment) {
                onBackPress(currentFragment);
            } else if (currentFragment instanceof FileOfCategoryFragment) {
                onBackPress(currentFragment);
            } else {
                bRateApp.show();
            }
        } catch (Exception e) {
            // Any exception while checking the current screen or popping falls back to the rating
            // dialog instead of crashing.
            bRateApp.show();
        }
    }

    /**
     * Pops back to the newest entry named after this fragment's class, including that entry itself
     * If that class was pushed twice, only the newest copy and what is
     * above it are removed.
     */
    private void onBackPress(android.support.v4.app.Fragment currentFragment) {
        String backStateName = currentFragment.getClass().getName();
        FragmentManager manager = getSupportFragmentManager();
        // popBackStack is asynchronous and runs on the next pass of the main thread. If no entry
        // has this name, nothing is popped.
        manager.popBackStack(backStateName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call lets the fragment framework deliver results to fragments that started the
        // request themselves. The code below handles only a successful UCrop result with a
        // non-null data intent, which refreshes any added PhotoLibraryFragment and
        // EditPhotoFragment. Any other result changes nothing here.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
                Uri resultUri = data.getParcelableExtra("com.yalantis.ucrop.OutputUri");
                int width = data.getIntExtra("com.yalantis.ucrop.ImageWidth", 0);
                int height = data.getIntExtra("com.yalantis.ucrop.ImageHeight", 0);
                updatePhotoLibrary();
                updateEditPhoto();
            }
        }
    }

    private void updatePhotoLibrary() {
        List<android.support.v4.app.Fragment> fragmentList =
                getSupportFragmentManager().getFragments();
        for (android.support.v4.app.Fragment fragment : fragmentList) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof PhotoLibraryFragment) {
                    ((PhotoLibraryFragment) fragment).onRefresh();
                }
            }
        }
    }

    private void updateEditPhoto() {
        List<android.support.v4.app.Fragment> fragmentList =
                getSupportFragmentManager().getFragments();
        for (android.support.v4.app.Fragment fragment : fragmentList) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof EditPhotoFragment) {
                    ((EditPhotoFragment) fragment).updateUI();
                }
            }
        }
    }
}
