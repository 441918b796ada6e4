/*
 * Base activity for screens that share a menu drawer on the end edge. onCreate wires the drawer
 * listeners, status-bar layout flags, top padding and version label. Each lookup is null-checked,
 * so layouts without those views skip those steps. updateMenuState shows or hides the menu rows
 * depending on whether ConsumerManager holds a consumer. It runs as the drawer slides, on resume
 * while the drawer is open, after logout, and after request codes 43 (with RESULT_OK) and 44
 * return. The click handlers open the menu screens or toggle the drawer.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.Locale;

import app.consumer.ConsumerManager;
import app.consumer.LogoutTask;
import app.delivery.model.UserProfile;
import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.MainActivity;
import net.melronex.breakapp.ui.scenes.login.LoginActivity;
import net.melronex.breakapp.ui.scenes.menu.MenuAccountNameActivity;
import net.melronex.breakapp.ui.scenes.menu.MenuAccountNumberActivity;
import net.melronex.breakapp.ui.scenes.menu.MenuAccountPasswordActivity;
import net.melronex.breakapp.ui.scenes.menu.MenuContactActivity;
import net.melronex.breakapp.ui.scenes.menu.MenuDestinationsActivity;
import net.melronex.breakapp.ui.scenes.menu.MenuMyAddressesActivity;
import net.melronex.breakapp.ui.scenes.menu.MenuMyOrdersActivity;
import net.melronex.breakapp.ui.scenes.menu.MenuNotificationsActivity;
import net.melronex.breakapp.ui.scenes.menu.MenuPreferredPlacesActivity;
import net.melronex.breakapp.ui.scenes.menu.MenuRechargesActivity;
import net.melronex.breakapp.ui.scenes.menu.MenuWorkplacesActivity;

public class MenuActivity extends AppCompatActivity
{
	/**
	 * Null when the layout has no drawer_layout. onMenuClick, onMenuTutorialClick and
	 * updateMenuState use it without a check, so they need a layout that has the drawer.
	 */
	public DrawerLayout drawerLayout;


	/**** LIFECYCLE ****/

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		drawerLayout = findViewById(R.id.drawer_layout);

		if (drawerLayout != null)
		{
			ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, R.string.menu_open, R.string.menu_close);

			drawerLayout.addDrawerListener(drawerToggle);
			drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener()
			{
				@Override
				public void onDrawerStateChanged(int newState)
				{
				}

				@Override
				public void onDrawerOpened(View drawerView)
				{
				}

				@Override
				public void onDrawerSlide(View drawerView, float slideOffset)
				{
					// Refreshes the menu on every slide step, so its rows are current while the
					// drawer opens.
					updateMenuState();
				}

				@Override
				public void onDrawerClosed(View drawerView)
				{
					// Resets the menu scroll so the next opening starts at the top.
					findViewById(R.id.menu_scroll).setScrollY(0);
				}
			});

			drawerToggle.syncState();
		}

		// The light status bar flag is added only on API 23 and later. Both branches lay content
		// out under the status bar, which is why the login row's parent is padded below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		else
			getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

		Button loginButton = findViewById(R.id.menu_login);

		if (loginButton != null)
		{
			ViewGroup layout = (ViewGroup)loginButton.getParent();
			// Top padding equals the status bar height, so the first menu row starts below the
			// status bar.
			layout.setPadding(0, getStatusBarHeight(), 0, 0);
		}

		TextView textView = findViewById(R.id.menu_version);

		if (textView != null)
		{
			try
			{
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

				long versionCode;

				// API 28 and later reads the long version code; older versions read the int field.
				// The label reads, for example, "<app name> v2.1 (21)".
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
					versionCode = pInfo.getLongVersionCode();
				else
					versionCode = pInfo.versionCode;

				textView.setText(String.format(Locale.getDefault(), "%s v%s (%d)", getString(R.string.app_name),
						pInfo.versionName, versionCode));
			}
			catch (PackageManager.NameNotFoundException e)
			{
				// The version label keeps its layout text if the package lookup fails.
				e.printStackTrace();
			}
		}
	}

	public void onLogoutClick(View target)
	{
		ConsumerManager consumerManager = ConsumerManager.getInstance();
		consumerManager.loadCountries(this);

		// The logout runs on a plain background thread, not the UI thread.
		final LogoutTask logout = new LogoutTask(consumerManager, this);

		// The menu is refreshed once the logout has cleared the consumer.
		new Thread(() -> {
			logout.run();
			// Posted back because updateMenuState changes views, which must happen on the UI
			// thread.
			runOnUiThread(this::updateMenuState);
		}).start();
	}

	@Override
	public void onBackPressed()
	{
		// The menu drawer sits on the end edge (GravityCompat.END); back closes it first and only
		// otherwise goes to the default back handling.
		if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END))
			drawerLayout.closeDrawer(GravityCompat.END);
		else
			super.onBackPressed();
	}

	/**
	 * Needs a view with id toolbar, plus a view with id cancel when showCancel is true. The
	 * toolbar's own title is hidden, and the title view inside it gets the activity title.
	 */
	public void setupToolbar(boolean showCancel)
	{
		Toolbar toolbar = findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// Screens without a cancel view show the up arrow; the others show the cancel view instead.
		if (!showCancel)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		else
		{
			View cancelView = findViewById(R.id.cancel);
			cancelView.setVisibility(View.VISIBLE);
		}

		TextView title = toolbar.findViewById(R.id.title);

		if (title != null)
			title.setText(getTitle());
	}

	/**
	 * Converts a point from startView coordinates to endView coordinates using their screen
	 * positions. With start (100,200), end (40,50) and point (10,10), the result is (70,160).
	 */
	public Point offsetPoint(Point point, View startView, View endView)
	{
		int[] start = new int[2];
		int[] end = new int[2];

		startView.getLocationOnScreen(start);
		endView.getLocationOnScreen(end);

		int offsetX = start[0] - end[0];
		int offsetY = start[1] - end[1];

		return new Point(point.x + offsetX, point.y + offsetY);
	}

	public void hideKeyboard()
	{
		// Does nothing when no view has focus. Focus is cleared after the keyboard is hidden, so
		// the field does not stay focused.
		View view = getWindow().getCurrentFocus();

		if (view != null)
		{
			InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

			if (manager != null)
				manager.hideSoftInputFromWindow(view.getWindowToken(), 0);

			view.clearFocus();
		}
	}

	public int getStatusBarHeight()
	{
		int result = 0;
		// Looks up the platform dimension by name. An id of 0 means it was not found, and the
		// method then returns 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

		if (resourceId > 0)
			result = getResources().getDimensionPixelSize(resourceId);

		return result;
	}


	/**** ON-CLICK HANDLERS ****/

	public void onMenuTutorialClick(View target)
	{
		// Inside MainActivity, the drawer is closed and the tutorial is shown from step 1 in
		// place. Any other screen starts MainActivity with the "tutorial" extra set to true.
		if (this instanceof MainActivity)
		{
			if (drawerLayout.isDrawerOpen(GravityCompat.END))
				drawerLayout.closeDrawer(GravityCompat.END);

			((MainActivity)this).tutorialStep = 1;
            ((MainActivity)this).showTutorial(1);
		}
		else
		{
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("tutorial", true);
			startActivity(intent);
		}
	}

	public void onMenuDestinationsClick(View target)
	{
		startActivity(new Intent(this, MenuDestinationsActivity.class));
	}

	public void onMenuDeliveryModeClick(View target)
	{
		startActivity(new Intent(this, MenuWorkplacesActivity.class));
	}

	/**
	 * Does nothing on layouts without menu_login.
	 */
	public void updateMenuState()
	{
		Button loginButton = findViewById(R.id.menu_login);

		if (loginButton != null)
		{
			UserProfile profile = ConsumerManager.getInstance().consumer;

			if (profile == null)
			{
				loginButton.setText(R.string.login_login);

				findViewById(R.id.menu_account).setVisibility(View.GONE);
				// Clearing the selection makes the account section start collapsed at the next
				// login.
				findViewById(R.id.menu_account).setSelected(false);
				findViewById(R.id.menu_account_name).setVisibility(View.GONE);
				findViewById(R.id.menu_account_number).setVisibility(View.GONE);
				findViewById(R.id.menu_account_password).setVisibility(View.GONE);
				findViewById(R.id.menu_credits).setVisibility(View.GONE);
				findViewById(R.id.menu_preferredPlaces).setVisibility(View.GONE);
				findViewById(R.id.menu_myOrders).setVisibility(View.GONE);
				findViewById(R.id.menu_myAddresses).setVisibility(View.GONE);
				findViewById(R.id.menu_notifications).setVisibility(View.GONE);
				findViewById(R.id.menu_deliveryMode).setVisibility(View.GONE);
				findViewById(R.id.menu_logout).setVisibility(View.GONE);
			}
			else
			{
				// Whether the account section is expanded is kept in the account row's selected
				// flag, which onAccountClick toggles.
				boolean expanded = findViewById(R.id.menu_account).isSelected();

				((TextView)findViewById(R.id.menu_account_name_value)).setText(profile.name);
				((TextView)findViewById(R.id.menu_account_number_value)).setText(profile.username);

				loginButton.setText(getString(R.string.consumer_welcome, ConsumerManager.getInstance().consumer.name));

				findViewById(R.id.menu_account).setVisibility(View.VISIBLE);
				findViewById(R.id.menu_account_name).setVisibility(expanded ? View.VISIBLE : View.GONE);
				findViewById(R.id.menu_account_number).setVisibility(expanded ? View.VISIBLE : View.GONE);
				findViewById(R.id.menu_account_password).setVisibility(expanded ? View.VISIBLE : View.GONE);
				findViewById(R.id.menu_credits).setVisibility(View.VISIBLE);
				findViewById(R.id.menu_preferredPlaces).setVisibility(View.VISIBLE);
				findViewById(R.id.menu_myOrders).setVisibility(View.VISIBLE);
				findViewById(R.id.menu_myAddresses).setVisibility(View.VISIBLE);
				findViewById(R.id.menu_notifications).setVisibility(View.VISIBLE);
				// The delivery-mode row appears only for couriers.
				findViewById(R.id.menu_deliveryMode).setVisibility(profile.courier ? View.VISIBLE : View.GONE);
				findViewById(R.id.menu_logout).setVisibility(View.VISIBLE);
			}

			// Relayout so the drawer re-measures after the visibility changes.
			drawerLayout.requestLayout();
		}
	}

	public void onMenuClick(View target)
	{
		if (drawerLayout.isDrawerOpen(GravityCompat.END))
			drawerLayout.closeDrawer(GravityCompat.END);
		else
			drawerLayout.openDrawer(GravityCompat.END);
	}

	public void onCancelClick(View target)
	{
		onBackPressed();
	}

	public void onLoginClick(View target)
	{
		// Opens login only while logged out. Code 43 with RESULT_OK refreshes the menu in
		// onActivityResult.
		if (ConsumerManager.getInstance().consumer == null)
			startActivityForResult(new Intent(this, LoginActivity.class), 43);
	}

	public void onAccountClick(View target)
	{
		target.setSelected(!target.isSelected());

		updateMenuState();
	}

	public void onMenuPreferredPlacesClick(View target)
	{
		startActivity(new Intent(this, MenuPreferredPlacesActivity.class));
	}

	public void onMenuMyOrdersClick(View target)
	{
		startActivity(new Intent(this, MenuMyOrdersActivity.class));
	}

	public void onMenuMyAddressesClick(View target)
	{
		startActivity(new Intent(this, MenuMyAddressesActivity.class));
	}

	public void onMenuCreditsClick(View target)
	{
		startActivity(new Intent(this, MenuRechargesActivity.class));
	}

	public void onMenuNotificationsClick(View target)
	{
		startActivity(new Intent(this, MenuNotificationsActivity.class));
	}

	public void onAccoutNameClick(View target)
	{
		// Code 44 refreshes the menu on return whatever the result. Codes 45 and 46 get no
		// handling here.
		startActivityForResult(new Intent(this, MenuAccountNameActivity.class), 44);
	}

	public void onAccoutNumberClick(View target)
	{
		startActivityForResult(new Intent(this, MenuAccountNumberActivity.class), 45);
	}

	public void onAccoutPasswordClick(View target)
	{
		startActivityForResult(new Intent(this, MenuAccountPasswordActivity.class), 46);
	}

	public void onContactClick(View target)
	{
		startActivity(new Intent(this, MenuContactActivity.class));
	}


	/**** HANDLERS ****/

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The toolbar up arrow acts like back. Other items call super but always return false.
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();

			return true;
		}

		super.onOptionsItemSelected(item);

		return false;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// While the drawer is closed, the menu is refreshed when it next slides open instead.
		if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END))
			updateMenuState();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if ((requestCode == 43 && resultCode == RESULT_OK) || requestCode == 44)
			updateMenuState();
	}
}
