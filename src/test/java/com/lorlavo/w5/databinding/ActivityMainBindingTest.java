/*
 * Checks the generated view binding for activity_main: inflate must set every field, with scroll
 * as root and linearLayout as its first child, and bind must refuse a layout that lacks a required
 * view. The failure is a NullPointerException whose message names the missing view by its full
 * resource name.
 */
package com.lorlavo.w5.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlavo.w5.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainBindingTest {
    /**
     * The application context is wrapped in AppTheme, so the layout inflates with the app's theme.
     */
    private final LayoutInflater inflater =
            LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

    @Test
    public void inflateBindsEveryView() {
        ActivityMainBinding binding = ActivityMainBinding.inflate(inflater);
        assertSame(binding.scroll, binding.getRoot());
        assertSame(binding.linearLayout, binding.scroll.getChildAt(0));
        for (View view : new View[] {binding.imageViewTop, binding.text1, binding.text2, binding.text3, binding.text5,
                binding.text6, binding.buttonOpenWatch, binding.buttonOpenWeb, binding.buttonSubscribe})
            assertNotNull(view);
        // text4 is checked by content because it holds the help note string from the layout.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.action_help_note), binding.text4.getText().toString());
    }

    @Test
    public void bindNamesTheMissingView() {
        // Inflated without a parent so text5 can be removed before binding.
        View root = inflater.inflate(R.layout.activity_main, null);
        ViewGroup list = root.findViewById(R.id.linearLayout);
        list.removeView(list.findViewById(R.id.text5));
        try {
            ActivityMainBinding.bind(root);
            fail();
        } catch (NullPointerException e) {
            // The message gives the id as package, type and entry name, here text5 in this
            // package.
            assertEquals("Missing required view with ID: com.lorlavo.w5:id/text5", e.getMessage());
        }
    }
}
