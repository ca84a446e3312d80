package com.sina.cw.plugins;

import static org.junit.Assert.*;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewHelpersTest {

    @Test
    public void javaScriptInterfaceHandsHtmlToTheCallbackSet() {
        List<String> pages = new ArrayList<String>();
        JavaScriptInterface jsInterface = new JavaScriptInterface();
        jsInterface.getHTML("<p>dropped</p>");
        jsInterface.setCallback(pages::add);
        jsInterface.getHTML("<p>page</p>");
        assertEquals(List.of("<p>page</p>"), pages);
    }

    private static View child(MyAbsoluteLayout layout, View view, int x, int y, int visibility) {
        view.setVisibility(visibility);
        layout.addView(view, new AbsoluteLayout.LayoutParams(30, 40, x, y));
        return view;
    }

    @Test
    public void absoluteLayoutPlacesChildrenAtXYPlusPadding() {
        MyAbsoluteLayout layout = new MyAbsoluteLayout(RuntimeEnvironment.getApplication());
        layout.setPadding(5, 7, 0, 0);
        View shown = child(layout, new TextView(layout.getContext()), 10, 20, View.VISIBLE);
        View goneImage = child(layout, new ImageView(layout.getContext()), 50, 60, View.GONE);
        View goneText = child(layout, new TextView(layout.getContext()), 70, 80, View.GONE);
        layout.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        layout.layout(0, 0, 200, 200);
        assertEquals("15 27 45 67", shown.getLeft() + " " + shown.getTop() + " " + shown.getRight() + " " + shown.getBottom());
        assertEquals("0 0", goneImage.getLeft() + " " + goneImage.getTop());
        assertEquals("75 87", goneText.getLeft() + " " + goneText.getTop());
    }
}
