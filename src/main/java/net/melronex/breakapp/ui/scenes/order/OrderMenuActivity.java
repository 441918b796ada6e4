/*
 * Shows one restaurant's menu and lets the user add items to the shared cart held by
 * ConsumerManager. onCreate reads the selected restaurant and cart, fills the header, and builds a
 * horizontal list of top-level pages from the categories whose menuCategoryId is null. It then
 * calls selectPage(0), which rebuilds the vertical item list for the chosen page and places that
 * page's subcategories between its items by sortingId. Results under request code 3094 either open
 * the cart or carry a JSON order item, which is merged into cart.items before totals and badges
 * are recomputed and a one-time tutorial overlay is shown. The cart screen is opened with
 * CART_REQUEST, and its result only refreshes the two badges.
 */
package net.melronex.breakapp.ui.scenes.order;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.consumer.ConsumerManager;
import app.delivery.model.MenuCategory;
import app.delivery.model.MenuItem;
import app.delivery.model.Order;
import app.delivery.model.OrderItem;
import app.delivery.model.Restaurant;
import app.ui.handlers.MenuActivity;
import app.ui.order.listeners.CategoryClickListener;
import app.ui.order.listeners.ItemClickListener;
import app.ui.order.listeners.MenuImageLoadTask;
import app.ui.order.listeners.OpenQuantityListener;
import app.ui.order.listeners.QuantityToolbarScrollListener;
import app.web.request.WebsiteConnector;

import app.util.Logger;

import hu.lacroix82.stretchtopviewlibrary.StretchTopScrollView;

import java.util.ArrayList;
import java.util.Locale;

import net.melronex.appcore.ui.view.CustomRecyclerView;
import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.login.TermsActivity;
import net.melronex.breakapp.ui.utils.BlackoutView;
import net.melronex.breakapp.ui.utils.CustomToolbar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are shared between onCreate, selectPage, the adapter and onActivityResult;
 * menuPages and restaurant are only set in onCreate, so selectPage assumes onCreate has reached
 * its end.
 */
public class OrderMenuActivity extends MenuActivity {

    /**
     * Binds menuPages to the horizontal page recycler and marks the row at selectedPageIndex as
     * selected, so selectPage must notify it after changing that index.
     */
    public class MenuPageAdapter extends CustomRecyclerView.HeaderFooterAdapter {

        public LayoutInflater inflater;

        /**********  CONSTRUCTOR  ***********************************************************************************************************************************************************************/
        public MenuPageAdapter() {
            // Inflates with the enclosing activity as context, since the adapter is an inner class
            // without its own context.
            this.inflater = LayoutInflater.from(OrderMenuActivity.this);
        }


        /** Get item count */
        @Override
        public int getItemCount() {
            // Until onCreate has filled menuPages the list reports zero rows instead of failing on
            // null.
            return menuPages != null ? menuPages.size() : 0;
        }


        /** Create a view holder (inflate layout) */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches the row itself; the
            // parent is passed only so layout params are resolved.
            return new CustomRecyclerView.SimpleViewHolder(inflater.inflate(R.layout.view_menu_page_menu_list_item, parent, false));
        }


        /** Bind single item view data */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            // get objects
            final MenuCategory menuPage = menuPages.get(position);

