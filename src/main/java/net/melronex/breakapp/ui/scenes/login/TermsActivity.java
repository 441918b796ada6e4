/*
 * Displays a document in a WebView through a bundled viewer page whose assets include pdf.js. On
 * first use onCreate copies the four viewer assets from the "pdfviewer/" asset folder into private
 * app files. loadPdfViewer then loads the viewer from the WebsiteConnector base URL, passing the
 * document path (the terms gateway by default, or the "filename" extra with an allergens title)
 * plus a page width and margin derived from the screen size and zoom. Under memory pressure the
 * page is cleared and reloaded with zoom cut by a quarter. An IOException closes the screen with a
 * slide-out transition.
 */
package net.melronex.breakapp.ui.scenes.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import app.ui.handlers.MenuActivity;
import app.ui.handlers.login.TermsCloseClickListener;
import app.web.request.WebsiteConnector;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Locale;

import net.melronex.breakapp.R;

public class TermsActivity extends MenuActivity {
    public String[] assetFiles = {
            "index.html",
            "compatibility.js",
            "pdf.js",
            "pdf.worker.js"
    };
    // Relative to the viewer page at {BaseUrl}/pdfviewer/, so it reaches {BaseUrl}/gateway.php
    public String url = "../gateway.php?cmd=terms&lang=" + Locale.getDefault().getLanguage();
    public WebView webView;
    public float zoom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_terms);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("filename")) {
            // The extra replaces the default path entirely and is passed to the viewer the same
            // way.
            url = intent.getStringExtra("filename");
            setTitle(R.string.order_menu_allergensInfo);
        }

        setupToolbar(true);

        ((Button) findViewById(R.id.cancel)).setText(R.string.label_close);
        findViewById(R.id.cancel).setOnClickListener(new TermsCloseClickListener(this));

        try {
            // Copies the bundled PDF viewer into the app's private files once
            for (String filename : assetFiles) {
                File file = getFileStreamPath(filename);
                // Files already present are not copied again, so a private copy, once written,
                // stays in use.
                if (file.exists())
                    continue;

                InputStream in = getAssets().open("pdfviewer/" + filename);
                OutputStream out = openFileOutput(filename, Context.MODE_PRIVATE);
                final int BUFFER_SIZE = 2048;
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                // Copies in 2048-byte chunks until read reports the end of the stream.
                while ((len = in.read(buffer)) > 0)
                    out.write(buffer, 0, len);

                in.close();
                out.close();
            }

            webView = findViewById(R.id.webview);
            // Starting zoom; onTrimMemory scales it down by 0.75 each time.
            zoom = 2;

            loadPdfViewer();
        } catch (IOException e) {
            finish();
            overridePendingTransition(R.anim.none, R.anim.slide_out);
        }
    }

    public void loadPdfViewer() {
        try {
            getFileStreamPath(assetFiles[0]);

            WebSettings settings;

            settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setAllowUniversalAccessFromFileURLs(true);

            Display disp = getWindowManager().getDefaultDisplay();
            Point ptSize = new Point();
            disp.getSize(ptSize);
            // Example: a 1080x1920 screen with zoom 2 gives min(1000, 2160) = 1000, stdHeight
            // 1111.1, padding (int)55.5 = 55, width 1110, scale 108000/1110 = 97 by integer
            // division.
            final int stdWidth = (int) Math.min(1000, Math.min(ptSize.x, ptSize.y) * zoom);
            final double stdHeight = stdWidth / 9.0 * 10.0;
            final int padding = (int) (0.05 * stdHeight);
            final int width = stdWidth + padding * 2;
            // A percentage chosen so that the padded page width fits the screen width.
            final int scale = ptSize.x * 100 / width;
            settings.setBuiltInZoomControls(true);
            settings.setLoadWithOverviewMode(true);
            settings.setNeedInitialFocus(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            WebsiteConnector connector = WebsiteConnector.getInstance();
            // loadConfig runs before baseUrl is read so that the field holds the loaded value.
            connector.loadConfig(this);
            final String baseUrl = connector.baseUrl;
            webView.setWebChromeClient(new WebChromeClient());
            // Encoding keeps the '&' and '=' of the default path inside the file parameter instead
            // of splitting the outer query.
            webView.loadUrl(baseUrl + "/pdfviewer/index.html?file=" + URLEncoder.encode(url, "UTF-8") + "&size=" + stdWidth + "&margin=" + padding);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setInitialScale(scale);
        } catch (IOException e) {
            finish();
            overridePendingTransition(R.anim.none, R.anim.slide_out);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        Log.w(TermsActivity.class.getName(), "Running low on memory: " + level);

        // Blanking the page and clearing history and cache releases WebView memory before the
        // reload. Example: zoom goes 2, 1.5, 1.125, and stdWidth only drops once the shorter
        // screen side times zoom falls below 1000.
        webView.loadUrl("about:blank");
        webView.clearHistory();
        webView.clearCache(true);
        zoom *= 0.75f;

        loadPdfViewer();
    }
}
