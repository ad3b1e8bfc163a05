/*
 * Robolectric tests of the profile editor reached from the drawer. openProfile opens
 * NavigationSlider, taps the edit button and waits for the name field. Each test signs in first
 * and then edits, saves or picks an image. It checks the shown message, what lands in preferences,
 * the drawer of a freshly opened screen, or the bytes the server serves back.
 */
package com.lorvavel.connect;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    private NavigationSlider openProfile() throws Exception {
        NavigationSlider slider = open(NavigationSlider.class);
        click(slider, R.id.bt_edit_profile);
        waitFor(() -> slider.findViewById(R.id.et_full_name) != null);
        return slider;
    }

    @Test
    public void editedNameAndEmailAreStoredAndShownAfterARestart() throws Exception {
        signIn("9500000001", "Asha");
        NavigationSlider slider = openProfile();
        // The form starts filled with the signed-in name and mobile number.
        assertEquals("Asha", ((TextView) slider.findViewById(R.id.et_full_name)).getText().toString());
        assertEquals("9500000001", ((TextView) slider.findViewById(R.id.tv_mobile)).getText().toString());

        type(slider, R.id.et_full_name, "Asha Rao");
        type(slider, R.id.et_email, "asha.rao@mail.example");
        click(slider, R.id.bt_save);
        waitForText(slider, "Profile updated");

        // After saving, the email is in preferences and a newly opened drawer shows the new name.
        assertEquals("asha.rao@mail.example", prefs().getemail("email"));
        assertEquals("Asha Rao", drawerName(open(NavigationSlider.class)));
    }

    @Test
    public void anEmptyFieldOrABadEmailIsRefused() throws Exception {
        signIn("9500000002", "Bala");
        NavigationSlider slider = openProfile();

        // An empty name gives the all-fields message; once the name is back, an address ending in
        // @ gives the invalid-email message.
        type(slider, R.id.et_full_name, "");
        click(slider, R.id.bt_save);
        waitForText(slider, slider.getString(R.string.all_fields_required));
        type(slider, R.id.et_full_name, "Bala");
        type(slider, R.id.et_email, "bala@");
        click(slider, R.id.bt_save);
        waitForText(slider, slider.getString(R.string.email_not_valid));
    }

    @Test
    public void aPickedImageIsSentAndItsUrlStored() throws Exception {
        signIn("9500000003", "Chitra");
        NavigationSlider slider = openProfile();
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Uri picked = Uri.parse("content://media/picked/1");
        // The content resolver serves these bytes for the picked URI.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture));

        click(slider, R.id.iv_profile_image);
        Intent pick = next(slider);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The chooser's result is fed back with the picked URI, and the test then waits for a
        // non-empty stored image URL.
        shadowOf(slider).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> !prefs().getProfileImage("image").isEmpty());

        // Opening the stored URL must return exactly the bytes that were picked.
        try (InputStream served = new URL(prefs().getProfileImage("image")).openStream()) {
            assertArrayEquals(picture, served.readAllBytes());
        }
    }
}
