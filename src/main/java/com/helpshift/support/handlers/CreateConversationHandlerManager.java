/*
 * Single shared manager that creates handlers for conversation creation, profile creation,
 * latest-issue fetching and screenshot upload. Each handler is built with this manager as its
 * listener, and most also receive the shared HSApiData. Callbacks from those handlers go to one
 * CreateConversationListener held through a weak reference. The listener set by
 * setCreateConversationListener can therefore be garbage-collected. While the listener is unset or
 * collected, forwarded callbacks do nothing.
 */
package com.helpshift.support.handlers;

import com.helpshift.support.HSApiData;
import com.helpshift.util.HelpshiftContext;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class CreateConversationHandlerManager implements CreateConversationFailureHandler.CreateConversationFailureListener, CreateConversationSuccessHandler.CreateConversationSuccessListener, CreateProfileSuccessHandler.CreateProfileSuccessListener, FetchLatestIssuesHandler.FetchLatestIssuesListener, ScreenshotUploadFailureHandler.ScreenshotUploadFailureListener, ScreenshotUploadSuccessHandler.ScreenshotUploadSuccessListener {

    /**
     * Holder idiom: INSTANCE is built when the JVM first initializes LazyHolder, on the first
     * getInstance call, and class initialization makes that creation thread-safe.
     */
    private static class LazyHolder {

        private static final CreateConversationHandlerManager INSTANCE = new CreateConversationHandlerManager();
    }

    /**
     * Created once with the singleton, from whatever application context HelpshiftContext holds at
     * that moment.
     */
    private HSApiData hsApiData = new HSApiData(HelpshiftContext.getApplicationContext());
    /**
     * Only one listener is held at a time; a new registration replaces the old.
     */
    private WeakReference<CreateConversationListener> listenerWeakReference;

    public static CreateConversationHandlerManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    public void clearScreenshot() {
        // Forwarded only while a listener is set and still reachable; otherwise the callback is
        // dropped.
        if (listenerWeakReference != null && listenerWeakReference.get() != null) {
            listenerWeakReference.get().clearScreenshot();
        }
    }

    @Override
    public CreateConversationFailureHandler getCreateConversationFailureHandler() {
        // Every getter returns a fresh handler; none are cached or reused.
        return new CreateConversationFailureHandler(this);
    }

    @Override
    public CreateConversationSuccessHandler getCreateConversationSuccessHandler(String text, String imageAttachmentFilePath,
                                                                                String imageAttachmentFileName) {

        return new CreateConversationSuccessHandler(hsApiData, text, imageAttachmentFilePath, imageAttachmentFileName, this);
    }

    /**
     * Passes every profile field and the map through unchanged, along with the shared HSApiData.
     */
    public CreateProfileSuccessHandler getCreateProfileSuccessHandler(String email, String userName,
                                                                      String description, String params, HashMap hashMap) {

        return new CreateProfileSuccessHandler(hsApiData, email, userName, description, params, hashMap, this);
    }

    @Override
    public FetchLatestIssuesHandler getFetchLatestIssuesHandler() {
        return new FetchLatestIssuesHandler(this);
    }

    @Override
    public ScreenshotUploadFailureHandler getScreenshotUploadFailureHandler(String screenshotFilePath) {
        return new ScreenshotUploadFailureHandler(screenshotFilePath, this);
    }

    @Override
    public ScreenshotUploadSuccessHandler getScreenshotUploadSuccessHandler(String text, String refersId) {

        return new ScreenshotUploadSuccessHandler(hsApiData, text, refersId, this);
    }

    @Override
    public void handleExit() {
        if (listenerWeakReference != null && listenerWeakReference.get() != null) {
            listenerWeakReference.get().handleExit();
        }
    }

    /**
     * Passing null stores a reference whose get() is null, so later callbacks are dropped.
     */
    public void setCreateConversationListener(CreateConversationListener listener) {
        listenerWeakReference = new WeakReference<CreateConversationListener>(listener);
    }

    @Override
    public void setDescriptionText(String text) {
        if (listenerWeakReference != null && listenerWeakReference.get() != null) {
            listenerWeakReference.get().setDescriptionText(text);
        }
    }

    @Override
    public void showErrorViewOnCreateConversationFailure(int failureCode) {
        if (listenerWeakReference != null && listenerWeakReference.get() != null) {
            listenerWeakReference.get().showErrorViewOnCreateConversationFailure(failureCode);
        }
    }

    /**
     * Callbacks the manager relays; an implementation receives them only while it is still weakly
     * reachable from the manager.
     */
    public interface CreateConversationListener {

        void clearScreenshot();

        void handleExit();

        void setDescriptionText(String text);

        void showErrorViewOnCreateConversationFailure(int failureCode);
    }
}
