package com.garlato.silkaudioeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.garlato.silkaudioeffects.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EffectsActivityTest {

    private EffectsActivity start() {
        EffectsActivity activity = Robolectric.buildActivity(EffectsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private View row(EffectsActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsTheEffectsWithTheirControlsAndTheAdBanner() {
        EffectsActivity activity = start();
        assertEquals("Effects", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(43, list.getAdapter().getItemCount());
        View last = row(activity, 42);
        assertEquals("Hole", ((android.widget.TextView) last.findViewById(R.id.textViewName)).getText().toString());
        assertNotNull(((android.widget.ImageView) last.findViewById(R.id.imageView)).getDrawable());
        for (int id : new int[]{R.id.button_play, R.id.button_share, R.id.button_save}) {
            assertEquals(View.VISIBLE, last.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_add).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fabMic).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_ads_banner).getVisibility());
    }

    @Test
    public void theAdsOffPreferenceRemovesTheBanner() {
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(Constants.PREFS_ADS_OFF, true).commit();
        assertEquals(View.GONE, start().findViewById(R.id.ll_ads_banner).getVisibility());
    }
}
