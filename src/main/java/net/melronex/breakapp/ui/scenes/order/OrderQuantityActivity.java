/*
 * Edits the quantity and notes of one order line before it is added to the order. onCreate parses
 * the OrderItem from the intent and finishes at once if parsing fails or there is no menu item.
 * Otherwise it wires the scroll-driven toolbar, cart badges, texts and image download. The plus
 * and minus handlers change orderItem.quantity, and updateQuantity redraws the count and price
 * from it. onAddClick writes the trimmed notes into orderItem and returns it as JSON. onCartClick
 * returns with no data. ImageHolder receives the finished download and moves the display work onto
 * the UI thread.
 */
package net.melronex.breakapp.ui.scenes.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import app.delivery.model.OrderItem;
import app.ui.handlers.MenuActivity;
import app.ui.order.listeners.ImageLoadRunnable;
import app.ui.order.listeners.QuantityInsetsListener;
import app.ui.order.listeners.QuantityScrollListener;
import app.util.Logger;
import app.web.request.WebsiteConnector;

import hu.lacroix82.stretchtopviewlibrary.StretchTopScrollView;

import java.util.Locale;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.utils.CustomToolbar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Quantity and notes for one menu item. Gets the line as "order_position" (OrderItem JSON) and the
 * cart count as "cart_badge"; answers RESULT_OK with the edited line under "order_position", or
 * RESULT_OK with no data to open the cart.
 */
public class OrderQuantityActivity extends MenuActivity {

    /** Download listener of the item image: shows the file through ImageLoadRunnable. */
    public class ImageHolder implements WebsiteConnector.DownloadListener {

        /**
         * Holds the outer activity so that ImageLoadRunnable can reach it through this holder.
         */
        public final OrderQuantityActivity activity = OrderQuantityActivity.this;
        public final ImageView image;
        public final ImageView imageLoading;

        public ImageHolder(ImageView image, ImageView imageLoading) {
            this.image = image;
            this.imageLoading = imageLoading;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(String url, String filePath) {
            // The download callback's thread isn't fixed here, so the view updates are posted to
            // the UI thread.
            runOnUiThread(new ImageLoadRunnable(this, filePath, image, imageLoading));
        }
    }

    public OrderItem orderItem;
    public TextView quantityText;
    public TextView priceText;
    public EditText notesText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views already exist when the base
        // class's onCreate runs.
        setContentView(R.layout.activity_order_quantity);
        super.onCreate(savedInstanceState);

        setupToolbar(false);

        Intent intent = getIntent();
        try {
            orderItem = OrderItem.fromJson(new JSONObject(intent.getStringExtra("order_position")));
        } catch (JSONException e) {
            // A parse error is only logged and leaves orderItem null, which the next check
            // handles.
            Logger.logError(e, Logger.newBuilder("Unable to parse position: "), OrderQuantityActivity.class.getName(), e);
        }
        if (orderItem == null || orderItem.menuItem == null) {
            // Returning right after finish keeps the code below from dereferencing a null
            // orderItem or menuItem.
            finish();
            return;
        }

