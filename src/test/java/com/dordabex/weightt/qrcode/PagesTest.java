/*
 * Checks the static pages. Each privacy page type loads its bundled HTML asset and, once the page
 * finishes, calls functions in it that fill in company, app name and contact details. The about
 * and feedback screens must show their text and react to submit. The Js shadow stops WebView
 * scripts from running and records each one in a shared static list, which the privacy test clears
 * before each page. The last test drives a chain of continuations built from lambdas. It checks
 * that results and failures reach the top completion and that a suspended step stops the chain.
 */
package com.dordabex.weightt.qrcode;

import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dordabex.weightt.qrcode.activity.*;
import com.dordabex.weightt.qrcode.config.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import coroutines.internal.BaseContinuation;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import static com.dordabex.weightt.qrcode.StartMainTest.open;
import static com.dordabex.weightt.qrcode.StartMainTest.title;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering Js for this class makes every WebView built in these tests record scripts instead of
 * evaluating them.
 */
@Config(shadows = PagesTest.Js.class)
public class PagesTest extends AppTestBase {
    /** Keeps every script the page is given (Robolectric's WebView keeps only the last). */
    @Implements(WebView.class)
    public static class Js extends ShadowWebView {
        /**
         * Static and shared by every WebView, so it must be cleared before the calls for a page
         * are counted.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The script is not run and the callback is never called; the tests only inspect the
            // script text.
            calls.add(script);
        }
    }

    @Test
    public void privacyPagesLoadAndFillThemselves() throws Exception {
        String[][] pages = {{"隐私政策", "privacy_policy"}, {"用户协议", "user_agreement"}, {"购买须知", "vip"}};
        // type runs from -1 to 2. At -1 no extra is put at all, and that must show the same page
        // as type 0, since Math.max(-1, 0) picks pages[0].
        for (int type = -1; type < 3; type++) {
            Intent in = new Intent(RuntimeEnvironment.getApplication(), PrivacyActivity.class);
            PrivacyActivity a = Robolectric.buildActivity(PrivacyActivity.class,
                    type < 0 ? in : in.putExtra("type", type)).setup().get();
            String[] page = pages[Math.max(type, 0)];
            WebView web = a.findViewById(R.id.webView);
            assertEquals(page[0], title(a.findViewById(R.id.topBar)));
            String url = shadowOf(web).getLastLoadedUrl();
            assertEquals("file:///android_asset/" + page[1] + ".html", url);
            Js.calls.clear();
            // onPageFinished is called by hand; that is what sends the fill-in scripts recorded in
            // Js.calls.
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
            String html = new String(a.getAssets().open(page[1] + ".html").readAllBytes(), "UTF-8");
            for (String call : Js.calls) {
                // Each call must name a function the asset defines: for "setCompany('x')" the text
                // "function setCompany(" must appear in the HTML. No call may pass an empty
                // string.
                assertTrue(call, html.contains("function " + call.substring(0, call.indexOf('(') + 1)));
                assertFalse(call, call.endsWith("('')"));
            }
            String all = String.join("|", Js.calls);
            assertTrue(all, all.startsWith("setCompany('" + a.getString(R.string.companyname)
                    + "')|textModify('" + a.getString(R.string.app_name) + "')|setQQ('"));
            // Types -1, 0 and 1 make three calls. Type 2 makes five, the last being setqq with the
            // customer QQ, which is distinct from the third call, setQQ.
            assertEquals(type == 2 ? 5 : 3, Js.calls.size());
            assertEquals(type == 2, all.endsWith("|setqq('" + AppConfig.INSTANCE.getCustomerQq() + "')"));
        }
        // A null context must be ignored, so nothing is started.
        PrivacyActivity.start(null, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aboutUsAndFeedback() throws Exception {
        AboutUsActivity about = open(AboutUsActivity.class);
        assertEquals("关于我们", title(about.findViewById(R.id.topbar)));
        assertTrue(texts(about.getWindow().getDecorView()).contains("V1.2|客服QQ: "
                + AppConfig.INSTANCE.getCustomerQq() + "|客服工作时间：工作日9:00-12:00,14:00-18:00。"));
        // The logo is waited for instead of asserted at once, because its drawable is set only
        // some time after the screen opens.
        waitUntil(() -> ((ImageView) about.findViewById(R.id.iv_logo)).getDrawable() != null);
        FeedbackActivity feedback = open(FeedbackActivity.class);
        feedback.findViewById(R.id.feedbackSubmit).performClick();
        assertEquals("谢谢您的宝贵意见~", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    /**
     * A minimal BaseContinuation whose suspend body is a plain function, so a chain can be built
     * step by step from lambdas, each with the empty context.
     */
    static class Step extends BaseContinuation {
        final Function<Object, Object> body;

        Step(Continuation<Object> completion, Function<Object, Object> body) {
            super(completion);
            this.body = body;
        }

        @Override
        protected Object invokeSuspend(Object result) {
            return body.apply(result);
        }

        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }
    }

    @Test
    public void continuationChainResumesInALoop() {
        List<Object> done = new ArrayList<>();
        Continuation<Object> top = new Continuation<Object>() {
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            public void resumeWith(Object result) {
                done.add(result);
            }
        };
        // outer rethrows a failed Result, so an exception from the inner step reaches top as a
        // Failure and not with the "!" suffix.
        Step outer = new Step(top, r -> {
            ResultKt.throwOnFailure(r);
            return r + "!";
        });
        // Resuming the inner step with "a" gives "xa", which resumes outer to give "xa!", and top
        // records that single value.
        new Step(outer, r -> "x" + r).resumeWith("a");
        assertEquals(List.of("xa!"), done);
        IllegalStateException boom = new IllegalStateException();
        new Step(outer, r -> {
            throw boom;
        }).resumeWith("a");
        assertSame(boom, ((Result.Failure) done.get(1)).exception);
        // Returning COROUTINE_SUSPENDED stops the chain there, so top receives nothing and done
        // stays at two entries.
        new Step(outer, r -> IntrinsicsKt.getCOROUTINE_SUSPENDED()).resumeWith("a");
        assertEquals(2, done.size());
        assertEquals("Continuation at coroutines.internal.BaseContinuation", outer.toString());
    }
}
