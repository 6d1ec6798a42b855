package com.garlato.silkaudioeffects;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectsActivityTest {

    @Test
    public void listsTheEffects() {
        EffectsActivity activity = Robolectric.buildActivity(EffectsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(43, list.getAdapter().getItemCount());
    }
}
