package com.pelrovan.app.CFCF;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.adsmogo.adapters.AdfonicAdapter;
import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.GoogleAdMobAdsAdapter;
import com.adsmogo.adapters.InMobiAdapter;
import com.adsmogo.adapters.MdotMAdapter;
import com.adsmogo.adapters.MillennialAdapter;
import com.adsmogo.adapters.SmaatoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

/**
 * The ads example: launches the gallery, lets its banner rotation fill slots 1 to 3 with
 * AdsMogoLayouts, then plays the part of the AdsMogo mediation, which is not rebuilt: each of the
 * six adapters is made with one of the gallery's layouts and a Ration and asked to handle(). Prints
 * what the gallery's listener got.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsExample {

	@Test
	public void adapters() throws Exception {
		// The device gets a Google account before launch, as in GalleryStart.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("gallery.user@example.com", "com.google"));
		DownloadListActivity gallery = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
		// 40 s of looper time lets the banner rotation fill all three slots. With less, al1..al3
		// may be empty and get(0) throws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		// Each slot's first layout is used, and two adapters share each slot.
		AdsMogoLayout[] slots = { gallery.al1.get(0), gallery.al2.get(0), gallery.al3.get(0) };

		AdsMogoAdapter[] adapters = {
				new GoogleAdMobAdsAdapter(slots[0], ration("admob-unit")),
				new AdfonicAdapter(slots[0], ration("adfonic-slot")),
				new InMobiAdapter(slots[1], ration("inmobi-app")),
				new MdotMAdapter(slots[1], ration("mdotm-key")),
				new MillennialAdapter(slots[2], ration("millennial-apid")),
				new SmaatoAdapter(slots[2], ration("{\"PublisherId\":1100,\"AdSpaceId\":650}")) };
		for (AdsMogoAdapter adapter : adapters) {
			adapter.handle();
			// Idling after each handle() runs the posted view changes before the flags are
			// printed.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println(adapter.getClass().getSimpleName() + ": slot flags "
					+ Arrays.toString(gallery.flag));
		}
		for (int i = 0; i < slots.length; i++) {
			System.out.print("slot " + (i + 1) + " holds");
			for (int c = 0; c < slots[i].getChildCount(); c++) {
				System.out.print(" " + slots[i].getChildAt(c).getClass().getSimpleName());
			}
			System.out.println();
		}
		// finish() runs only after all prints, so every adapter's view is still in place when
		// listed.
		for (AdsMogoAdapter adapter : adapters) {
			adapter.finish();
		}
	}

	/**
	 * Only the key is set. Each adapter reads its own format from it, and Smaato needs a JSON
	 * object.
	 */
	private static Ration ration(String key) {
		Ration ration = new Ration();
		ration.key = key;
		return ration;
	}
}
