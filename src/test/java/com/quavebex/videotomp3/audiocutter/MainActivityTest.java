package com.quavebex.videotomp3.audiocutter;

import static org.junit.Assert.assertNotNull;

import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void starts() {
        mp4tomp3_MainActivity activity = Robolectric.buildActivity(mp4tomp3_MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.btnF1));
    }
}
