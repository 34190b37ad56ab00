/*
 * Starts TestActivity, takes the JsBridge object registered on its WebView under the name
 * nativeJS, and posts JSON messages to it as a page would. Each message names a type and a detail
 * object. Answers go back to the page by loading a javascript: URL that calls the callback named
 * in the detail, and the tests read that URL as the last one loaded. post advances the clock after
 * each message, so work posted to the main looper has run before the assertions.
 */
package cn.garromex.www0315cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.garromex.www0315cn.ui.activity.TestActivity;
import cn.garromex.www0315cn.util.HashUtil;
import cn.garromex.www0315cn.widget.JSWebView.JsBridge;

/** What a page posts to nativeJS.postMessage, answered by the app. */
public class JsBridgeTest extends AppTest {
    Activity page;
    WebView webView;
    JsBridge bridge;

    void openPage() {
        // setup runs create, start and resume, so the WebView and its bridge exist before post is
        // called.
        page = Robolectric.buildActivity(TestActivity.class).setup().get();
        webView = (WebView) page.findViewById(R.id.webview);
        // The interface must be registered under exactly this name, since pages call it as
        // nativeJS.
        bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("nativeJS");
    }

    void post(String json) {
        // Fixtures use single quotes, which are swapped for double quotes to make valid JSON.
        bridge.postMessage(json.replace('\'', '"'));
        advance(10);
    }

    @Test
    public void alertSmsAndTel() {
        openPage();
        post("{'type':'alert','detail':{'title':'提示','message':'确定吗','positive':'好','callback':'onAlert'}}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定吗", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(10);
        // The clicked button's text is passed back as the callback's one argument: positive 好
        // gives onAlert('好').
        assertEquals("javascript:onAlert('好')", shadowOf(webView).getLastLoadedUrl());

        // sms starts an ACTION_SENDTO intent whose data is smsto: plus the number, and tel gives
        // tel: plus the number.
        post("{'type':'sms','detail':{'smsto':'10086','sms_body':'hi'}}");
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
        post("{'type':'tel','detail':{'tel':'10086'}}");
        assertEquals("tel:10086", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void locationAnswersTheFixAndARepeatedStartKeepsOneClient() throws Exception {
        // Coarse location is granted and a GPS fix is in place before the start message, so the
        // first answer can carry that known fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);
        openPage();
        post("{'type':'startLnglat','detail':{'interval':2000,'justDoOnce':false,'callback':'onFix'}}");
        // The answer is one string of key=value fields separated by #, starting with latitude.
        // Only that first field is pinned down here.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:onFix('latitude=39.9#"));
        post("{'type':'startLnglat','detail':{'interval':2000,'justDoOnce':false,'callback':'onFix'}}");
        // A second start with the same detail must reuse the one location listener instead of
        // adding another, and the stop message removes it.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        post("{'type':'stopLnglat'}");
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
    }

    @Test
    public void onlyThePagesOwnSiteOpensInTheBridgedView() {
        openPage();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A URL on the page's own host loads in place. Any other host leaves the view's URL
        // unchanged and opens in an outside ACTION_VIEW activity.
        client.shouldOverrideUrlLoading(webView, "http://app.example/shop.html");
        assertEquals("http://app.example/shop.html", shadowOf(webView).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(webView, "http://elsewhere.example/");
        assertEquals("http://app.example/shop.html", shadowOf(webView).getLastLoadedUrl());
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://elsewhere.example/", browser.getDataString());
    }

    @Test
    public void paymentsAnswerUnpaidAndTheCodeCheckScans() throws Exception {
        openPage();
        post("{'type':'pay','detail':{'payType':'AliPay','attachInfo':'order','callback':'onPay'}}");
        // The payment is not completed, so the callback receives '1'. The answer is not immediate,
        // so the test waits for it.
        waitUntil(() -> "javascript:onPay('1')".equals(shadowOf(webView).getLastLoadedUrl()));
        post("{'type':'pay','detail':{'payType':'WechatPay','attachInfo':{'appid':'a','partnerid':'p','noncestr':'n',"
                + "'prepayid':'x','sign':'s','timestamp':'1'},'callback':'onWxPay'}}");
        // No activity is started for the second payment type.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // An empty code makes checkCode start a scanning activity for a result, which the test
        // then opens itself.
        post("{'type':'checkCode','detail':{'code':'','shopid':'s1','callback':'onCode'}}");
        Intent scan = shadowOf(page).getNextStartedActivityForResult().intent;
        Activity scanner = open(scan);
        ((EditText) ((ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0)).setText("c42");
        ((ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // The scanner's result, the code c42 typed into its first field and sent with its second
        // view, is delivered back to the page as an activity result.
        shadowOf(page).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        advance(10);
        // The signed query lists the code before the shop id.
        String query = "code=c42&shopid=s1";
        // The sign is the hash of the query's hash concatenated with the salt's hash. It is
        // appended as a sign parameter, and the callback receives the whole query in double
        // quotes, unlike the single-quoted answers above.
        String sign = HashUtil.hash(HashUtil.hash(query)
                + HashUtil.hash("SIGN_SALT_PLACEHOLDER"));
        assertEquals("javascript:onCode(\"" + query + "&sign=" + sign + "\")", shadowOf(webView).getLastLoadedUrl());
    }
}
