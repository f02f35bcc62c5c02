package hr.lanlelin.n149898590.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixlazo.UrlHandler;

/**
 * Hands device:// urls to the UrlHandler; every other url loads in the web view.
 */
public class HtmlWebViewClient extends WebViewClient {

    private final UrlHandler urlHandler = new UrlHandler();

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return url.startsWith("device://") && urlHandler.handleUrl(url);
    }
}
