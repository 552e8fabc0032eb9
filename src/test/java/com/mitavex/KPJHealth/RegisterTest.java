/*
 * Drives the register form, opened from the promo screen and from the home screen's register
 * entry, by filling its three EditTexts and pressing the register button. A successful
 * registration shows a "Registration done" dialog whose OK button leads on to MainTabActivity,
 * after which the form reopens with the saved email and phone. The failure test walks the checks
 * in order: an empty field, a bad email, an unknown device id and a server that does not answer.
 * The last two must each show "Register/Update Failed" and leave the register status false, and
 * skip goes straight to MainTabActivity.
 */
package com.mitavex.KPJHealth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mitavex.KPJHealth.HomeTabActivities.HomeScreenActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the register form, from the promo screen and from the menu. */
public class RegisterTest extends AppTest {

	@Test
	public void registeringStoresTheUserAndGoesOnToTheMainTabs() throws Exception {
		launch();
		Activity form = Phone.open(new Intent(kac, PromoScreenNew.PromoscreenFragmentActivity.class));
		fill(form, "Ali", "ali@example.com", "0123456789");
		form.findViewById(R.id.registerbutton).performClick();
		// The dialog this call returns is still the latest one, so the next line can take it from
		// ShadowAlertDialog to press its OK button.
		assertEquals("Registration done", nextDialog(null));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.settle(50);
		// The screen that follows is only started once OK is pressed, so the settle comes before
		// the started intent is read.
		assertEquals(MainTabActivity.class.getName(), started(form).getComponent().getClassName());

		// from the menu the form shows what was saved, with the update button
		Activity again = Phone.open(new Intent(kac, HomeScreenActivity.RegisterFragmentActivity.class));
		assertEquals("ali@example.com", ((TextView) again.findViewById(R.id.editText2)).getText().toString());
		assertEquals("0123456789", ((TextView) again.findViewById(R.id.editTextphone)).getText().toString());
		assertEquals(R.drawable.update_btn, shadowOf(again.findViewById(R.id.registerbutton).getBackground()).getCreatedFromResId());
	}

	@Test
	public void theFormRefusesEmptyFieldsABadEmailAndShowsAServerFailure() throws Exception {
		launch();
		Activity form = Phone.open(new Intent(kac, PromoScreenNew.PromoscreenFragmentActivity.class));
		// Name and phone are filled, so the blank email is the only reason for this refusal.
		fill(form, "Ali", "", "0123456789");
		form.findViewById(R.id.registerbutton).performClick();
		assertEquals("Please fill all details", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// ali@example has no top-level domain and must be refused as an email, with its own
		// message, not the empty-field one.
		fill(form, "Ali", "ali@example", "0123456789");
		form.findViewById(R.id.registerbutton).performClick();
		assertEquals("Please Enter EmailId", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		kac.setDeviceId("DEV-unknown");
		fill(form, "Ali", "ali@example.com", "0123456789");
		// The latest dialog is taken before the click so nextDialog can tell the failure dialog
		// from the one already shown.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		form.findViewById(R.id.registerbutton).performClick();
		assertEquals("Register/Update Failed", nextDialog(before));
		assertEquals(false, kac.getRegisterStatus(kac));

		// the server does not answer
		Phone.serverDown();
		before = ShadowAlertDialog.getLatestAlertDialog();
		form.findViewById(R.id.registerbutton).performClick();
		assertEquals("Register/Update Failed", nextDialog(before));
		assertEquals(false, kac.getRegisterStatus(kac));
	}

	@Test
	public void skipGoesToTheMainTabs() throws Exception {
		// Runs without launch(), so skipping must work before any registration has happened.
		Activity form = Phone.open(new Intent(kac, PromoScreenNew.PromoscreenFragmentActivity.class));
		form.findViewById(R.id.skipbutton).performClick();
		assertEquals(MainTabActivity.class.getName(), started(form).getComponent().getClassName());
	}

	/**
	 * Overwrites all three fields on each call, so a later fill fully replaces what an earlier one
	 * left.
	 */
	private static void fill(Activity form, String name, String email, String phone) {
		((EditText) form.findViewById(R.id.editText1)).setText(name);
		((EditText) form.findViewById(R.id.editText2)).setText(email);
		((EditText) form.findViewById(R.id.editTextphone)).setText(phone);
	}
}
