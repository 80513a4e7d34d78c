/*
 * Help screen that shows a web page in a WebView, picking a Chinese or English URL from Build.lan.
 * Page load progress and start and finish events go through a Handler as message codes 512, 513
 * and 514, which update the progress bar. Links open inside the same WebView. The back header
 * walks back through web history before popping the fragment, while the close label appears only
 * once history exists and always leaves the screen.
 */
package com.evrino.robot.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrino.robot.Build;
import com.evrino.robot.R;
import com.evrino.robot.util.Constent;

public class HelpFragment extends Fragment implements
        android.view.View.OnClickListener {

    private LinearLayout layout_left;
    private WebView wv_help;
    private ProgressBar pb_webview;
    private TextView tv_close;
    private View view;
    private WebSettings webSettings;
    private Context mContext;
    /**
     * Set in initWebView just before loading; it stays empty until then.
     */
    private String help_web_url = "";

    /**
     * Message codes shared with the WebView callbacks below: 512 carries the progress value as an
     * Integer in obj, 513 shows the bar and 514 hides it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // progress update
                case 512:
                    int progress = (Integer) msg.obj;
                    pb_webview.setProgress(progress);
                    break;
                // show progress bar
                case 513:
                    pb_webview.setVisibility(View.VISIBLE);
                    break;
                // hide progress bar
                case 514:
                    pb_webview.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.setting_help_fragment, container,
                false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getContext();
        // initView must run before initWebView, whose callbacks use pb_webview and tv_close, and
        // before initEvents attaches listeners.
        initView();
        initWebView();
        initEvents();

    }

    private void initEvents() {
        tv_close.setOnClickListener(this);
        layout_left.setOnClickListener(this);

    }

    private void initView() {

        layout_left = (LinearLayout) view.findViewById(R.id.layout_left);
        tv_close = (TextView) view.findViewById(R.id.tv_close);
        pb_webview = (ProgressBar) view.findViewById(R.id.pb_webview);
    }

    private void initWebView() {
        // Any language value ending in "ZH" gets the Chinese URL; every other value falls back to
        // English.
        if (Build.lan.endsWith("ZH")) {
            help_web_url = Constent.HELP_WEB_URL_ZH;
        } else {
            help_web_url = Constent.HELP_WEB_URL_EN;
        }
        wv_help = (WebView) view.findViewById(R.id.wv_help);
        webSettings = wv_help.getSettings();
        // JavaScript and DOM storage are enabled for the help page, and wide viewport with
        // overview mode fits the page to the screen width.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        wv_help.setWebChromeClient(new WebChromeClient() {
            // 处理javascript中的alert
            public boolean onJsAlert(WebView view, String url, String message,
                    JsResult result) {
                // Delegates to the default handling, so alerts behave as they would with no
                // override.
                return super.onJsAlert(view, url, message, result);
            }

            public void onProgressChanged(WebView view, int newProgress) {
                // Progress goes through the handler rather than setting the bar directly, e.g. 40
                // becomes msg.what 512 with obj 40.
                Message msg = new Message();
                msg.what = 512;
                msg.obj = newProgress;
                handler.sendMessage(msg);
            }
        });
        wv_help.setWebViewClient(new WebViewClient() {
            // Loading the URL here and returning true keeps every link inside this WebView.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 重写此方法表明点击网页里面的链接还是在当前的webView里跳转，不跳到浏览器那边
                view.loadUrl(url);
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                handler.sendEmptyMessage(513);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The close label is shown only when there is page history, that is, after
                // following at least one link.
                if (wv_help.canGoBack()) {
                    tv_close.setVisibility(View.VISIBLE);
                } else {
                    tv_close.setVisibility(View.GONE);
                }
                // The bar is hidden directly here and again when message 514 is handled.
                pb_webview.setVisibility(View.INVISIBLE);

                handler.sendEmptyMessage(514);

            }
        });

        wv_help.loadUrl(help_web_url);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left:

                // The back header steps back one page when possible and only leaves the screen
                // from the first page; the return skips the break.
                if (wv_help.canGoBack()) {
                    wv_help.goBack();
                    return;
                } else {
                    getFragmentManager().popBackStack();
                }

                break;
            case R.id.tv_close:

                // The close label leaves the screen regardless of web history.
                getFragmentManager().popBackStack();
                break;

            default:
                break;
        }

    }

}
