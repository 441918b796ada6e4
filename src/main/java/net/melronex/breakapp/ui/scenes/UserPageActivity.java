/*
 * Shows one restaurant's page: header image, address, distance, opening hours, a horizontal strip
 * of top-level menu sections with the open section's items below, an optional credits panel with
 * recharge buttons, and like, share, gallery, map and order actions. onCreate reads the selected
 * restaurant from the ConsumerManager singleton, shows the loading view and starts
 * FetchUserPageTask on a background thread, while bindPlace fills the views from the selected
 * restaurant, starts a new cart for it and opens the first section through selectMenu.
 * menuSections, selectedMenuIndex and menuItems are shared between selectMenu and MenuAdapter, so
 * the adapter is redrawn whenever the selection changes. Child screens use request codes 5431
 * (gallery), 5432 (login) and 5433 (share chooser), and onActivityResult uses them to restore
 * system UI flags, delete the shared image or reload the page.
 */
package net.melronex.breakapp.ui.scenes;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.consumer.ConsumerManager;
import app.consumer.FetchUserPageTask;
import app.consumer.UpdateLikeTask;
import app.delivery.model.ImageItem;
import app.delivery.model.MenuCategory;
import app.delivery.model.MenuItem;
import app.delivery.model.Order;
import app.delivery.model.Restaurant;
import app.delivery.model.UserProfile;
import app.ui.handlers.MenuActivity;
import app.ui.handlers.OrderClickListener;
import app.ui.handlers.ReadyToOrderClickListener;
import app.ui.handlers.RechargeClickListener;
import app.ui.handlers.ResultCallbackListener;
import app.ui.handlers.ScrollToolbarListener;
import app.ui.handlers.SelectionClickListener;
import app.ui.handlers.StoragePermissionClickListener;
import app.ui.handlers.TutorialShowRunnable;
import app.ui.handlers.UserPageBooleanCallback;
import app.ui.handlers.UserPageImageTask;
import app.ui.handlers.UserPageItemClickListener;
import app.ui.handlers.UserPageResultCallback;
import app.ui.handlers.UserPageResultListener;
import app.json.JsonUtils;
import app.web.request.WebsiteConnector;

import hu.lacroix82.stretchtopviewlibrary.StretchTopScrollView;

import java.util.ArrayList;
import java.util.Locale;

import net.melronex.appcore.ui.activity.PictureSliderActivity;
import net.melronex.appcore.ui.view.CustomRecyclerView;
import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.login.LoginActivity;
import net.melronex.breakapp.ui.scenes.order.OrderTypeActivity;
import net.melronex.breakapp.ui.utils.CustomPictureSliderActivity;
import net.melronex.breakapp.ui.utils.CustomToolbar;
import net.melronex.breakapp.ui.utils.LoadingView;

import org.json.JSONObject;

/**
 * Inherits drawerLayout and setupToolbar, which onCreate uses without defining them here.
 */
public class UserPageActivity extends MenuActivity {
    public static final int NO_FLAGS = 0;

    /**
     * Restaurant shown on the page, read from ConsumerManager.selectedRestaurant in onCreate and
     * again in bindPlace.
     */
    public Restaurant place;

    public String loggedUserId;

    /**
     * Top-level menu categories (null menuCategoryId) in the restaurant's order; indexes here
     * match MenuAdapter positions and selectedMenuIndex.
     */
    public ArrayList<MenuCategory> menuSections;
    public MenuCategory selectedSection;

    /**
     * Rows of the open section as built by selectMenu: the section's own MenuItems merged by
     * sortingId with its sub-section MenuCategory objects.
     */
    public ArrayList<Object> menuItems;

    /**
     * Index into menuSections of the open section, or -1 when none is open.
     */
    public int selectedMenuIndex = -1;

    /**
     * MediaStore entry created by the last share; onActivityResult deletes it when the chooser
     * (code 5433) returns.
     */
    public Uri shareImageUri;

