/*
 * Shows the page given in the "url" intent extra inside a WebView with a small browser toolbar.
 * onCreate binds the views, starts loading, then attaches a WebViewClient whose callbacks drive
 * the toolbar. Page start shows the progress bar and the new URL and hides refresh; page finish
 * reverses that. When page content becomes visible, the back and forward icons switch between
 * active and passive images according to the WebView's history. The buttons reload, move through
 * history, share the current URL, open it in an external browser, or close the activity.
 */
package mymap.ge.mymap.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import mymap.ge.mymap.R;

public class WebViewActivity extends AppCompatActivity {

    private Button externalBrowser;
    private Button back;
    private Button forward;
    private Button share;
    private Button refresh;
    private TextView urlTextView;

    private LinearLayout navigationBack;

    private WebView webView;

    private ProgressBar progressBar;

    private String receivedUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // The launching intent must carry extras, since getExtras() is dereferenced directly, and
        // the "url" value is what gets loaded.
        receivedUrl = getIntent().getExtras().getString("url");

        externalBrowser = (Button) findViewById(R.id.content_web_view_external_browser);
        back = (Button) findViewById(R.id.content_web_view_back);
        forward = (Button) findViewById(R.id.content_web_view_forward);
        share = (Button) findViewById(R.id.content_web_view_share);
        urlTextView = (TextView) findViewById(R.id.activity_web_view_url);
        progressBar = (ProgressBar) findViewById(R.id.activity_web_view_progressbar);
        refresh = (Button) findViewById(R.id.activity_web_view_refresh);

        webView = (WebView) findViewById(R.id.content_web_view_webview);

        navigationBack = (LinearLayout) findViewById(R.id.activity_web_view_back_activity);


        webView.loadUrl(receivedUrl);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

               progressBar.setVisibility(View.GONE);
                refresh.setVisibility(View.VISIBLE);
            }

            // Runs for every navigation, including redirects, so the URL text tracks the page
            // being loaded. Refresh is made INVISIBLE rather than GONE, so it keeps its space in
            // the layout.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                refresh.setVisibility(View.INVISIBLE);
                urlTextView.setText(url);
            }

            // The history icons are refreshed only here; onPageCommitVisible exists from API level
            // 23, so on older devices this callback is not invoked and the icons are not updated
            // by it.
            @Override
            public void onPageCommitVisible(WebView view, String url) {

                if(webView.canGoBack()){
                    back.setBackgroundResource(R.drawable.icon_webview_back_active);
                }else {
                    back.setBackgroundResource(R.drawable.icon_webview_back_passive);

                }
                if(webView.canGoForward()){
                    forward.setBackgroundResource(R.drawable.icon_webview_forward_active);
                }else {
                    forward.setBackgroundResource(R.drawable.icon_webview_forward_passive);

                }
            }

        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard makes a tap do nothing when there is no history to go back to; the
                // forward button has the same check.
                if(webView.canGoBack()){
                    webView.goBack();

                }

            }
        });

        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(webView.canGoForward()){
                    webView.goForward();
                }

            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the WebView's current URL, which can differ from receivedUrl after
                // redirects or link clicks. Before the first page has a URL, receivedUrl is shared.
                shareTextUrl(webView.getUrl() != null ? webView.getUrl() : receivedUrl);

            }
        });

        externalBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // before the first page has a URL, the page being loaded is opened
                openExternalBrowser(webView.getUrl() != null ? webView.getUrl() : receivedUrl);
            }
        });

        navigationBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Sends the URL as plain text through ACTION_SEND. createChooser shows the app picker each
     * time instead of using a default app.
     */
    private void shareTextUrl(String url) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");

        // Add data to the intent, the receiving app will decide
        // what to do with it.
        share.putExtra(Intent.EXTRA_TEXT, url);


        startActivity(Intent.createChooser(share, "Share link!"));
    }

    private void openExternalBrowser(String url) {
        if (!(url.startsWith("http://") || url.startsWith("https://"))){
            url = "http://" + url;
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }
}
