/*
 * Builds the home screen: a tab pager of child file lists, a toolbar of actions, a left drawer of
 * navigation entries, a floating menu of conversion tools, and a full-screen ad helper.
 * onViewCreated runs setUpViews before setListener, because setListener attaches this fragment as
 * click listener to views that setUpViews looks up. Every click goes through onClick, which closes
 * the floating menu where needed and then pushes a new fragment through MainActivity, opens a
 * dialog, or changes a preference. Sort and column preferences live in PrefUtils, and after a
 * change the child pages are told to reload through updateSortBy, updateColumsList or refreshList.
 */
package com.github.zalratec.pdf.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bs.reader.pdfviewer.R;
import com.bsoft.core.FullAdHelper;
import com.bsoft.core.MoreAppsDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.zalratec.pdf.base.BaseFragment;
import com.github.zalratec.pdf.common.Constant;
import com.github.zalratec.pdf.ui.activity.MainActivity;
import com.github.zalratec.pdf.ui.adapter.MyPagerAdapter;
import com.github.zalratec.pdf.utils.AppUtil;
import com.github.zalratec.pdf.utils.PrefUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
	private TabLayout tabLayout;
	private TextView tvVersion;
	private MyPagerAdapter mAdapter = null;
	private ViewPager viewPager;
	private FloatingActionMenu menu_function;
	private FloatingActionButton function_image, function_text, function_document, function_pdf_to_word;
	private DrawerLayout drawerLayout;
	private FrameLayout admod;
	private View layout_navigation_drawer;
	private ImageView action_nav_main, action_sort_main, action_list_columns_main, action_search_main;
	private LinearLayout nav_category, nav_bookmark, nav_photo, nav_upgrade_pro, nav_feedback, nav_more_app,
			nav_rate_app, nav_share_app, nav_version, nav_tool;
	/**
	 * Stays null until initAdmob runs from setUpViews, so showFullAds must check it first.
	 */
	private FullAdHelper admobFullHelper = null;

	/**
	 * Does nothing if the ad helper was never built, for example if it is called before the view
	 * is set up.
	 */
	private void showFullAds() {
		if (admobFullHelper != null) {
			admobFullHelper.show();
		}
	}

	/**
	 * The helper is configured to preload and then loaded at once, so an ad can be ready by the
	 * time the first navigation click calls showFullAds.
	 */
	private void initAdmob() {
		admobFullHelper = FullAdHelper.with(getContext()).setPreload(true)
				.setAdUnitId(getString(R.string.full_admob)).setCancelable(false);
		admobFullHelper.load();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setUpViews(view);
		setListener();
	}

	/**
	 * Fills every view field and wires the pager to the tabs, so all later methods depend on it
	 * having run first.
	 */
	@SuppressLint("SetTextI18n")
	private void setUpViews(View view) {
		admod = view.findViewById(R.id.admob_home);
		AppUtil.initAd(mContext, admod);
		initAdmob();
		tabLayout = view.findViewById(R.id.tabs);
		mAdapter = new MyPagerAdapter(getChildFragmentManager(), mContext);
		viewPager = view.findViewById(R.id.viewpager);
		viewPager.setAdapter(mAdapter);
		// Lets the tab strip take its titles and count from mAdapter and keeps the selected tab in
		// step with the swiped page.
		tabLayout.setupWithViewPager(viewPager);
		drawerLayout = view.findViewById(R.id.drawer_layout);
		layout_navigation_drawer = view.findViewById(R.id.layout_navigation_drawer);
		action_nav_main = view.findViewById(R.id.action_nav_main);
		action_sort_main = view.findViewById(R.id.action_sort_main);
		menu_function = view.findViewById(R.id.menu_function);
		action_list_columns_main = view.findViewById(R.id.action_list_columns_main);
		action_search_main = view.findViewById(R.id.action_search_main);
		nav_category = view.findViewById(R.id.nav_category);
		nav_bookmark = view.findViewById(R.id.nav_bookmark);
		nav_photo = view.findViewById(R.id.nav_photo);
		nav_upgrade_pro = view.findViewById(R.id.nav_upgrade_pro);
		nav_feedback = view.findViewById(R.id.nav_feedback);
		nav_more_app = view.findViewById(R.id.nav_more_app);
		nav_rate_app = view.findViewById(R.id.nav_rate_app);
		nav_share_app = view.findViewById(R.id.nav_share_app);
		nav_version = view.findViewById(R.id.nav_version);
		nav_tool = view.findViewById(R.id.nav_tool);
		tvVersion = view.findViewById(R.id.tvVersion);
		function_image = view.findViewById(R.id.function_image);
		function_text = view.findViewById(R.id.function_text);
		function_document = view.findViewById(R.id.function_document);
		function_pdf_to_word = view.findViewById(R.id.function_pdf_to_word);
		tvVersion.setText("1.13.2");
		menu_function.setClosedOnTouchOutside(true);
		// The sort button is hidden on the first tab and shown on the second. The listener fires
		// only when the selection changes, so its state before any change comes from the layout,
		// and any other tab position leaves it as it was.
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				if (tab.getPosition() == 0) {
					action_sort_main.setVisibility(View.GONE);
				} else if (tab.getPosition() == 1) {
					action_sort_main.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
	}

	/**
	 * Every view registered here is dispatched by id in onClick, so a view added here also needs a
	 * case there.
	 */
	private void setListener() {
		nav_upgrade_pro.setOnClickListener(this);
		nav_more_app.setOnClickListener(this);
		action_nav_main.setOnClickListener(this);
		action_sort_main.setOnClickListener(this);
		action_list_columns_main.setOnClickListener(this);
		action_search_main.setOnClickListener(this);
		nav_category.setOnClickListener(this);
		nav_bookmark.setOnClickListener(this);
		nav_photo.setOnClickListener(this);
		nav_feedback.setOnClickListener(this);
		nav_rate_app.setOnClickListener(this);
		nav_share_app.setOnClickListener(this);
		nav_version.setOnClickListener(this);
		nav_tool.setOnClickListener(this);
		// This view gets a listener whose onClick case is empty. A view with a click listener is
		// clickable, so taps on blank parts of the drawer are taken by it and do not reach the
		// content underneath.
		layout_navigation_drawer.setOnClickListener(this);
		function_image.setOnClickListener(this);
		function_text.setOnClickListener(this);
		function_document.setOnClickListener(this);
		function_pdf_to_word.setOnClickListener(this);
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(@NonNull View drawerView) {
				// Opening the drawer by swipe or by button closes the floating tool menu, so the
				// two are never open together.
				if (menu_function != null && menu_function.isOpened()) {
					menu_function.close(true);
				}
			}

			@Override
			public void onDrawerClosed(@NonNull View drawerView) {

			}

			@Override
			public void onDrawerStateChanged(int newState) {
			}
		});
	}

	@Override
	public void onClick(View view) {
		// The toolbar and tool-menu cases close the floating menu before acting. The drawer
		// entries for category, bookmark and photo show the full ad before adding their fragment
		// and then close the drawer. The tool entry adds its fragment first and shows the ad last.
		switch (view.getId()) {
		case R.id.action_nav_main:
			if (menu_function != null && menu_function.isOpened()) {
				menu_function.close(true);
			}
			openNavigationBar();
			break;
		case R.id.action_sort_main:
			if (menu_function != null && menu_function.isOpened()) {
				menu_function.close(true);
			}
			showPopupSortBy(view);
			break;
		case R.id.action_list_columns_main:
			if (menu_function != null && menu_function.isOpened()) {
				menu_function.close(true);
			}
			toggleColumnList();
			break;
		case R.id.action_search_main:
			if (menu_function != null && menu_function.isOpened()) {
				menu_function.close(true);
			}
			((MainActivity) mContext).addFragment(R.id.myLayout, new SearchFragment());
			break;
		case R.id.nav_feedback:

			AppUtil.showFeedbackDialog(mContext, mContext.getPackageName(), "feedback@app.example");
			break;
		case R.id.nav_upgrade_pro:
			upgradePro();
			break;
		case R.id.nav_rate_app:
			AppUtil.rateApp(mContext);
			break;
		case R.id.nav_share_app:
			AppUtil.shareApp(mContext);
			break;
		case R.id.nav_version:
			showDialogVersion();
			break;
		case R.id.nav_category:
			showFullAds();
			((MainActivity) mContext).addFragment(R.id.myLayout, new CategoryFragment());
			closeNavigationLayout();
			break;
		case R.id.nav_bookmark:
			showFullAds();
			((MainActivity) mContext).addFragment(R.id.myLayout, new BookmarkFragment());
			closeNavigationLayout();
			break;
		case R.id.layout_navigation_drawer:
			break;
		case R.id.nav_more_app:
			MoreAppsDialog.show(mContext.getSupportFragmentManager());
			break;
		case R.id.function_image:
			if (menu_function != null && menu_function.isOpened()) {
				menu_function.close(true);
			}
			((MainActivity) mContext).addFragment(R.id.myLayout, new ImageToPdfFragment());
			// The ad shows only when the current time in milliseconds is even. For example, a tap
			// at ...1234 ms shows it and one at ...1235 ms does not, so about half of these tool
			// taps show an ad, at random.
			if (System.currentTimeMillis() % 2 == 0) {
				showFullAds();
			}
			break;
		case R.id.function_text:
			if (menu_function != null && menu_function.isOpened()) {
				menu_function.close(true);
			}
			((MainActivity) mContext).addFragment(R.id.myLayout, new TextToPdfFragment());
			if (System.currentTimeMillis() % 2 == 0) {
				showFullAds();
			}
			break;
		case R.id.function_document:
			if (menu_function != null && menu_function.isOpened()) {
				menu_function.close(true);
			}
			((MainActivity) mContext).addFragment(R.id.myLayout, new DocumentToPdfFragment());
			if (System.currentTimeMillis() % 2 == 0) {
				showFullAds();
			}
			break;
		case R.id.function_pdf_to_word:
			if (menu_function != null && menu_function.isOpened()) {
				menu_function.close(true);
			}
			((MainActivity) mContext).addFragment(R.id.myLayout, new PdfToWordFragment());
			if (System.currentTimeMillis() % 2 == 0) {
				showFullAds();
			}
			break;
		case R.id.nav_photo:
			showFullAds();
			((MainActivity) mContext).addFragment(R.id.myLayout, new PhotoLibraryFragment());
			closeNavigationLayout();
			break;
		case R.id.nav_tool:
			((MainActivity) mContext).addFragment(R.id.myLayout, ListToolFragment.newInstance(Constant.TOOL_ALL));
			closeNavigationLayout();
			showFullAds();
			break;
		}
	}

	/**
	 * Tries the store app through the market scheme first. If no app handles that intent,
	 * ActivityNotFoundException is caught and the same listing is opened as a web page instead.
	 */
	private void upgradePro() {
		Uri uri = Uri.parse("market://details?id=com.bs.reader.pdfviewer.pro");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// NO_HISTORY keeps the store screen off the back stack once the user leaves it.
		// NEW_DOCUMENT together with MULTIPLE_TASK opens it in a separate task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			mContext.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=com.bs.reader.pdfviewer.pro")));
		}
	}

	/**
	 * Resets the column icon from the stored preference each time the fragment resumes, so it
	 * matches any change made while another screen was on top.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (PrefUtils.getPrefColumnList(mContext) == Constant.COLUMN_LINEAR) {
			action_list_columns_main.setImageResource(R.drawable.ic_column1);
		} else {
			action_list_columns_main.setImageResource(R.drawable.ic_column2);
		}
	}

	/**
	 * Finds the child page by the tag that FragmentPagerAdapter gives its pages. This matches only
	 * if the adapter tags pages that way, and it returns null when the page at that position has
	 * not been created yet.
	 */
	public Fragment getTab(int position) {
		return getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
	}

	@Override
	public void onDestroy() {
		tabLayout.removeAllTabs();
		super.onDestroy();
	}

	/**
	 * Inflates the sort menu and then uses reflection on the popup's private helper field to call
	 * setForceShowIcon(true) so item icons are drawn. If the field or method is missing, the
	 * exception is caught and printed, and the menu still opens without icons.
	 */
	private void showPopupSortBy(View actionBtn) {
		PopupMenu pm = new PopupMenu(mContext, actionBtn);
		pm.getMenuInflater().inflate(R.menu.menu_sort_by, pm.getMenu());
		try {
			Field[] fields = pm.getClass().getDeclaredFields();
			for (Field field : fields) {
				if ("mPopup".equals(field.getName())) {
					field.setAccessible(true);
					Object menuPopupHelper = field.get(pm);
					Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
					Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
					setForceIcons.invoke(menuPopupHelper, true);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		pm.setOnMenuItemClickListener(this);
		pm.show();
	}

	/**
	 * Each item stores a sort key and an order, then reloads the visible page. For example,
	 * sort_time_ZA stores SORT_BY_TIME and SORT_ORDER_ASC_Z_A. Ids that match no case still return
	 * true, so every click is reported as handled.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.sort_title_ZA:
			PrefUtils.putPrefSoftBy(mContext, Constant.SORT_BY_TITLE);
			PrefUtils.putPrefSoftOrder(mContext, Constant.SORT_ORDER_ASC_Z_A);
			updateSortBy();
			return true;
		case R.id.sort_title_AZ:
			PrefUtils.putPrefSoftBy(mContext, Constant.SORT_BY_TITLE);
			PrefUtils.putPrefSoftOrder(mContext, Constant.SORT_ORDER_ASC_A_Z);
			updateSortBy();
			return true;
		case R.id.sort_time_AZ:
			PrefUtils.putPrefSoftBy(mContext, Constant.SORT_BY_TIME);
			PrefUtils.putPrefSoftOrder(mContext, Constant.SORT_ORDER_ASC_A_Z);
			updateSortBy();
			return true;
		case R.id.sort_time_ZA:
			PrefUtils.putPrefSoftBy(mContext, Constant.SORT_BY_TIME);
			PrefUtils.putPrefSoftOrder(mContext, Constant.SORT_ORDER_ASC_Z_A);
			updateSortBy();
			return true;
		}

		return true;
	}

	/**
	 * Only the page currently shown is updated, and only if it is an added AllFileFragment. Other
	 * pages keep their old order until they reload for some other reason.
	 */
	private void updateSortBy() {
		Fragment fragment = getTab(viewPager.getCurrentItem());
		if (fragment != null && fragment.isAdded() && fragment instanceof AllFileFragment) {
			((AllFileFragment) fragment).updateSortBy();
		}
	}

	/**
	 * Flips the stored layout between COLUMN_LINEAR and COLUMN_HORIZOLTAL and swaps the icon to
	 * match. It then posts MSG_UPDATE_COLUMLIST to MainActivity's static handler, and skips that
	 * post if the handler is null.
	 */
	private void toggleColumnList() {
		if (PrefUtils.getPrefColumnList(mContext) == Constant.COLUMN_LINEAR) {
			PrefUtils.putPrefColumnList(mContext, Constant.COLUMN_HORIZOLTAL);
			action_list_columns_main.setImageResource(R.drawable.ic_column2);
		} else {
			PrefUtils.putPrefColumnList(mContext, Constant.COLUMN_LINEAR);
			action_list_columns_main.setImageResource(R.drawable.ic_column1);
		}
		if (MainActivity.handler != null) {
			MainActivity.handler.sendEmptyMessage(MainActivity.MSG_UPDATE_COLUMLIST);
		}
	}

	/**
	 * The dialog cannot be cancelled by back or by an outside tap, so the OK button is the only
	 * way to dismiss it. The local tvVersion here hides the field of the same name.
	 */
	@SuppressLint("SetTextI18n")
	private void showDialogVersion() {
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_version);
		dialog.setCancelable(false);
		TextView tvVersion = dialog.findViewById(R.id.tv_dialog_version);
		tvVersion.setText(mContext.getString(R.string.version) + ": 1.13.2");
		Button btnOK = dialog.findViewById(R.id.btn_ok_dialog_version);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The animation style is set on the window's attributes before show() so that it applies
		// when the dialog appears.
		dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
		dialog.show();
	}

	/**
	 * Null-safe, so it can be called before setUpViews has run. It acts only on the START drawer,
	 * and only when that drawer is open.
	 */
	public void closeNavigationLayout() {
		if (drawerLayout != null) {
			if (drawerLayout.isDrawerOpen(Gravity.START)) {
				drawerLayout.closeDrawer(Gravity.START);
			}
		}
	}

	/**
	 * Returns true only when the drawer view exists and the START drawer is open. In every other
	 * case it returns false.
	 */
	public boolean checkNavigationLayout() {
		if (drawerLayout != null) {
			if (drawerLayout.isDrawerOpen(Gravity.START)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the START drawer only if it is not already open, and does nothing when the drawer view
	 * has not been looked up yet.
	 */
	public void openNavigationBar() {
		if (drawerLayout != null) {
			if (!drawerLayout.isDrawerOpen(Gravity.START)) {
				drawerLayout.openDrawer(Gravity.START);
			}
		}
	}

	/**
	 * Walks all child fragments instead of only the visible page, so every added RecentlyFragment
	 * reloads. Null entries in the manager's list are skipped.
	 */
	public void updateRecent() {
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		for (Fragment fragment : fragments) {
			if (fragment != null && fragment.isAdded() && fragment instanceof RecentlyFragment) {
				((RecentlyFragment) fragment).updateRecent();
			}
		}
	}

	/**
	 * Resets the toolbar icon from the preference, then tells every added RecentlyFragment and
	 * AllFileFragment to redraw with the stored column layout. The two instanceof checks are
	 * independent, so a fragment matching both types would get both calls.
	 */
	public void updateColumsList() {
		if (PrefUtils.getPrefColumnList(mContext) == Constant.COLUMN_LINEAR) {
			action_list_columns_main.setImageResource(R.drawable.ic_column1);
		} else {
			action_list_columns_main.setImageResource(R.drawable.ic_column2);
		}
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		for (Fragment fragment : fragments) {
			if (fragment != null && fragment.isAdded()) {
				if (fragment instanceof RecentlyFragment) {
					((RecentlyFragment) fragment).updateColumsList();
				}
				if (fragment instanceof AllFileFragment) {
					((AllFileFragment) fragment).updateColumsList();
				}
			}
		}
	}

	/**
	 * Reloads every added child page. Recent pages use updateRecent and all-file pages use
	 * refreshList, so both tab types reflect file changes made on other screens.
	 */
	public void refreshList() {
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		for (Fragment fragment : fragments) {
			if (fragment != null && fragment.isAdded()) {
				if (fragment instanceof RecentlyFragment) {
					((RecentlyFragment) fragment).updateRecent();
				}
				if (fragment instanceof AllFileFragment) {
					((AllFileFragment) fragment).refreshList();
				}
			}
		}
	}
}