    /**
     * Overlay shown while the page is fetched or a like is updated.
     */
    public LoadingView loadingView;

    /**
     * Toggles the section at index: passing the already open index closes it (-1). The strip is
     * redrawn so its highlight follows, then the item list is rebuilt from scratch.
     */
    public void selectMenu(int index) {
        selectedMenuIndex = selectedMenuIndex == index ? -1 : index;

        ((CustomRecyclerView)findViewById(R.id.user_page_menu)).getAdapter().notifyDataSetChanged();

        LayoutInflater inflater = LayoutInflater.from(this);

        LinearLayout listViewGroup = findViewById(R.id.user_page_menu_items);
        // Old rows are dropped first; when no section ends up open the list stays empty, with no
        // placeholder row.
        listViewGroup.removeAllViews();

        // The size check also covers an empty menuSections, e.g. selectMenu(0) for a restaurant
        // with no top-level categories.
        if (selectedMenuIndex != -1 && menuSections.size() > selectedMenuIndex) {

            String sectionUid = menuSections.get(selectedMenuIndex).uid;

            // A new list each call, so inserting sub-sections below leaves the section's own items
            // list unchanged.
            menuItems = new ArrayList<>();
            menuItems.addAll(menuSections.get(selectedMenuIndex).items);

            // Fill in menu items and sub-sections; the insert position carries over between sub-sections
            int j = 0;
            // Sub-sections are the categories whose menuCategoryId equals the open section's uid
            // (compareTo of 0), visited in the restaurant's category order.
            for (MenuCategory subSection : place.menuCategories) {
                if (subSection.menuCategoryId == null || subSection.menuCategoryId.compareTo(sectionUid) != 0) continue;

                boolean inserted = false;
                // Each sub-section goes before the first entry with a larger sortingId; equal ids
                // go after. j is not reset, so the next scan starts at the last insert. Example:
                // items 1, 3, 5 and sub-sections 2 then 4: the first lands at index 1 with j left
                // at 1, the second scan checks 2, 3, then 5 and inserts at 3, giving 1, [2], 3,
                // [4], 5.
                for (; j < menuItems.size(); j++) {
                    // Entries are either MenuItem or MenuCategory; exactly one of these two casts
                    // is non-null for each entry.
                    MenuItem menuItem = (MenuItem)(menuItems.get(j) instanceof MenuItem ? menuItems.get(j) : null);
                    MenuCategory subSubSection = (MenuCategory)(menuItems.get(j) instanceof MenuCategory ? menuItems.get(j) : null);

                    if ((menuItem != null && menuItem.sortingId > subSection.sortingId) || (subSubSection != null && subSubSection.sortingId > subSection.sortingId)) {
                        menuItems.add(j, subSection);
                        inserted = true;
                        break;
                    }
                }
                // Nothing larger from j onward: append; j then equals the appended entry's index,
                // so the next scan starts there.
                if (!inserted) {
                    menuItems.add(subSection);
                }
            }

            // Every entry adds at least one row, so the list can only end up empty when menuItems
            // is empty.
            for (Object entry : menuItems) {
                MenuItem menuItem = (MenuItem)(entry instanceof MenuItem ? entry : null);
                MenuCategory subSection = (MenuCategory)(entry instanceof MenuCategory ? entry : null);

                // Proper menu item
                ViewGroup listViewItem = (ViewGroup)inflater.inflate(R.layout.view_user_page_menu_item, listViewGroup, false);
                listViewItem.setClickable(true);

                // Top-level items use ReadyToOrderClickListener. Prices are in cents: 1250 shows
                // as € 12.50, with the default locale's decimal separator.
                if (menuItem != null) {
                    listViewItem.setOnClickListener(new ReadyToOrderClickListener(this));

                    ((TextView)listViewItem.findViewById(R.id.title)).setText(menuItem.title);

                    ((TextView)listViewItem.findViewById(R.id.price)).setText(String.format(Locale.getDefault(), "€ %.2f", (float)menuItem.price / 100f));

                    // A null or empty subtitle hides its view instead of leaving a blank line.
                    if (menuItem.subtitle != null && !menuItem.subtitle.isEmpty()) {
                        ((TextView) listViewItem.findViewById(R.id.subtitle)).setText(menuItem.subtitle);
                    } else {
                        listViewItem.findViewById(R.id.subtitle).setVisibility(View.GONE);
                    }

                    // Add at end
                    listViewGroup.addView(listViewItem, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    // Sub-section row: an arrow fills the price slot, its listener also gets the
                    // row container, and its tag is the MenuCategory itself while the item rows
                    // below carry its uid string.
                    listViewItem.setOnClickListener(new SelectionClickListener(this, subSection, listViewGroup));

                    ((TextView)listViewItem.findViewById(R.id.title)).setText(subSection.title);

                    ((TextView)listViewItem.findViewById(R.id.price)).setText("⇢");
                    listViewItem.findViewById(R.id.subtitle).setVisibility(View.GONE);

                    // There is a subsection, so add a handler and also setup a tag
                    listViewItem.setTag(subSection);

                    // Add at end
                    listViewGroup.addView(listViewItem, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    // Add all subsection items to the view so we can show and hide them according to section selection
                    for (MenuItem item : subSection.items) {
                        // One hidden row per sub-section item, placed right after the sub-section
                        // row and tagged with the sub-section uid so they can be found by that
                        // tag.
                        ViewGroup listViewItemSub = (ViewGroup)inflater.inflate(R.layout.view_user_page_menu_item_sub, listViewGroup, false);
                        listViewItemSub.setClickable(true);
                        // Items inside sub-sections use OrderClickListener, not the
                        // ReadyToOrderClickListener of top-level items.
                        listViewItemSub.setOnClickListener(new OrderClickListener(this));

                        ((TextView)listViewItemSub.findViewById(R.id.title)).setText(item.title);
                        ((TextView)listViewItemSub.findViewById(R.id.price)).setText(String.format(Locale.getDefault(), "€ %.2f", (float)item.price / 100f));

                        if (item.subtitle != null && !item.subtitle.isEmpty()) {
                            ((TextView) listViewItemSub.findViewById(R.id.subtitle)).setText(item.subtitle);
                        } else {
                            listViewItemSub.findViewById(R.id.subtitle).setVisibility(View.GONE);
                        }

                        // Add a tag to be used on selection and hidden by default
                        listViewItemSub.setTag(subSection.uid);
                        listViewItemSub.setVisibility(View.GONE);

                        // Add at end
                        listViewGroup.addView(listViewItemSub, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    }

                    // An empty sub-section still gets one hidden row, tagged with its uid, showing
                    // the no-items text; this row has no click listener.
                    if (subSection.items.isEmpty()) {
                        ViewGroup listViewItemSub = (ViewGroup)inflater.inflate(R.layout.view_user_page_menu_item_sub, listViewGroup, false);
                        ((TextView)listViewItemSub.findViewById(R.id.title)).setText(getString(R.string.page_noMenuItems));
                        listViewItemSub.findViewById(R.id.price).setVisibility(View.GONE);
                        listViewItemSub.findViewById(R.id.subtitle).setVisibility(View.GONE);

                        // Add a tag to be used on selection and hidden by default
                        listViewItemSub.setTag(subSection.uid);
                        listViewItemSub.setVisibility(View.GONE);

                        // Add at end
                        listViewGroup.addView(listViewItemSub, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                }
            }

            // Reached only when the section has neither items nor sub-sections; unlike the
            // sub-section placeholders this one stays visible.
            if (listViewGroup.getChildCount() == 0) {
                // Add Empty No Items message
                ViewGroup listViewItem = (ViewGroup)inflater.inflate(R.layout.view_user_page_menu_item, listViewGroup, false);

                ((TextView)listViewItem.findViewById(R.id.title)).setText(getString(R.string.page_noMenuItems));

                listViewItem.findViewById(R.id.price).setVisibility(View.GONE);
                listViewItem.findViewById(R.id.subtitle).setVisibility(View.GONE);

                listViewGroup.addView(listViewItem, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * Builds the page shell (header sizing, status bar handling, empty texts, spinner, loading
     * view) and starts the background fetch; the content views stay empty here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and drawerLayout, never assigned in this class,
        // is used right after it.
        setContentView(R.layout.activity_user_page);

        super.onCreate(savedInstanceState);

        // Toolbar setup
        setupToolbar(true);

        drawerLayout.addDrawerListener(new UserPageDrawerListener(this));

        // The fullscreen layout flag lets the header draw behind the status bar;
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, used by the listener below, exists from API 23 on.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerStateChanged(int newState) {
                }

                // Only the light status bar bit is OR-ed in, so the layout flags set above stay.
                @Override
                public void onDrawerOpened(View drawerView) {
                    // Switch status bar icons to dark
                    getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                }

                // Only the light status bar bit is cleared.
                @Override
                public void onDrawerClosed(View drawerView) {
                    // Switch status bar icons back to light
                    getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

                    // Need to also reset favorite state for not logged users
                    if (ConsumerManager.getInstance().consumer == null) {
                        findViewById(R.id.user_page_favorite).setSelected(false);
                    }
                }
            });
        }

        StretchTopScrollView stretchTopLayout = findViewById(R.id.stretchTopView);

        final float density = getResources().getDisplayMetrics().density;

        final ConstraintLayout imageHolder = findViewById(R.id.user_page_image_holder);
        final CustomToolbar toolbar = findViewById(R.id.toolbar);
        final View statusbarBg = findViewById(R.id.statusbar_bg);

        ((Button)toolbar.findViewById(R.id.cancel)).setText(R.string.label_close);

        stretchTopLayout.getViewTreeObserver().addOnScrollChangedListener(new ScrollToolbarListener(this, stretchTopLayout, imageHolder, toolbar, statusbarBg));

        imageHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = imageHolder.getMeasuredWidth();
                // Header height is the smallest of 600dp, half the drawer height plus 100dp, and
                // 5/3 of the width. Example at density 2, width 1080 px, drawer height 1920 px:
                // min(1200, min(960 + 200, 1800)) = 1160 px.
                int height = (int)Math.min(600f * density, Math.min(drawerLayout.getMeasuredHeight() / 2.0 + 100f * density, width / 3.0 * 5.0));
                if (imageHolder.getMeasuredHeight() != height) {
                    imageHolder.getLayoutParams().height = height;
                    imageHolder.requestLayout();
                }

                // The listener removes itself after its first pass, so the height is computed
                // once; the layout triggered by requestLayout above is not seen by it.
                imageHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Keep the close button below the status bar
        ConstraintLayout.LayoutParams closeButtonLayoutParams = (ConstraintLayout.LayoutParams)findViewById(R.id.user_page_close).getLayoutParams();
        // 5dp plus the status bar height, because from API 23 on the content starts under the
        // status bar.
        closeButtonLayoutParams.topMargin = (int)(density * 5f + getStatusBarHeight());
        findViewById(R.id.user_page_close).getParent().requestLayout();

        // Temp entries
        ((TextView)findViewById(R.id.user_page_title)).setText("");
        ((TextView)findViewById(R.id.user_page_address)).setText("");
        ((TextView)findViewById(R.id.user_page_distance)).setText("");

        final ImageView loadingImage = findViewById(R.id.user_page_image_loading);
        final ImageView pageImage = findViewById(R.id.user_page_image);
        // The spinner keeps rotating until the image handling stops it; bindPlace stops it
        // directly when there is no image URL.
        loadingImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_around_center_point));

        // The credits panel is made visible again only by bindPlace, for restaurants accepting
        // credits.
        findViewById(R.id.toolbar).setVisibility(View.GONE);
        findViewById(R.id.user_page_credits).setVisibility(View.GONE);

        // Setup loading view
        loadingView = findViewById(R.id.loading);
        loadingView.show();

        // No null check here, while bindPlace finishes the activity when selectedRestaurant is
        // null.
        place = ConsumerManager.getInstance().selectedRestaurant;

        // Logged here means a consumer with a username; onLikeClick and the drawer listener only
        // test for a non-null consumer.
        boolean isUserLogged = ConsumerManager.getInstance().consumer != null && ConsumerManager.getInstance().consumer.username != null;

        UserPageBooleanCallback callbackListener = new UserPageBooleanCallback(this, isUserLogged);

        // Countries are requested before every page fetch in this class, here and in
        // onActivityResult.
        ConsumerManager.getInstance().loadCountries(this);

        // The fetch runs on its own thread; results come back through callbackListener.
        new Thread(new FetchUserPageTask(ConsumerManager.getInstance(), place, this, callbackListener)).start();
    }

    /**
     * A logged-out user is sent to login with code 5432; a RESULT_OK there makes onActivityResult
     * reload the page with the favorite view's state.
     */
    public void onLikeClick(View v) {
        // A null venue means the page data has not been fetched yet, so the click is ignored.
        if (place.venue == null) return;

        if (ConsumerManager.getInstance().consumer == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("show_cancel_button", true);

            startActivityForResult(intent, 5432);
            return;
        }

        loadingView.show();

        ConsumerManager consumerManager = ConsumerManager.getInstance();
        // The requested state is the inverse of the current one; the update runs on a worker
        // thread and reports to UserPageResultCallback.
        boolean liked = !place.venue.liked;
        UserPageResultCallback resultCallback = new UserPageResultCallback(this);
        consumerManager.loadCountries(this);

        // Liking needs a fully authenticated consumer
        UserProfile consumer = consumerManager.consumer;
        // A consumer without username or password is reported through the callback as a request
        // error, which matches the other failure paths.
        if (consumer != null && consumer.username != null && consumer.password != null) {
            new Thread(new UpdateLikeTask(consumerManager, place, liked, this, resultCallback)).start();
        } else {
            resultCallback.onResult(getString(R.string.connector_requestError), null);
        }
    }

    /**
     * Binds the selected restaurant into the views, or finishes the activity when none is
     * selected.
     */
    public void bindPlace() {
        if ((place = ConsumerManager.getInstance().selectedRestaurant) == null) {
            this.finish();
            return;
        }

        // Create a new order for the new place
        ConsumerManager.getInstance().cart = new Order();
        // Any previous cart is replaced by an empty order tied to this restaurant.
        ConsumerManager.getInstance().cart.user = place;

        final ImageView loadingImage = findViewById(R.id.user_page_image_loading);
        final ImageView pageImage = findViewById(R.id.user_page_image);

        // Page header
        ((TextView)findViewById(R.id.title)).setText(place.name);

        ((TextView)findViewById(R.id.user_page_title)).setText(place.name);
        ((TextView)findViewById(R.id.user_page_address)).setText(getString(R.string.map_addressNoNumber, place.venue.address, place.venue.city, place.venue.zipCode, place.venue.province));
        ((TextView)findViewById(R.id.user_page_distance)).setText(ConsumerManager.getInstance().formatDistance(place.distance));
        // The heart mirrors the venue's liked flag; onLikeClick sends its inverse.
        findViewById(R.id.user_page_favorite).setSelected(place.venue.liked);

        // Place description
        ((TextView)findViewById(R.id.user_page_hours)).setText(place.venue.openingHours);

        // With an image URL the download always runs; a fresh cache only hides the spinner up
        // front. ImageLoader passes the resulting path to UserPageImageTask on the UI thread.
        if (place.imageUrl != null && !place.imageUrl.isEmpty()) {
            // Image already cached: no loading indicator needed
            if (WebsiteConnector.getInstance().isCacheFresh(this, place.imageUrl, place.lastModified)) {
                loadingImage.setVisibility(View.GONE);
            }

            // Download restaurant image
            WebsiteConnector.getInstance().downloadFile(this, place.imageUrl, place.lastModified, new ImageLoader(pageImage, loadingImage));
        } else {
            // No image URL: the image view is shown with whatever it already holds, and the
            // spinner's animation is stopped before it is hidden.
            pageImage.setVisibility(View.VISIBLE);

            loadingImage.clearAnimation();
            loadingImage.setVisibility(View.GONE);
        }

        menuSections = new ArrayList<>();

        // Only categories without a parent id become strip entries; the rest appear as
        // sub-sections through selectMenu.
        for (MenuCategory menuCategory : place.menuCategories) {
            if (menuCategory.menuCategoryId == null) {
                menuSections.add(menuCategory);
            }
        }

        CustomRecyclerView listView = findViewById(R.id.user_page_menu);
        listView.setAdapter(new MenuAdapter());
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayout.HORIZONTAL, false));
        // selectMenu(0) below toggles, so it opens the first section only when selectedMenuIndex
        // is not already 0, as on the first bind where it is -1.
        listView.setOnItemClickListener(new UserPageItemClickListener(this));

        // Order menu
        selectMenu(0);

        // The panel needs a credit-accepting restaurant and a consumer. The current-credits view
        // is tagged with the consumer uid, cleared in the other branch. Credits are in cents: 2550
        // shows as 25.50 €.
        if (place.acceptCredits && ConsumerManager.getInstance().consumer != null) {
            findViewById(R.id.user_page_credits_current).setTag(ConsumerManager.getInstance().consumer.uid);
            ((TextView)findViewById(R.id.user_page_credits_current)).setText(String.format(Locale.getDefault(), "%.02f €", ((float)place.venue.credits / 100f)));

            TextView creditsSubtitle = findViewById(R.id.user_page_credits_subtitle);

            // The subtitle keeps its layout text when rechargeTitle is null or empty.
            if (place.venue.rechargeTitle != null && !place.venue.rechargeTitle.isEmpty()) {
                creditsSubtitle.setText(place.venue.rechargeTitle);
            }

            LinearLayout creditsHolder = findViewById(R.id.user_page_credits_holder);
            // Cleared first so repeated binds do not stack buttons.
            creditsHolder.removeAllViews();

            if (place.venue.userRecharges != null) {
                // 5dp of padding converted to pixels with the display density.
                int paddingPx = (int) (5f * getResources().getDisplayMetrics().density);

                // Each recharge option becomes a flat button styled like the subtitle, followed by
                // a 1px divider in the same color, so the holder gets two children per option.
                for (JSONObject jsonRecharge : place.venue.userRecharges) {
                    Button button = new Button(this);
                    button.setAllCaps(false);
                    button.setBackground(null);
                    button.setMinHeight(0);
                    button.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                    button.setTypeface(creditsSubtitle.getTypeface());

                    button.setText(JsonUtils.getString(jsonRecharge, "title"));
                    button.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    button.setTextColor(creditsSubtitle.getCurrentTextColor());
                    button.setTextSize(TypedValue.COMPLEX_UNIT_PX, creditsSubtitle.getTextSize());

                    // Each button's listener keeps the JSON object of its own option.
                    button.setOnClickListener(new RechargeClickListener(this, jsonRecharge));

                    creditsHolder.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    View bar = new View(this);
                    bar.setBackgroundColor(creditsSubtitle.getCurrentTextColor());

                    creditsHolder.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                }
            }

            findViewById(R.id.user_page_credits).setVisibility(View.VISIBLE);
            findViewById(R.id.user_page_credits_holder).requestLayout();

            // The tutorial is posted 500 ms later, only while tutorial_5_shown is false in the
            // tutorial preferences and at least one recharge button exists.
            if (!this.getSharedPreferences("tutorial", MODE_PRIVATE).getBoolean("tutorial_5_shown", false) && creditsHolder.getChildCount() > 0) {
                // Show tutorial for credits
                new Handler().postDelayed(new TutorialShowRunnable(this), 500l);
            }
        } else {
            findViewById(R.id.user_page_credits).setVisibility(View.GONE);

            findViewById(R.id.user_page_credits_current).setTag(null);
        }
    }

    /**
     * A grant under code 5432 re-runs sharing; onShareClick never reads its view argument, so null
     * is accepted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 5432 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Just redirect the click to share button second time
            onShareClick(null);
        }
    }

    /**
     * Shares the restaurant link and, when a bitmap can be obtained, the header image.
     */
    public void onShareClick(View v) {
        // Writing the shared image into MediaStore needs the storage permission up to API 28, so
        // there the user is asked first.
        if (Build.VERSION.SDK_INT < 29 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Storage permission missing: ask the user
            new AlertDialog.Builder(UserPageActivity.this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.map_share_storagePermission)
                .setNegativeButton(R.string.label_cancel, null)
                .setPositiveButton(R.string.label_ok, new StoragePermissionClickListener(this))
                .show();
        } else {
            // The text is the localized subject plus a link holding the place uid and the device
            // language.
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            String subject = getString(R.string.map_share, place.name);
            String url = "https://www.venues.example/app/qr/?" + place.uid + "&lang=" + Locale.getDefault().getLanguage();

            try {
                // Get the page image as Bitmap
                Drawable drawable = ((ImageView)findViewById(R.id.user_page_image)).getDrawable();
                Bitmap bitmap = null;
                // A BitmapDrawable gives its bitmap directly; any other drawable is drawn into a
                // new ARGB_8888 bitmap of its intrinsic size, or 1x1 when a width or height is not
                // positive.
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    if (bitmapDrawable.getBitmap() != null) {
                        bitmap = bitmapDrawable.getBitmap();
                    }
                } else {
                    // A null drawable fails the instanceof test, lands here and throws on
                    // getIntrinsicWidth; the catch below logs it and sharing goes on with text
                    // only.
                    if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    } else {
                        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    }

                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                }

                // The bitmap is inserted into MediaStore with the subject as title and the link as
                // description; its URI is attached as EXTRA_STREAM and kept in shareImageUri for
                // deletion after the chooser returns.
                if (bitmap != null) {
                    // Saving Bitmap
                    String imagePath = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, subject, url);
                    shareImageUri = Uri.parse(imagePath);

                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareImageUri);
                }
            } catch (NullPointerException e) {
                Log.e(UserPageActivity.class.getName(), "Unable to get bitmap: " + e.toString(), e);
            }

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, subject + "\n" + url);

            // The type stays text/plain even with a stream attached; the read grant lets the
            // chosen app open the image URI.
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.label_share)), 5433);
        }
    }

    /**
     * Opens the picture slider with the header image first, then the venue images; ignored while
     * venue is null.
     */
    public void onGalleryClick(View v) {
        if (place.venue == null) return;

        // Slider with all restaurants images
        String startImageUrl = place.imageUrl != null && !place.imageUrl.isEmpty() ? place.imageUrl : null;

        // Load slider
        String[] sliderUrls = new String[place.venue.images.size() + (startImageUrl == null ? 0 : 1)];

        // sliderUrls has one slot per venue image plus one for a non-empty header URL, and
        // startIndex is the write cursor. Example: a header and 3 venue images give 4 URLs, the
        // header at 0.
        int startIndex = 0;

        // Holds the last-modified value of each URL at the same position as in sliderUrls.
        ArrayList<Object> modificationDateArray = new ArrayList<>();

        if (startImageUrl != null) {
            sliderUrls[startIndex++] = startImageUrl;

            modificationDateArray.add(place.lastModified);
        }

        for (ImageItem imageItem : place.venue.images) {
            sliderUrls[startIndex++] = imageItem.imageUrl;

            modificationDateArray.add(imageItem.lastModified);
        }

        Intent intent = new Intent(this, CustomPictureSliderActivity.class);

        intent.putExtra("index", 0);
        intent.putExtra("last_modified_array", modificationDateArray);
        intent.putExtra("style", PictureSliderActivity.ColorScheme.LIGHT);
        intent.putExtra("urls", sliderUrls);

        // Light status bar icons for the light slider; the code 5431 result sets the flags back
        // without it.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        startActivityForResult(intent, 5431);
    }

    /**
     * Opens the main screen with this place's uid under go_to_user_id and closes this page.
     */
    public void onMarkerClick(View v) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("go_to_user_id", place.uid);
        startActivity(intent);
        finish();
    }

    /**
     * Ordering waits until venue is set.
     */
    public void onOrderClick(View v) {
        if (place.venue == null) return;

        startActivity(new Intent(this, OrderTypeActivity.class));
    }

    /** Download listener of the header image: shows it through UserPageImageTask. */
    public class ImageLoader implements WebsiteConnector.DownloadListener {
        /**
         * The enclosing activity.
         */
        public UserPageActivity activity = UserPageActivity.this;
        public ImageView pageImage;
        public ImageView loadingImage;

        public ImageLoader(ImageView pageImage, ImageView loadingImage) {
            this.pageImage = pageImage;
            this.loadingImage = loadingImage;
        }

        @Override
        public void onStart() {
        }

        /**
         * The path and both image views go to UserPageImageTask, which runOnUiThread runs on the
         * UI thread.
         */
        @Override
        public void onComplete(String errorMessage, String path) {
            runOnUiThread(new UserPageImageTask(this, path, pageImage, loadingImage));
        }
    }

    /**
     * Adapter of the horizontal section strip: position is an index into menuSections, and the
     * selected state follows selectedMenuIndex.
     */
    public class MenuAdapter extends CustomRecyclerView.HeaderFooterAdapter {
        public LayoutInflater inflater = LayoutInflater.from(UserPageActivity.this);

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CustomRecyclerView.SimpleViewHolder(inflater.inflate(R.layout.view_user_page_menu_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MenuCategory menuSection = menuSections.get(position);

            ((TextView)holder.itemView.findViewById(R.id.title)).setText(menuSection.title);

            holder.itemView.setSelected(selectedMenuIndex == position);
        }

        @Override
        public int getItemCount() {
            // Zero until bindPlace creates menuSections.
            return menuSections != null ? menuSections.size() : 0;
        }
    }

    /**
     * Dispatch by request code: 5433 deletes the shared image, 5431 restores the flags changed for
     * the gallery, and 5555 or 5432 with RESULT_OK reload the page. A 5433 result with no stored
     * URI falls through to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5433 && shareImageUri != null) {
            // Cleanup share image uri
            this.getContentResolver().delete(shareImageUri, null, null);
            shareImageUri = null;
        } else if (requestCode == 5431 && Build.VERSION.SDK_INT >= 23) {
            // Restore system UI flags after the picture slider
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else if ((requestCode == 5555 || requestCode == 5432) && resultCode == RESULT_OK) {
            // Reload the page after a successful result
            final boolean liked = findViewById(R.id.user_page_favorite).isSelected();

            // The favorite view's state is read before the reload and passed with the request code
            // to ResultCallbackListener.
            loadingView.show();

            ConsumerManager.getInstance().loadCountries(this);

            new Thread(new FetchUserPageTask(ConsumerManager.getInstance(), place, this, new ResultCallbackListener(this, requestCode, liked))).start();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
