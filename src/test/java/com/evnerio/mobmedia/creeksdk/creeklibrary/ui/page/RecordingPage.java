package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** A page for the tests (the real pages come with the home, live room and video features): it records what the container calls. */
public class RecordingPage extends BasePage {
    public final List<String> calls = new ArrayList<>();
    private final int id;

    public RecordingPage(Context context, int id) {
        super(context);
        this.id = id;
    }

    /** Puts a new page on top of the open screen, as openPage does with a page it has made. */
    public static RecordingPage put(Context context, int id) {
        RecordingPage page = new RecordingPage(context, id);
        page.onCreateView();
        PageManager.getInstance().showPage(page);
        return page;
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();
        setRootView(new FrameLayout(context));
    }

    @Override
    protected void onStartView(int fromPageId) {
        super.onStartView(fromPageId);
        calls.add("start " + fromPageId + " " + extentObject + " " + backObject);
        backObject = "left by " + id;
    }

    @Override
    protected void onStopView() {
        super.onStopView();
        calls.add("stop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        calls.add("destroy");
    }

    @Override
    protected void enterAudioMode() {
        calls.add("audio");
    }

    public void back() {
        onBack();
    }

    @Override
    int getPageId() {
        return id;
    }
}