        // draw layout behind the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // toolbar appears with the item title once the image is scrolled away
        final StretchTopScrollView scrollView = findViewById(R.id.stretchTopView);
        final ConstraintLayout imageHolder = findViewById(R.id.order_quantity_image_holder);
        final CustomToolbar toolbar = findViewById(R.id.toolbar);
        final View statusBar = findViewById(R.id.statusbar_bg);
        // The toolbar starts hidden, and the scroll listener decides when it appears.
        toolbar.setVisibility(View.GONE);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new QuantityScrollListener(this, scrollView, imageHolder, toolbar, statusBar));
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.container), QuantityInsetsListener.INSTANCE);

        // close button below the status bar
        float density = getResources().getDisplayMetrics().density;
        ((ConstraintLayout.LayoutParams) findViewById(R.id.order_quantity_close).getLayoutParams()).topMargin = (int) (density * 5.0f + getStatusBarHeight());

        // cart badges
        int cartCount = intent.getIntExtra("cart_badge", 0);
        TextView cartBadge = findViewById(R.id.cart_badge);
        TextView quantityCartBadge = findViewById(R.id.order_quantity_cart_badge);
        cartBadge.setText(String.valueOf(cartCount));
        quantityCartBadge.setText(String.valueOf(cartCount));
        cartBadge.setVisibility(cartCount == 0 ? View.GONE : View.VISIBLE);
        quantityCartBadge.setVisibility(cartCount == 0 ? View.GONE : View.VISIBLE);

        // item content
        ((TextView) findViewById(R.id.order_quantity_title)).setText(orderItem.menuItem.title);
        TextView subtitle = findViewById(R.id.order_quantity_subtitle);
        if (orderItem.menuItem.subtitle != null && !orderItem.menuItem.subtitle.isEmpty())
            subtitle.setText(orderItem.menuItem.subtitle);
        else
            subtitle.setVisibility(View.GONE);
        quantityText = findViewById(R.id.order_quantity_count);
        priceText = findViewById(R.id.order_quantity_price);
        notesText = findViewById(R.id.order_quantity_notes);
        notesText.setText(orderItem.notes);
        // This runs only after quantityText and priceText are assigned, because it writes to both.
        updateQuantity();

        // load image
        final ImageView imageLoading = findViewById(R.id.order_quantity_image_loading);
        final ImageView image = findViewById(R.id.order_quantity_image);
        imageLoading.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_around_center_point));
        String imageUrl = orderItem.menuItem.imageUrl;
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // With a fresh cache the spinner is hidden at once, but downloadFile is still called
            // so that ImageHolder gets the file path and shows the image.
            if (WebsiteConnector.getInstance().isCacheFresh(this, imageUrl, orderItem.menuItem.lastModified))
                imageLoading.setVisibility(View.GONE);
            WebsiteConnector.getInstance().downloadFile(this, imageUrl, orderItem.menuItem.lastModified, new ImageHolder(image, imageLoading));
        } else {
            // Without an image URL the spinner is stopped and hidden, and the image view is shown
            // as it is.
            image.setVisibility(View.VISIBLE);
            imageLoading.clearAnimation();
            imageLoading.setVisibility(View.GONE);
        }
    }

    /** Shows the quantity and the line price. */
    public void updateQuantity() {
        quantityText.setText(String.valueOf(orderItem.quantity));
        // The price is stored in cents. For example, quantity 3 at price 250 gives 750 / 100.0 =
        // 7.50, shown as "€ 7.50". The default locale sets the decimal mark, so some locales show
        // "€ 7,50".
        priceText.setText(String.format(Locale.getDefault(), "\u20ac %.2f", orderItem.quantity * orderItem.menuItem.price / 100.0f));
    }

    public void onPlusClick(View view) {
        // There is no upper limit on the quantity.
        orderItem.quantity++;
        updateQuantity();
    }

    public void onMinusClick(View view) {
        // The quantity never goes below 1; a tap at 1 does nothing.
        if (orderItem.quantity > 1) {
            orderItem.quantity--;
            updateQuantity();
        }
    }

    /** Returns the line with its quantity and notes. */
    public void onAddClick(View view) {
        hideKeyboard();
        String notes = notesText.getText().toString().trim();
        // Notes that are blank after trimming are stored as null rather than as an empty string.
        orderItem.notes = notes.isEmpty() ? null : notes;
        Intent data = new Intent();
        // The result uses the same key and JSON form as the input extra.
        data.putExtra("order_position", orderItem.toJson().toString());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /** Returns without a line: the caller opens the cart. */
    public void onCartClick(View view) {
        // RESULT_OK without data is how the caller tells a cart request apart from an added line,
        // which carries "order_position".
        setResult(Activity.RESULT_OK);
        finish();
    }
}
