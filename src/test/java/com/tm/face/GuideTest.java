/*
 * Checks the first-run guide: the button steps through three pages, each showing its own GIF
 * drawable, then MainActivity starts with the catalogue JSON passed on as source, the guide
 * finishes and isFirst is saved as true. With isFirst already true the guide goes straight to
 * MainActivity with the same source.
 */
package com.tm.face;

import android.content.Intent;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.tm.face.ui.activity.GuideActivity;
import com.tm.face.ui.activity.MainActivity;
import com.tm.face.utils.Save;

import org.junit.Test;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuideTest extends AppTest {

    @Test
    public void buttonStepsThroughThreeGifPagesToMain() {
        // The catalogue JSON from the stub data is passed as source and must reach MainActivity
        // unchanged.
        String source = StubServer.data().get("catalogue").toString();
        GuideActivity guide = launch(GuideActivity.class, new Intent().putExtra("source", source));
        ViewPager pager = guide.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        int[] gifViews = {R.id.guide1, R.id.guide2, R.id.guide3};
        int[] gifs = {R.drawable.start_gif_1, R.drawable.start_gif_2, R.drawable.start_gif_3};

        for (int page = 0; page < 3; page++) {
            assertEquals(page, pager.getCurrentItem());
            ImageView gif = pager.findViewById(gifViews[page]);
            // getCreatedFromResId gives the drawable resource the page's image was built from.
            assertEquals(gifs[page], shadowOf(gif.getDrawable()).getCreatedFromResId());
            // The third click, on the last page, leaves the guide and starts MainActivity.
            guide.findViewById(R.id.btn).performClick();
            run(100);
        }

        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(source, next.getStringExtra("source"));
        assertTrue(guide.isFinishing());
        assertTrue(Save.instance.getBoolean("isFirst", false));
    }

    @Test
    public void laterLaunchSkipsGuide() {
        Save.instance.put("isFirst", true);
        GuideActivity guide = launch(GuideActivity.class, new Intent().putExtra("source", "{\"status\":\"1\"}"));
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("{\"status\":\"1\"}", next.getStringExtra("source"));
        assertTrue(guide.isFinishing());
    }
}
