package com.miberix.main;

import android.content.Intent;

import com.miberix.AppTest;
import com.miberix.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTest {

    @Test
    public void shareTabOpensChooserWithInvitation() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.view.ViewGroup bar = activity.findViewById(R.id.space);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if ("Share".equals(bar.getChildAt(i).getContentDescription())) bar.getChildAt(i).performClick();
        }
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Miberix", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Join me at Miberix! https://play.google.com/store/apps/details?id=com.miberix",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
