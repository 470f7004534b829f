/*
 * Drives the premium purchase and the ad code through Robolectric activities: the premium menu
 * item when billing is unavailable, an owned purchase whose signature does not verify, the banner
 * that follows BabyActivity's pause and resume and is absent with premium, and the interstitial
 * that holds back RecordsActivity. Fixtures.reset() in setUp clears hasPremium, PaymentUtil's
 * listeners and inventory flag and any purchase given to IabHelper, since these are static and
 * would carry over between tests.
 */
package com.mivonia.mybabycharts;

import static com.mivonia.mybabycharts.Fixtures.card;
import static com.mivonia.mybabycharts.Fixtures.launch;
import static com.mivonia.mybabycharts.Fixtures.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.mivonia.mybabycharts.billing.IabHelper;
import com.mivonia.mybabycharts.billing.Purchase;
import com.mivonia.mybabycharts.payment.PaymentUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The premium purchase and the ads shown to users without it. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
    }

    @Test
    public void theStoreAnswersUnpaid() {
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.action_premium);
        // The test expects the purchase attempt to end in this billing error snackbar while
        // hasPremium stays false.
        assertEquals("Billing service unavailable on device.", snackbar(main.getWindow().getDecorView()));
        assertFalse(MyBabyChartsApp.hasPremium);
    }

    @Test
    public void anOwnedPurchaseThatDoesNotVerifyLeavesPremiumOff() {
        // Installed apps are signed; getPublicKey picks its key by the signature
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082")};
        // IabHelper reports this purchase as owned, but its signature does not verify against the
        // key picked by the signature set above.
        IabHelper.ownForTest(new Purchase("premium_version",
                "{\"productId\":\"premium_version\",\"developerPayload\":\"account@mail.example\"}", "c2lnbmF0dXJl"));
        launch();
        // The inventory counts as loaded, yet the unverified purchase sets neither premiumOwned
        // nor hasPremium.
        assertTrue(PaymentUtil.getInstance().inventoryLoaded);
        assertFalse(PaymentUtil.getInstance().premiumOwned);
        assertFalse(MyBabyChartsApp.hasPremium);
    }

    @Test
    public void usersWithoutPremiumSeeABannerThatFollowsTheScreen() {
        ActivityController<BabyActivity> controller = Robolectric.buildActivity(BabyActivity.class).setup();
        LinearLayout banner = (LinearLayout) controller.get().findViewById(R.id.bannerBabyActivity);
        AdView ad = (AdView) banner.getChildAt(0);
        // The controller's pause and resume reach the banner's AdView, and its paused flag follows
        // them.
        controller.pause();
        assertTrue(ad.paused);
        controller.resume();
        assertFalse(ad.paused);

        // hasPremium is read while the activity is being created, so it is set before a second one
        // is built, and that one adds no banner.
        MyBabyChartsApp.hasPremium = true;
        BabyActivity premium = Robolectric.buildActivity(BabyActivity.class).setup().get();
        assertEquals(0, ((LinearLayout) premium.findViewById(R.id.bannerBabyActivity)).getChildCount());
    }

    @Test
    public void aBabyOpensWhenTheInterstitialCloses() {
        MyBabyChartsApp.getInstance().babyStore.saveBaby(Fixtures.baby("Ana", 30));
        MainActivity main = launch();
        card(main, 0).performClick();
        // The click does not start RecordsActivity at once; the activity starts only after idling
        // the main looper lets the interstitial close.
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RecordsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
