/*
 * Controls how a WebView inside an AppCompatActivity handles pages and links. When the parent
 * implements IPreloader, a preloader is shown at each page start and hidden at each page finish.
 * Each link is routed by its text: tel: opens the dialer, mailto: opens a mail app, four social
 * sites open in an external app, and everything else loads in the same WebView. setParent must be
 * called before loading, or the instanceof checks fail and no preloader appears.
 */
package ru.dalnedor.otf.core.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.dalnedor.otf.legacy.listener.IPreloader;

public class WebViewClientOTF<T extends AppCompatActivity> extends WebViewClient{

    private T parent;

    public void setParent(T parent) {
        this.parent = parent;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        if (parent instanceof IPreloader){
            ((IPreloader) parent).setVisiblePreload(true);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (parent instanceof  IPreloader){
            ((IPreloader) parent).setVisiblePreload(false);
        }

    }

    /**
     * Always returns true, so the WebView never loads a URL on its own; the last branch loads it
     * explicitly. The order of checks matters: a URL containing both mailto: and a social domain
     * takes the mail branch.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // Do nothing.
            }
            return true;
        } else if (url.contains("mailto:")){
            // этот код запустит у вас клиента для писем с заполненной почтой отправки.
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // Нет клиента для отправки почты
            }
            return true;
        } else if (url.contains("vk.com") || url.contains("instagram.com") || url.contains("facebook.com") || url.contains("youtube.com")){
            openLinkInExternalBrowser(view.getContext(), url);
            return true;
        }else {
            view.loadUrl(url);
            return true;
        }
    }
    /**
     * Unlike the tel: and mailto: branches, this one catches no ActivityNotFoundException, so a
     * missing handler propagates out of shouldOverrideUrlLoading.
     */
    private void openLinkInExternalBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

}