            // populate UI
            final View view = ((CustomRecyclerView.SimpleViewHolder)holder).itemView;
            ((TextView)view.findViewById(R.id.title)).setText(menuPage.title);
            // With selectedPageIndex at -1 no row matches, so every tab shows as unselected.
            view.setSelected(selectedPageIndex == position);
        }

    }   // MenuPageAdapter


    /** Download listener of the header image: shows the file through MenuImageLoadTask. */
    public class MenuItemViewHolder implements WebsiteConnector.DownloadListener {

        /**
         * Exposes the enclosing activity as a field of the holder, which is itself passed to
         * MenuImageLoadTask.
         */
        public final OrderMenuActivity menuActivity = OrderMenuActivity.this;
        public final ImageView image;
        public final ImageView imageLoading;

        public MenuItemViewHolder(ImageView image, ImageView imageLoading) {
            this.image = image;
            this.imageLoading = imageLoading;
        }

        /**
         * Nothing happens at download start; the spinner was already started in onCreate before
         * downloadFile was called.
         */
        @Override
        public void onStart() {

        }

        /**
         * runOnUiThread posts the task to the main thread, or runs it at once if already there,
         * because the image views may only be changed on that thread.
         */
        @Override
        public void onComplete(String url, String filePath) {

            // set background image on main UI thread
            runOnUiThread(new MenuImageLoadTask(this, filePath, image, imageLoading));
        }
    }   // MenuItemViewHolder



    // data
    public TextView cartBadge;
    /**
     * Both badges always show the same count; every update path sets text and visibility on both.
     */
    public TextView orderMenuCartBadge;

    /**
     * Taken from ConsumerManager.selectedRestaurant in onCreate; the activity finishes if it is
     * null.
     */
    public Restaurant restaurant;
    /**
     * Top-level categories only (menuCategoryId null), in the order of restaurant.menuCategories.
     */
    public ArrayList< MenuCategory > menuPages;
    /**
     * Mixed list for the current page holding MenuItem and MenuCategory entries, rebuilt on each
     * page selection.
     */
    public ArrayList< Object > menuItems;
    /**
     * -1 means no page is open; selecting the open page again resets it to -1.
     */
    public int selectedPageIndex = -1;
    /**
     * The same Order object as ConsumerManager's cart, so changes made here are changes to the
     * shared cart.
     */
    public Order cart;

    /**
     * Loaded from the "tutorial" preferences and set true once the cart tip has been shown, so the
     * tip appears at most once per install.
     */
    public boolean tutorialShown = false;
    public FrameLayout tutorialHolder;
    public BlackoutView tutorialBlackout;
    public MenuCategory expandedCategory;



    /**********  select tab page  *******************************************************************************************************************************************************************/
    public void selectPage(int position) {

        // inflate
        final LayoutInflater inflater = LayoutInflater.from(this);

        // get objects
        final LinearLayout items = findViewById(R.id.order_menu_menu_items);
        final CustomRecyclerView recycler = findViewById(R.id.order_menu_menu);

        // check if the same tab was selected - then deselect it
        selectedPageIndex = selectedPageIndex == position ? -1 : position;

        // reflect changes in ui
        recycler.getAdapter().notifyDataSetChanged();
        // Old rows are always removed first, so when the tab is deselected (-1) the list is left
        // empty.
        items.removeAllViews();

        // load new page
        if(selectedPageIndex != -1 && menuPages.size() > selectedPageIndex) {

            // get objects
            final MenuCategory menuPage = menuPages.get(selectedPageIndex);
            // Subcategories of this page are those whose menuCategoryId equals this uid, compared
            // with compareTo, so null ids are skipped before the comparison.
            final String menuPageUid = menuPage.uid;

            // create new menu items list
            menuItems = new ArrayList<>();

            // populate menu items adding categories
            menuItems.addAll(menuPage.items);

            // insertion position, continued from the previous category
            int j = 0;

            // add categories
            for(final MenuCategory menuCategory:restaurant.menuCategories) {

                // find category for selected menupage
                if(menuCategory.menuCategoryId == null || menuCategory.menuCategoryId.compareTo(menuPageUid) != 0)
                    continue;

                // store if menuCategory has been added
                boolean menuCategoryAdded = false;

                // find position to insert menu category with correct sorting
                for(; j < menuItems.size(); j++) {

                    // get menu item
                    final MenuItem menuItem = menuItems.get(j) instanceof MenuItem ? (MenuItem)menuItems.get(j) : null;
                    // The insertion relies on both menuPage.items and restaurant.menuCategories
                    // already being ordered by sortingId; j carries over between categories.
                    // Example: items 1,4,7 and categories 3,5: category 3 goes in at j=1 giving
                    // [1,C3,4,7]; category 5 scans on from j=1 and goes in before 7, giving
                    // [1,C3,4,C5,7].
                    final MenuCategory menuItemCategory = menuItems.get(j) instanceof MenuCategory ? (MenuCategory)menuItems.get(j) : null;

                    // insert menucategory
                    if((menuItem != null && menuItem.sortingId > menuCategory.sortingId) ||
                            (menuItemCategory != null && menuItemCategory.sortingId > menuCategory.sortingId)) {

                        // insert menu category at right position
                        menuItems.add(j, menuCategory);
                        menuCategoryAdded = true;
                        // Leaving the loop here keeps j on the category just inserted, so the next
                        // category's scan starts after everything smaller; because the test is
                        // strict, a category with the same sortingId as an item lands after it.
                        break;
                    }
                }

                // add menu category at the end
                if(!menuCategoryAdded)
                    menuItems.add(menuCategory);
            }

            // add menu items
            for(final Object obj:menuItems) {

                // get objects
                final MenuItem menuItem = obj instanceof MenuItem ? (MenuItem)obj : null;
                // Every entry is either a MenuItem from the page or a MenuCategory inserted
                // above, so exactly one of these is non-null and the else branch below can use
                // menuCategory directly.
                final MenuCategory menuCategory = obj instanceof MenuCategory ? (MenuCategory)obj : null;

                // The parent is passed only to resolve layout params; the row is attached later
                // through addView with full width and wrapped height.
                final ViewGroup item = (ViewGroup)inflater.inflate(R.layout.view_user_page_menu_item, items, false);
                // Makes the row respond to taps, which carry the item or category listeners set
                // below.
                item.setClickable(true);

                // Prices are integer cents shown with two decimals in the default locale. Example:
                // 1250 becomes "€ 12.50", or "€ 12,50" where the decimal separator is a comma.
                if(menuItem != null) {

                    // add menu item click listener
                    item.setOnClickListener(new OpenQuantityListener(this, menuItem));

                    // set menu item
                    ((TextView)item.findViewById(R.id.title)).setText(menuItem.title);
                    ((TextView)item.findViewById(R.id.price)).setText(String.format(Locale.getDefault(), "\u20ac %.2f", menuItem.price / 100.0f));

                    // set menu item subtitle and hide or show
                    if(menuItem.subtitle != null && !menuItem.subtitle.isEmpty())
                        ((TextView)item.findViewById(R.id.subtitle)).setText(menuItem.subtitle);
                    else
                        item.findViewById(R.id.subtitle).setVisibility(View.GONE);

                    // add to menu layout
                    items.addView(item, MATCH_PARENT, WRAP_CONTENT);
                 }
                else {

                    // add menu item click listener
                    item.setOnClickListener(new CategoryClickListener(this, menuCategory, items));

                    // set menu item
                    ((TextView)item.findViewById(R.id.title)).setText(menuCategory.title);
                    ((TextView)item.findViewById(R.id.price)).setText("⇢");

                    // hide subtitle
                    item.findViewById(R.id.subtitle).setVisibility(View.GONE);

                    // store category to hide/show its items when menucategory is collapsed/expanded
                    item.setTag(menuCategory);

                    // add to menu layout
                    items.addView(item, MATCH_PARENT, WRAP_CONTENT);

                    // add menuitems such that they are hidden by default
                    for(final MenuItem categoryItem:menuCategory.items) {
                        // Rows of a category use the sub layout and are tagged with the category
                        // uid string, while the header row is tagged with the MenuCategory object
                        // itself, so the two kinds of row can be told apart by tag type.
                        final ViewGroup subItem = (ViewGroup)inflater.inflate(R.layout.view_user_page_menu_item_sub, items, false);
                        subItem.setClickable(true);

                        // clicking a menuitem opens the item quantity fragment
                        subItem.setOnClickListener(new OpenQuantityListener(this, categoryItem));

                        // set menu item
                        ((TextView)subItem.findViewById(R.id.title)).setText(categoryItem.title);
                        ((TextView)subItem.findViewById(R.id.price)).setText(String.format(Locale.getDefault(), "\u20ac %.2f", categoryItem.price / 100.0f));

                        // set menu item subtitle and hide or show
                        if(categoryItem.subtitle != null && !categoryItem.subtitle.isEmpty())
                            ((TextView)subItem.findViewById(R.id.subtitle)).setText(categoryItem.subtitle);
                        else
                            subItem.findViewById(R.id.subtitle).setVisibility(View.GONE);

                        // store category id to hide/show when menucategory is collapsed/expanded
                        subItem.setTag(menuCategory.uid);
                        // Starts hidden, so every category opens collapsed when a page is built.
                        subItem.setVisibility(View.GONE);

                        // add to menu layout
                        items.addView(subItem, MATCH_PARENT, WRAP_CONTENT);
                    }

                    // add placeholder item if there are no menu items
                    if(menuCategory.items.isEmpty()) {
                        // A category without items still gets one hidden "no items" row, so
                        // expanding it shows something; this row gets no click listener and is not
                        // made clickable.
                        final ViewGroup subItem = (ViewGroup)inflater.inflate(R.layout.view_user_page_menu_item_sub, items, false);
                        ((TextView)subItem.findViewById(R.id.title)).setText(getString(R.string.page_noMenuItems));
                        // Price and subtitle are hidden because the placeholder only has a title.
                        subItem.findViewById(R.id.price).setVisibility(View.GONE);
                        subItem.findViewById(R.id.subtitle).setVisibility(View.GONE);

                        // store category id to hide/show when menucategory is collapsed/expanded
                        subItem.setTag(menuCategory.uid);
                        // Hidden and tagged like real rows, so it appears and disappears together
                        // with them.
                        subItem.setVisibility(View.GONE);

                        // add to menu layout
                        items.addView(subItem, MATCH_PARENT, WRAP_CONTENT);
                    }
                }
            }

            // add placeholder item if there are no menu items
            if(items.getChildCount() == 0) {
                // Only reached when the page has neither items nor subcategories, since any
                // category header adds a child; the row gets no listener.
                final ViewGroup item = (ViewGroup)inflater.inflate(R.layout.view_user_page_menu_item, items, false);
                ((TextView)item.findViewById(R.id.title)).setText(getString(R.string.page_noMenuItems));
                item.findViewById(R.id.price).setVisibility(View.GONE);
                item.findViewById(R.id.subtitle).setVisibility(View.GONE);
                // Added with the same width and height rules as real rows.
                items.addView(item, MATCH_PARENT, WRAP_CONTENT);
            }
        }
    }



    /**********  callback on activity start  ********************************************************************************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // load layout
        setContentView(R.layout.activity_order_menu);
        super.onCreate(savedInstanceState);

        // setup toolbar
        setupToolbar(false);

        // get objects
        cart = ConsumerManager.getInstance().cart;

        // load settings
        SharedPreferences settings = this.getSharedPreferences("tutorial", Context.MODE_PRIVATE);
        // Defaults to false, so the tip shows after the first added item on a fresh install.
        this.tutorialShown = settings.getBoolean("tutorial_4_shown", false);
        this.tutorialBlackout = findViewById(R.id.tutorial_blackout);
        this.tutorialHolder = findViewById(R.id.tutorial_holder);
        // Stays hidden until the badge animation in onActivityResult ends, or is hidden again by
        // showTutorialToggle.
        tutorialHolder.setVisibility(View.GONE);

        // draw layout behind the status bar
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // setup toolbar fade on scroll
        final StretchTopScrollView scrollView = findViewById(R.id.stretchTopView);
        // Converts dp to pixels. Example: at density 3, the 600dp image cap below is 1800px and
        // the 5dp close button margin is 15px.
        final float density = getResources().getDisplayMetrics().density;
        final ConstraintLayout imageHolder = findViewById(R.id.order_menu_image_holder);
        final CustomToolbar toolbar = findViewById(R.id.toolbar);
        final View statusBar = findViewById(R.id.statusbar_bg);
        // Kept as fields because onActivityResult updates them after later results.
        cartBadge = findViewById(R.id.cart_badge);
        orderMenuCartBadge = findViewById(R.id.order_menu_cart_badge);

        // set cart badges number
        int numItems = 0;
        // The badge counts units, not lines. Example: lines with quantities 2 and 3 show 5.
        for(final OrderItem item:cart.items)
            numItems += item.quantity;
        cartBadge.setText(String.valueOf(numItems));
        orderMenuCartBadge.setText(String.valueOf(numItems));
        // An empty cart hides both badges rather than showing 0.
        cartBadge.setVisibility(numItems == 0 ? View.GONE : View.VISIBLE);
        orderMenuCartBadge.setVisibility(numItems == 0 ? View.GONE : View.VISIBLE);

        // change toolbar transparency when scrolling
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new QuantityToolbarScrollListener(this, scrollView, imageHolder, toolbar, statusBar));

        // get restaurant
        restaurant = ConsumerManager.getInstance().selectedRestaurant;
        // Without a selected restaurant the activity closes before building the menu; the badges
        // and scroll listener set above are already in place.
        if(restaurant == null) {
            finish();
            return;
        }

        // hide allergens if there are none
        if(restaurant.venue.fileAllergens == null || restaurant.venue.fileAllergens.isEmpty()) {
            // The allergens row and its divider are hidden when there is no file to open, which
            // keeps onAllergensInfoClick from running with an empty filename.
            findViewById(R.id.order_menu_allergens).setVisibility(View.GONE);
            findViewById(R.id.order_menu_allergensDivider).setVisibility(View.GONE);
        }

        // fix image layout
        imageHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // scale image view
                int _width = imageHolder.getMeasuredWidth();
                // Height is the smallest of 600dp, half the scroll view height and five thirds of
                // the width. Example: width 1080px, scroll view 2000px, density 3: min(1800,
                // min(1000, 1800)) gives 1000px.
                int _height = (int)Math.min(
                            density * 600,
                            Math.min(scrollView.getMeasuredHeight() / 2.0, _width / 3.0 * 5.0)
                );
                // Layout is only requested when the height differs, and the listener then removes
                // itself, so the sizing runs on the first layout pass only.
                if(imageHolder.getMeasuredHeight() != _height) {
                    imageHolder.getLayoutParams().height = _height;
                    imageHolder.requestLayout();
                }

                // remove listener
                imageHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // set close button margintop
        ((ConstraintLayout.LayoutParams)findViewById(R.id.order_menu_close).getLayoutParams()).topMargin = (int)(density * 5.0f + getStatusBarHeight());

        // populate restaurant content
        ((TextView)findViewById(R.id.title)).setText(restaurant.name);
        ((TextView)findViewById(R.id.order_menu_title)).setText(restaurant.name);
        ((TextView)findViewById(R.id.order_menu_address)).setText(String.format(Locale.getDefault(), getString(R.string.map_addressNoNumber), restaurant.venue.address, restaurant.venue.city, restaurant.venue.zipCode, restaurant.venue.province));
        ((TextView)findViewById(R.id.order_menu_distance)).setText(ConsumerManager.getInstance().formatDistance(restaurant.distance));

        // load image
        final ImageView imageLoading = findViewById(R.id.order_menu_image_loading);
        // The spinner starts before any download so it spins while the image loads; both later
        // branches hide it.
        final ImageView image = findViewById(R.id.order_menu_image);
        imageLoading.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_around_center_point));

        // populate ui
        findViewById(R.id.toolbar).setVisibility(View.GONE);  // hide toolbar to show image

        // download image
        if(restaurant.imageUrl != null && !restaurant.imageUrl.isEmpty()) {

            // download activity background
            if(WebsiteConnector.getInstance().isCacheFresh(this, restaurant.imageUrl, restaurant.lastModified))
                imageLoading.setVisibility(View.GONE);
            // When the cache is fresh the spinner is hidden at once, but downloadFile is still
            // called, and its listener puts the file into the image through MenuImageLoadTask.
            WebsiteConnector.getInstance().downloadFile(this, restaurant.imageUrl, restaurant.lastModified, new MenuItemViewHolder(image, imageLoading));
        }
        else {

            // display image
            image.setVisibility(View.VISIBLE);
            // clearAnimation stops the rotation started above; hiding the view alone would leave
            // the animation attached.
            imageLoading.clearAnimation();
            imageLoading.setVisibility(View.GONE);
        }

        // populate recycler list with pages
        menuPages = new ArrayList<>();
        // Only categories with a null menuCategoryId become tabs; the rest are subcategories that
        // selectPage places under the page whose uid they carry.
        for(final MenuCategory menuCategory:restaurant.menuCategories) {

            // add menupages to list
            if(menuCategory.menuCategoryId == null)
                menuPages.add(menuCategory);
        }

        // setup recycler view for pages list
        final CustomRecyclerView recycler = findViewById(R.id.order_menu_menu);
        // menuPages is filled before the adapter is set, so its first count is already correct.
        recycler.setAdapter(new MenuPageAdapter());
        recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Horizontal tabs; taps go to ItemClickListener with this activity.
        recycler.setOnItemClickListener(new ItemClickListener(this));

        // select first page
        selectPage(0);
    }



    /** Listen for cart and item selection results */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // update cart
        if(requestCode == CART_REQUEST) {

            // find number of items in cart
            int numberItems = 0;
            // The cart screen may have changed cart.items, so the badges are recounted from the
            // quantities; totals are not recomputed here.
            for(OrderItem orderItem:cart.items)
                numberItems += orderItem.quantity;
            cartBadge.setText(String.valueOf(numberItems));
            orderMenuCartBadge.setText(String.valueOf(numberItems));
            cartBadge.setVisibility(numberItems == 0 ? View.GONE : View.VISIBLE);
            orderMenuCartBadge.setVisibility(numberItems == 0 ? View.GONE : View.VISIBLE);
        }

        // result without data - open the cart
        else if(requestCode == 3094 && resultCode == Activity.RESULT_OK && data == null)
            startActivityForResult(new Intent(this, OrderCartActivity.class), CART_REQUEST);

        // an item was selected - add it to the cart and animate the badge
        else if(requestCode == 3094 && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("order_position")) {
            // Results under 3094 that reach this branch carry the chosen item as JSON in the
            // "order_position" extra.
            try {

                // get order item
                OrderItem orderItem = OrderItem.fromJson(new JSONObject(data.getStringExtra("order_position")));
                // A null parse result leaves the cart and badges unchanged.
                if(orderItem == null)
                    return;

                // check if order item already exists, then increase quantity
                for(final OrderItem storedItem:cart.items) {

                    // check if menu item matches
                    if(storedItem.menuItem.uid.compareTo(orderItem.menuItem.uid) != 0)
                        continue;

                    // check if order notes are empty or matches and store
                    if((storedItem.notes == null || storedItem.notes.isEmpty()) && (orderItem.notes == null || orderItem.notes.isEmpty()) ||
                            (storedItem.notes != null && orderItem.notes != null && storedItem.notes.compareTo(orderItem.notes) == 0)) {
                        // A line is merged only when menu item uid and notes match, with null and
                        // empty notes counted as equal. Example: stored "no onions" ×1 plus new
                        // "no onions" ×2 gives one line ×3; different notes add a second line.
                        storedItem.quantity += orderItem.quantity;
                        // Cleared so the check below knows the quantity was merged and does not
                        // add a duplicate line.
                        orderItem = null;
                        break;
                    }
                }
                if(orderItem != null)
                    cart.items.add(orderItem);

                // find total
                long totals = 0;
                // Count and total are rebuilt from every line rather than adjusted. Example: 2 ×
                // 450 plus 1 × 1250 gives 3 items and totals 2150 cents.
                int numberItems = 0;
                for(final OrderItem item:cart.items) {
                    numberItems += item.quantity;
                    totals += item.quantity * item.menuItem.price;
                }
                // Stored in cents on the shared cart, matching the price/100 display above.
                cart.totals = totals;

                // set cart texts and visibility
                cartBadge.setText(String.valueOf(numberItems));
                orderMenuCartBadge.setText(String.valueOf(numberItems));
                cartBadge.setVisibility(numberItems == 0 ? View.GONE : View.VISIBLE);
                orderMenuCartBadge.setVisibility(numberItems == 0 ? View.GONE : View.VISIBLE);

                // scroll to top
                findViewById(R.id.stretchTopView).scrollTo(0, 0);

                // start animation
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale);
                // The tip is shown only after the badge's scale animation has ended.
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // check if tutorial is already shown
                        if(!tutorialShown) {

                            // convert dp to px
                            final float density = getResources().getDisplayMetrics().density;

                            // show blackout hole around cart button
                            View cartButton = findViewById(R.id.order_menu_cart);
                            // getLeft, getRight, getTop and getBottom are relative to the button's
                            // parent, so this is the button centre in parent coordinates; the
                            // arrow margins below use these raw values, while the blackout hole
                            // uses the point returned by offsetPoint.
                            int arrowLeft = (cartButton.getLeft() + cartButton.getRight()) / 2;
                            int arrowTop = (cartButton.getTop() + cartButton.getBottom()) / 2;
                            Point arrowPoint = offsetPoint(new Point(arrowLeft, arrowTop), (View)cartButton.getParent(), tutorialHolder);
                            // A 70dp square centred on that point. Example: at density 2 the hole
                            // is 140px wide.
                            Rect innerRect = new Rect(
                                    (int)(arrowPoint.x - 35 * density),
                                    (int)(arrowPoint.y - 35 * density),
                                    (int)(arrowPoint.x + 35 * density),
                                    (int)(arrowPoint.y + 35 * density)
                            );
                            // Cleared first so the blackout has only this one hole.
                            tutorialBlackout.holes.clear();
                            tutorialBlackout.holes.add(innerRect);
                            tutorialBlackout.invalidate();

                            // mark tip as shown
                            tutorialShown = true;

                            // set arrow position
                            FrameLayout.LayoutParams arrowLP = (FrameLayout.LayoutParams) findViewById(R.id.tutorial_4_arrow).getLayoutParams();
                            arrowLP.leftMargin = arrowLeft;
                            arrowLP.topMargin  = arrowTop;
                            findViewById(R.id.tutorial_4_arrow).requestLayout();

                            // save tutorial state
                            SharedPreferences.Editor editor = getSharedPreferences("tutorial", MODE_PRIVATE).edit();
                            // apply writes the flag asynchronously; tutorialShown, already set
                            // above, stops a repeat in this session.
                            editor.putBoolean("tutorial_4_shown", true);
                            editor.apply();

                            // start presentation
                            findViewById(R.id.tutorial_4).setVisibility(View.VISIBLE);
                            // The arrow group and its holder become visible together;
                            // showTutorialToggle later hides only the holder.
                            tutorialHolder.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // Only the order menu badge plays the animation; the cart badge is updated without
                // it.
                orderMenuCartBadge.startAnimation(animation);
            } catch(JSONException e) {
                // Parsing happens before the cart is touched, so a JSON error leaves the cart and
                // badges as they were.
                Logger.logError(e, Logger.newBuilder("Unable to parse position: "), OrderMenuActivity.class.getName(), e);
            }
        }

        // forward other results
        else
            super.onActivityResult(requestCode, resultCode, data);
    }



    /**********  on click cart  *********************************************************************************************************************************************************************/
    public void onCartClick(View view) {
        // Uses CART_REQUEST, so on return onActivityResult recounts both badges.
        startActivityForResult(new Intent(this, OrderCartActivity.class), CART_REQUEST);
    }



    /**********  show tutorial toggle  **************************************************************************************************************************************************************/
    public void showTutorialToggle(View view) {
        // Despite its name this only hides the overlay; nothing here shows it again.
        tutorialHolder.setVisibility(View.GONE);
    }



    /**********  on click allergens info  ***********************************************************************************************************************************************************/
    public void onAllergensInfoClick(View view) {
        final Intent intent = new Intent(this, TermsActivity.class);
        // Passes the venue's allergens file name to TermsActivity under "filename"; the row is
        // hidden in onCreate when that name is null or empty.
        intent.putExtra("filename", restaurant.venue.fileAllergens);
        startActivity(intent);
        // Replaces the default transition with a slide in, while the current screen plays the none
        // animation.
        overridePendingTransition(R.anim.slide_in, R.anim.none);
    }



    // request codes
    public final static int CART_REQUEST = 3093;
}
