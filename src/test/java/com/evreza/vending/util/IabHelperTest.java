package com.evreza.vending.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest
{
	private static final int RC_REQUEST = 10001;

	private final Application context = RuntimeEnvironment.getApplication();
	private KeyPair keyPair;
	private IabHelper helper;

	@Before
	public void setUp() throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keyPair = generator.generateKeyPair();
		helper = new IabHelper(context, Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
	}

	/** The device has Google Play: the stand-in billing service is what binding reaches. */
	private void installPlayBilling()
	{
		InAppBillingService service = Robolectric.setupService(InAppBillingService.class);
		shadowOf(context).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", InAppBillingService.class.getName()), service.onBind(null));
	}

	private IabResult setup()
	{
		final AtomicReference<IabResult> setupResult = new AtomicReference<IabResult>();
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) { setupResult.set(result); }
			public void SetErrorMessage(String strErrorMSG) { }
		});
		ShadowLooper.idleMainLooper();
		return setupResult.get();
	}

	private static <T> T await(AtomicReference<T> reference) throws InterruptedException
	{
		for (int i = 0; i < 500 && reference.get() == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		return reference.get();
	}

	private AtomicReference<Object[]> purchaseResult = new AtomicReference<Object[]>();

	private IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) { purchaseResult.set(new Object[] {result, purchase}); }
		public void SetErrorMessage(String strErrorMSG) { }
	};

	private Activity launchPurchase()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		helper.launchPurchaseFlow(activity, "coupon50", RC_REQUEST, purchaseListener, "payload-1");
		return activity;
	}

	private Intent signedResult(String purchaseJson, String signedJson) throws Exception
	{
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(keyPair.getPrivate());
		signature.update(signedJson.getBytes());
		return new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", purchaseJson)
				.putExtra("INAPP_DATA_SIGNATURE", Base64.getEncoder().encodeToString(signature.sign()));
	}

	@Test
	public void setupWithPlayBillingSucceeds()
	{
		installPlayBilling();
		assertEquals(IabError.BILLING_RESPONSE_RESULT_OK, setup().getCode());
	}

	@Test
	public void inventoryOfAnUnpaidAccountOwnsNothing() throws Exception
	{
		installPlayBilling();
		setup();
		IabServerToken token = new IabServerToken();
		token.SetProductID("coupon50");
		final ArrayList<IabServerToken> serverSkus = new ArrayList<IabServerToken>();
		serverSkus.add(token);

		final AtomicReference<Object[]> query = new AtomicReference<Object[]>();
		helper.GetPlaySkuAndInventoryList(true, serverSkus, new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory, ArrayList<IabServerToken> list) {
				query.set(new Object[] {result, inventory, list});
			}
			public void SetErrorMessage(String strErrorMSG) { }
		});

		Object[] answer = await(query);
		assertTrue(((IabResult) answer[0]).isSuccess());
		assertFalse(((Inventory) answer[1]).HavePurchaseItem());
		assertNull(((Inventory) answer[1]).getSkuDetails("coupon50"));
		assertSame(serverSkus, answer[2]);
	}

	@Test
	public void purchaseFlowOpensPlayAndEndsUnpaid()
	{
		installPlayBilling();
		setup();
		Activity activity = launchPurchase();

		assertEquals(RC_REQUEST, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		assertNull(purchaseResult.get());

		assertTrue(helper.handleActivityResult(RC_REQUEST, Activity.RESULT_CANCELED, null));
		assertEquals(IabError.IABHELPER_USER_CANCELLED, ((IabResult) purchaseResult.get()[0]).getCode());
		assertNull(purchaseResult.get()[1]);
	}

	@Test
	public void setupWithoutPlayBillingReportsBillingUnavailable()
	{
		shadowOf(context).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		assertEquals(IabError.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, setup().getCode());
	}

	@Test
	public void purchaseIsDeliveredOnlyWithASignatureOfThePublicKey() throws Exception
	{
		installPlayBilling();
		setup();
		String json = "{\"productId\":\"coupon50\",\"developerPayload\":\"payload-1\",\"purchaseToken\":\"tok-1\"}";

		launchPurchase();
		helper.handleActivityResult(RC_REQUEST, Activity.RESULT_OK, signedResult(json, json));
		Purchase purchase = (Purchase) purchaseResult.get()[1];
		assertEquals(IabError.BILLING_RESPONSE_RESULT_OK, ((IabResult) purchaseResult.get()[0]).getCode());
		assertEquals("coupon50", purchase.getSku());
		assertEquals("payload-1", purchase.getDeveloperPayload());
		assertEquals(json, purchase.getOriginalJson());

		launchPurchase();
		helper.handleActivityResult(RC_REQUEST, Activity.RESULT_OK, signedResult(json, json.replace("coupon50", "coupon1000")));
		assertEquals(IabError.IABHELPER_VERIFICATION_FAILED, ((IabResult) purchaseResult.get()[0]).getCode());
		assertNull(purchaseResult.get()[1]);
	}

	@Test
	public void purchaseResultErrorsAreReportedAndOtherRequestsPassedOn()
	{
		installPlayBilling();
		setup();
		assertFalse(helper.handleActivityResult(RC_REQUEST, Activity.RESULT_CANCELED, null));

		launchPurchase();
		assertFalse(helper.handleActivityResult(RC_REQUEST + 1, Activity.RESULT_OK, new Intent()));
		assertTrue(helper.handleActivityResult(RC_REQUEST, Activity.RESULT_OK, null));
		assertEquals(IabError.IABHELPER_BAD_RESPONSE, ((IabResult) purchaseResult.get()[0]).getCode());

		launchPurchase();
		helper.handleActivityResult(RC_REQUEST, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 7));
		assertEquals(IabError.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, ((IabResult) purchaseResult.get()[0]).getCode());

		launchPurchase();
		helper.handleActivityResult(RC_REQUEST, Activity.RESULT_OK, new Intent());
		assertEquals(IabError.IABHELPER_UNKNOWN_ERROR, ((IabResult) purchaseResult.get()[0]).getCode());
	}

	@Test
	public void purchaseScreenThatCannotOpenReportsSendIntentFailed()
	{
		installPlayBilling();
		setup();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity).setThrowIntentSenderException(true);

		helper.launchPurchaseFlow(activity, "coupon50", RC_REQUEST, purchaseListener, "payload-1");
		assertEquals(IabError.IABHELPER_SEND_INTENT_FAILED, ((IabResult) purchaseResult.get()[0]).getCode());
		assertFalse(helper.handleActivityResult(RC_REQUEST, Activity.RESULT_CANCELED, null));
	}

	@Test
	public void consumingAPurchasePlayDoesNotHoldFails() throws Exception
	{
		installPlayBilling();
		setup();
		final AtomicReference<IabResult> consumed = new AtomicReference<IabResult>();
		IabHelper.OnConsumeFinishedListener listener = new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase, IabResult result) { consumed.set(result); }
			public void SetErrorMessage(String strErrorMSG) { }
		};

		helper.consumeAsync(new Purchase("{\"productId\":\"coupon50\",\"purchaseToken\":\"tok-1\"}", "sig"), listener);
		assertEquals(IabError.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, await(consumed).getCode());

		consumed.set(null);
		helper.consumeAsync(new Purchase("{\"productId\":\"coupon50\"}", "sig"), listener);
		assertEquals(IabError.IABHELPER_MISSING_TOKEN, await(consumed).getCode());
	}
}
