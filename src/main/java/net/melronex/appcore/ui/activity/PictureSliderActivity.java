/*
 * Shows a swipeable series of full-screen pictures from the launching intent, which carries either
 * image URLs (with optional modification dates) or drawable resource IDs, plus an optional start
 * index and color scheme. onCreate builds the pager and its PictureAdapter, which inflates one
 * page per item and fills its LoadingImageView from the URL or the resource. A row of dots mirrors
 * the pages: the dot at the current position is fully opaque and the others are at 0.6, kept in
 * step by onPageSelected. Tapping a page flips the shared fullscreen flag and feeds it through
 * onWindowFocusChanged, which applies or clears the immersive system UI flags.
 */
package net.melronex.appcore.ui.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Date;

import net.melronex.appcore.ui.view.LoadingImageView;
import net.melronex.breakapp.R;

/**
 * This class is an activity designed for displaying pictures or images.
 * It supports swipe navigation between them.
 */
public class PictureSliderActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    // The page control row on the bottom.
    protected LinearLayout pageControl;

    // The view pager.
    protected ViewPager pager;

    // Resource IDs.
    protected ArrayList<Integer> resourceIds;

    // Initially selected page.
    protected int startIndex;

    // Whether the UI is full screen.
    protected boolean fullscreen = false;

    // Image URLs.
    protected String[] urls = null;

    // Date when the image was last modified.
    protected Date lastModified = null;
    protected ArrayList<Date> lastModifiedList = null;

    /**
     * Presentation styles.
     */
    public enum ColorScheme { LIGHT, DARK }

    /**
     * Init.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Content view.
        Intent intent = this.getIntent();

        // Item index.
        this.startIndex = intent.getIntExtra("index", 0);

        // Is it resources or URLs?
        if (intent.hasExtra("urls")) {
            // Dates.
            this.lastModified = intent.hasExtra("last_modified") ? (Date) intent.getSerializableExtra("last_modified") : null;
            // When this per-item list is present, the adapter uses it instead of the single date,
            // so it must have at least as many entries as the URL array.
            this.lastModifiedList = intent.hasExtra("last_modified_array") ? (ArrayList) intent.getSerializableExtra("last_modified_array") : null;

            // URLs.
            this.urls = intent.hasExtra("urls") ? intent.getStringArrayExtra("urls") : null;
        }
        else {
            // Resources.
            this.resourceIds = intent.hasExtra("resources") ? intent.getIntegerArrayListExtra("resources") : null;
        }

        // Set view.
        this.setContentView(R.layout.activity_picture_slider);
        super.onCreate(savedInstanceState);

        // Create image view pager.
        PictureAdapter pictureAdapter = new PictureAdapter(this);
        this.pager = (ViewPager) this.findViewById(R.id.pager);
        this.pager.setAdapter(pictureAdapter);
        // The listener is added only after this call, so the starting selection is styled by the
        // dot loop below rather than by onPageSelected.
        this.pager.setCurrentItem(this.startIndex);
        this.pager.addOnPageChangeListener(this);

        // Page control.
        this.pageControl = (LinearLayout) this.findViewById(R.id.page_control);
        // Converts dp to pixels; with density 2.0 the dots below are 16 px squares with 20 px top
        // and bottom margins and a 14 px left gap.
        float density = this.getResources().getDisplayMetrics().density;
        // Presentation style.
        int pageDot = R.drawable.page_control_item;
        if (intent.hasExtra("style")) {
            // Only the DARK constant changes anything; a missing style or LIGHT keeps the layout's
            // default colors and dot drawable.
            if (intent.getSerializableExtra("style") == ColorScheme.DARK) {
                // Apply style.
                this.pager.setBackgroundColor(Color.BLACK);
                // Near-opaque black (alpha 0xEE) behind the dots.
                this.pageControl.setBackgroundColor(0xEE000000);
                pageDot = R.drawable.page_control_item_dark;

                // Close icon.
                ImageButton closeButton = (ImageButton) this.findViewById(R.id.close_button);
                closeButton.setImageDrawable(this.getDrawable(R.drawable.icon_close_white));
            }
        }
        // Add page dots.
        for (int i = (this.urls != null ? this.urls.length : this.resourceIds.size()) - 1; i >= 0; --i) {
            // Dot itself.
            View dot = new View(this);

            // Item style.
            dot.setBackgroundResource(pageDot);
            // The starting page's dot is fully opaque, the rest are dimmed, matching what
            // onPageSelected applies later.
            float alpha = 0.6f;
            if (i == startIndex) {
                alpha = 1.0f;
            }
            dot.setAlpha(alpha);

            // Layout it.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    (int) (8 * density), (int) (8 * density)
            );
            layoutParams.bottomMargin = (int) (10 * density);
            // The loop runs from the last index down and inserts each dot at position 0, so child
            // order matches page order and only the leftmost dot has no left gap.
            layoutParams.leftMargin = (int) (i == 0 ? 0 : 7 * density);
            layoutParams.topMargin = layoutParams.bottomMargin;
            dot.setLayoutParams(layoutParams);

            // Append.
            this.pageControl.addView(dot, 0);
        }

        // Hide page control if count isn't ok.
        int count = this.urls != null ? this.urls.length : this.resourceIds.size();
        // The dot row is removed entirely for zero or one picture and for more than twelve; for
        // example, 13 URLs leave no dots.
        if (count <= 1 || count > 12) {
            ViewGroup parent = (ViewGroup) this.pageControl.getParent();
            parent.removeView(this.pageControl);
        }
    }

    /**
     * Tap to toggle.
     */
    protected View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The assignment flips the flag first and passes the new value, so true enters
            // fullscreen and false leaves it.
            PictureSliderActivity.this.onWindowFocusChanged(PictureSliderActivity.this.fullscreen = !PictureSliderActivity.this.fullscreen);
        }
    };

    /**
     * View pager callback.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * View pager callback.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Page control addition.
     */
    @Override
    public void onPageSelected(int position) {
        int child;
        // Child index equals page position because the dots were inserted in page order.
        for (child = 0; child < this.pageControl.getChildCount(); ++child) {
            // Item style.
            float alpha = 0.6f;
            if (child == position) {
                alpha = 1.0f;
            }
            this.pageControl.getChildAt(child).setAlpha(alpha);
        }
    }

    /**
     * Finish activity class.
     */
    @Override
    public void onBackPressed() {
        // Close.
        this.finish();
        // Called right after finish so the closing uses no enter animation and slides this screen
        // out.
        this.overridePendingTransition(R.anim.none, R.anim.slide_out);
    }

    /**
     * Close button click method.
     */
    public void onCloseClick(View view) {
        // Close.
        this.finish();
        // Same close path as the back button, so both exits look identical.
        this.overridePendingTransition(R.anim.none, R.anim.slide_out);
    }

    /**
     * Fullscreen mode.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Gaining focus always forces fullscreen back on; losing focus leaves the flag as it was
        // and just reapplies it.
        if (hasFocus) {
            this.fullscreen = true;
        }

        if (this.fullscreen) {
            // Sticky immersive mode hides the status bar while keeping the layout stable, so
            // content does not jump when bars reappear after a swipe.
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            // Hide action bar.
            ActionBar actionBar = this.getActionBar();
            // The framework action bar can be absent for this window, in which case only the
            // system UI flags change.
            if (actionBar != null) {
                actionBar.hide();
            }
        }
        else {
            // Clears all previous flags, bringing the status bar back.
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            // Display action bar.
            ActionBar actionBar = this.getActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    }

    /**
     * Full screen image view.
     */
    public class PictureAdapter extends PagerAdapter {
        /**
         * Constructor.
         */
        public PictureAdapter(Context context) {
            // Kept so every page can be inflated from the same template.
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Instantiate item.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Create page.
            View page = this.inflater.inflate(R.layout.fragment_picture, container, false);
            // A page that failed to inflate is neither attached nor wired up, but is still
            // returned as the page key.
            if (page != null) {
                // Set onclick listener.
                page.setOnClickListener(PictureSliderActivity.this.toggleListener);

                // Set image.
                LoadingImageView imageView = (LoadingImageView) page.findViewById(R.id.picture_slider_picture);
                if (imageView != null) {
                    // Set onclick listener.
                    imageView.setOnClickListener(PictureSliderActivity.this.toggleListener);
                    // Both the wrapper and its inner image get the listener, so a tap anywhere on
                    // the page toggles fullscreen.
                    imageView.getImageView().setOnClickListener(PictureSliderActivity.this.toggleListener);

                    // Set image.
                    if (PictureSliderActivity.this.urls != null) {
                        // The position indexes the URL array directly; with no date list the
                        // single date applies to every picture, and loading uses the locked path
                        // with no listener.
                        imageView.loadImage(
                                PictureSliderActivity.this.urls[position],
                                PictureSliderActivity.this.lastModifiedList != null ? PictureSliderActivity.this.lastModifiedList.get(position) : PictureSliderActivity.this.lastModified,
                                null, false
                        );
                    }
                    else {
                        // Reached only when no URLs were given, so resourceIds must be set here.
                        imageView.setResourceDrawable(PictureSliderActivity.this.resourceIds.get(position));
                    }
                }

                // Attach view to pager.
                container.addView(page);
            }

            // Return page.
            return page;
        }

        /**
         * Destroy item.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only an inflated page group is searched for its image view; the removal below runs
            // in every case.
            if (object instanceof ViewGroup) {
                // Unbind image.
                LoadingImageView imageView = (LoadingImageView) ((ViewGroup) object).findViewById(R.id.picture_slider_picture);
                if (imageView != null) {
                    // Setting a null drawable also resets the stored URL and recycles the held
                    // bitmap, freeing memory for pages that scrolled away.
                    imageView.setImageDrawable(null);
                }
            }

            // Remove view.
            container.removeView((View) object);
        }

        /**
         * Get item count.
         */
        @Override
        public int getCount() {
            // Amount of entries in list if available.
            return PictureSliderActivity.this.urls != null ? PictureSliderActivity.this.urls.length : (PictureSliderActivity.this.resourceIds != null ? PictureSliderActivity.this.resourceIds.size() : 0);
        }

        /**
         * View from object.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity is the match
            // rule.
            return view == object;
        }

        /**
         * Context inflater for using picture template.
         */
        protected LayoutInflater inflater;
    }
}
